/*
 * Hands out one shared EGL whose every call goes to a single handler that switches on the method
 * name and returns fixed objects and values. Unhandled methods report true when they return
 * boolean and null otherwise.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the device's EGL entry point: Robolectric's own one needs native code. Its EGL
 * answers the queries libGDX's Android backend makes with one 8-8-8-8 / depth 16 config.
 */
public abstract class EGLContext {
    /**
     * The proxy implements EGL10, which extends EGL, so callers may cast the returned EGL to
     * EGL10.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay":
                        return new EGLDisplay() { };
                    case "eglGetCurrentContext":
                    case "eglCreateContext":
                        // A new anonymous context is made on each call, so the current and the
                        // created context are never the same object.
                        return new EGLContext() {
                            @Override
                            public GL getGL() {
                                return null;
                            }
                        };
                    case "eglChooseConfig":
                        // Arguments follow eglChooseConfig(display, attribs, configs, size,
                        // numConfig). A null or empty configs array is the count-only query, and
                        // either way one match is reported through numConfig.
                        if (args[2] != null && ((EGLConfig[]) args[2]).length > 0) {
                            ((EGLConfig[]) args[2])[0] = new EGLConfig() { };
                        }
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglGetConfigAttrib":
                        // Whatever config is passed, depth gives 16, each colour channel gives 8,
                        // and any other attribute, such as stencil, gives 0.
                        int attribute = (Integer) args[2];
                        ((int[]) args[3])[0] = attribute == EGL10.EGL_DEPTH_SIZE ? 16
                                : attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE
                                || attribute == EGL10.EGL_BLUE_SIZE || attribute == EGL10.EGL_ALPHA_SIZE ? 8 : 0;
                        return true;
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    default:
                        // Calls such as eglMakeCurrent or eglSwapBuffers succeed, while
                        // object-returning calls such as eglCreateWindowSurface get null.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
