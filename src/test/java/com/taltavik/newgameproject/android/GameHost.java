package com.taltavik.newgameproject.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Test host: builds an AndroidApplication activity through Robolectric and drives its render loop
 * frame by frame on the main looper, as the GL thread of a phone would. The GPU is stood in for by
 * a GL that accepts every call and answers the queries libGDX makes; the media framework by a media
 * player that knows each shipped audio file and its length. An activity of the app that the game
 * starts comes in front of it, as on a phone: the game pauses, taps go to that activity, its video
 * ends after the video's length, and the game resumes once it finishes.
 */
public class GameHost<A extends AndroidApplication> {
    public static final int WIDTH = 1280, HEIGHT = 720;

    public final ActivityController<A> controller;
    public final A activity;
    final AndroidGraphics graphics;
    /** The app's own activity that the game started, in front of the game until it finishes. */
    public ActivityController<? extends Activity> front;
    int frontMillis, videoMillis;
    final GL10 gl = (GL10) Proxy.newProxyInstance(GameHost.class.getClassLoader(),
            new Class<?>[]{GL10.class, GL20.class}, new StandInGl());

    public GameHost(Class<A> activityClass) {
        // An asset's descriptor is known by its place in the package, whichever descriptor opened it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        standInMedia(RuntimeEnvironment.getApplication().getAssets(), "audio");
        controller = Robolectric.buildActivity(activityClass).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.setGL20((GL20) gl);
        graphics.onSurfaceCreated(gl, new EGLConfig() { });
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        idle();
    }

    /** Makes each .ogg under the folder known to the media player, with the length its Ogg pages give. */
    static void standInMedia(AssetManager assets, String folder) {
        try {
            for (String name : assets.list(folder)) {
                String path = folder + "/" + name;
                if (!name.endsWith(".ogg")) {
                    standInMedia(assets, path);
                    continue;
                }
                try (AssetFileDescriptor fd = assets.openFd(path); InputStream in = assets.open(path)) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(),
                            fd.getStartOffset(), fd.getLength()), new ShadowMediaPlayer.MediaInfo(oggMillis(in.readAllBytes()), 0));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An Ogg Vorbis file's length: the last page's granule position (samples) over the sample rate. */
    static int oggMillis(byte[] ogg) {
        String text = new String(ogg, StandardCharsets.ISO_8859_1);
        ByteBuffer bytes = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        int rate = bytes.getInt(text.indexOf("\u0001vorbis") + 12);
        return (int) (bytes.getLong(text.lastIndexOf("OggS") + 6) * 1000 / rate);
    }

    /**
     * Runs one frame (create on the first), then what the frame posted to the UI thread; while an
     * activity is in front, one frame's time of that activity instead.
     */
    public void frame() {
        if (front != null) {
            frontFrame();
            return;
        }
        graphics.onDrawFrame(gl);
        idle();
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null && started.getComponent() != null
                && activity.getPackageManager().resolveActivity(started, 0) != null) {
            open(shadowOf(activity).getNextStartedActivity());
        }
    }

    /** Pauses the game (libGDX waits for its GL thread to run the pause) and shows the activity. */
    void open(Intent intent) {
        Thread glThread = new Thread(() -> {
            while (!pausing()) Thread.onSpinWait();
            graphics.onDrawFrame(gl);
        });
        glThread.setDaemon(true);
        glThread.start();
        controller.pause();
        try {
            front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        frontMillis = 0;
        VideoView video = find(front.get().getWindow().getDecorView(), VideoView.class);
        videoMillis = video == null ? -1 : mp4Millis(video);
    }

    /** One frame's time of the activity in front; once it finishes, the game resumes. */
    void frontFrame() {
        frontMillis += 1000 / 60;
        VideoView video = find(front.get().getWindow().getDecorView(), VideoView.class);
        if (video != null && video.isPlaying() && frontMillis >= videoMillis) {
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        }
        idle();
        if (front.get().isFinishing()) {
            front.pause().stop().destroy();
            front = null;
            controller.resume();
            idle();
        }
    }

    /** Whether libGDX waits for its GL thread to run the pause. */
    boolean pausing() {
        try {
            java.lang.reflect.Field field = AndroidGraphics.class.getDeclaredField("pause");
            field.setAccessible(true);
            return field.getBoolean(graphics);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view of the type in the tree, or null. */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A raw MP4 video's length, from its movie header (version 0: time scale, then duration). */
    static int mp4Millis(VideoView video) {
        String uri = shadowOf(video).getVideoURIString();
        int id = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
        try (InputStream in = video.getResources().openRawResource(id)) {
            byte[] mp4 = in.readAllBytes();
            ByteBuffer bytes = ByteBuffer.wrap(mp4);
            int header = new String(mp4, StandardCharsets.ISO_8859_1).indexOf("mvhd");
            return (int) (bytes.getInt(header + 20) * 1000L / bytes.getInt(header + 16));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at (x, y) in screen pixels: down now, up one frame later. */
    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        (front != null ? front.get().getWindow().getDecorView() : graphics.getView()).dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses and releases an Android key (e.g. KeyEvent.KEYCODE_BACK) through the activity in front. */
    public void key(int keyCode) {
        Activity target = front != null ? front.get() : activity;
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frame();
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /** GL stand-in: every call succeeds; ids count up; shaders compile and link. */
    static class StandInGl implements java.lang.reflect.InvocationHandler {
        final AtomicInteger ids = new AtomicInteger(1);

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            switch (method.getName()) {
                case "glGetString":
                    return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 stand-in" : "stand-in";
                case "glGetIntegerv":
                    ((IntBuffer) args[1]).put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 16);
                    return null;
                case "glGetShaderiv":
                    ((IntBuffer) args[2]).put(0, 1);
                    return null;
                case "glGetProgramiv":
                    int pname = (Integer) args[1];
                    boolean count = pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS;
                    ((IntBuffer) args[2]).put(0, count ? 0 : 1);
                    return null;
                case "glGenTextures":
                case "glGenBuffers":
                case "glGenFramebuffers":
                case "glGenRenderbuffers":
                    IntBuffer out = (IntBuffer) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) out.put(out.position() + i, ids.getAndIncrement());
                    return null;
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    if (method.getName().startsWith("glGen") || method.getName().startsWith("glCreate"))
                        return ids.getAndIncrement();
                    Class<?> type = method.getReturnType();
                    if (type == String.class) return "";
                    if (type == int.class) return 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    return null;
            }
        }
    }
}
