package com.taltavik.platform;

/**
 * Platform-specific services reached through GameApplication.instance.platform. GameSound uses the
 * value from getSoundDurationMs as a delay in milliseconds.
 */
public interface PlatformBridge {
    int getSoundDurationMs(String path);

    void setView(Object event);

    void showMessage(String message, String description, String[] actions);

    void playVideo(String val, boolean enabled);

    boolean isGamepadConnected();

    void invalidateView();

    void setDebugFlag(String debugFlagKey, boolean debugFlagValue);

    String getAppLabel();

    String getVersion();

    void sendFeedbackMail();

    void openStorePage();

    String getDeviceModel();

    void initStore();

    int getTotalMemoryMb();

    int getScreenWidth();
}
