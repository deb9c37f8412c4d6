package com.taltavik.platform;

/**
 * Platform-specific services reached through GameApplication.instance.platform. GameSound uses the
 * value from lookupCode as a delay in milliseconds.
 */
public interface PlatformBridge {
    int lookupCode(String path);

    void handleEvent(Object event);

    void showMessage(String message, String description, String[] actions);

    void setOption(String val, boolean enabled);

    boolean isAvailable();

    void flush();

    void setDebugFlag(String debugFlagKey, boolean debugFlagValue);

    String getDeviceName();

    String getVersion();

    void pause();

    void resumeService();

    String getStoreName();

    void initStore();

    int getStatus();

    int getScreenWidth();
}
