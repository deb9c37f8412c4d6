/*
 * Checks SpineAnimation on the stock Spine runtime with a skeleton parsed once per class from the
 * inline JSON, and animations addressed by PlatformService.computeHash of their names. Each test
 * drives update() one frame at a time and records the callbacks through a Screen implementation. A
 * counted play must repeat and then report finished exactly once, while a play with -1 keeps
 * looping and only raises events.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Plays animations by id on the stock Spine runtime: counted repeats, the finish callback and events. */
public class SpineAnimationTest {
    /**
     * Static so the parsed skeleton is shared by every test and loaded only once.
     */
    public static SkeletonData data;

    /** A half-second "walk" with one event, and a bounding box slot 40 x 20. */
    public static final String SKELETON = "{\"skeleton\":{\"spine\":\"3.5.51\"},"
            + "\"bones\":[{\"name\":\"root\"}],"
            + "\"slots\":[{\"name\":\"boundingbox\",\"bone\":\"root\",\"attachment\":\"boundingbox\"}],"
            + "\"skins\":{\"default\":{\"boundingbox\":{\"boundingbox\":{\"type\":\"boundingbox\",\"vertexCount\":4,"
            + "\"vertices\":[-20,-10,20,-10,20,10,-20,10]}}}},"
            + "\"events\":{\"step\":{}},"
            + "\"animations\":{\"walk\":{\"bones\":{\"root\":{\"rotate\":[{\"time\":0,\"angle\":0},{\"time\":0.5,\"angle\":10}]}},"
            + "\"events\":[{\"time\":0.25,\"name\":\"step\",\"int\":3,\"float\":1.5,\"string\":\"left\"}]},"
            + "\"idle\":{\"bones\":{\"root\":{\"rotate\":[{\"time\":0,\"angle\":0},{\"time\":1,\"angle\":5}]}}}}}";

    /**
     * Collects the ids reported as finished and every event as an "id/time/value" string, in
     * arrival order.
     */
    static class Recorder implements Screen {
        final List<Integer> finished = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        @Override
        public void onAnimationEvent(int id, float time, String value) {
            // For the walk's step event the recorded string is "3/1.5/left", so id carries the
            // event's int, time its float and value its string.
            events.add(id + "/" + time + "/" + value);
        }

        @Override
        public void onAnimationFinished(int animationId) {
            finished.add(animationId);
        }
    }

    @BeforeClass
    public static void loadSkeleton() throws Exception {
        // Guards against parsing again when the field is already set.
        if (data != null) return;
        // Constructed, and the hash state reset, before any hashing or animation code runs.
        new GameApplication(null);
        PlatformService.resetState();
        // SkeletonJson reads from a FileHandle, so the JSON is written to a temporary file,
        // removed when the JVM exits.
        File file = File.createTempFile("skeleton", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), SKELETON.getBytes("UTF-8"));
        // An empty atlas is enough because the only attachment is a bounding box, which needs no
        // texture region.
        data = new SkeletonJson(new AtlasAttachmentLoader(new TextureAtlas())).readSkeletonData(new FileHandle(file));
    }

    static void frames(SpineAnimation animation, int count) {
        for (int i = 0; i < count; i++) animation.update();
    }

    @Test
    public void countedPlayRepeatsThenReportsFinishedOnce() {
        Recorder recorder = new Recorder();
        SpineAnimation animation = new SpineAnimation(recorder, null, data);
        int walk = PlatformService.computeHash("walk");
        // A count of 2 plays the half-second walk twice, so the step event at 0.25 s fires twice.
        animation.play(walk, 2);
        frames(animation, 20);
        // After 20 updates the walk is still the animation on track 0.
        assertEquals("walk", animation.state.getCurrent(0).getAnimation().getName());
        // A further 100 updates run past both passes, after which exactly one finish with the
        // walk's hash is expected.
        frames(animation, 100);
        assertEquals(1, recorder.finished.size());
        assertEquals(walk, (int) recorder.finished.get(0));
        assertEquals(2, recorder.events.size());
        assertEquals("3/1.5/left", recorder.events.get(0));
    }

    @Test
    public void endlessPlayNeverFinishes() {
        Recorder recorder = new Recorder();
        SpineAnimation animation = new SpineAnimation(recorder, null, data);
        // -1 asks for an endless loop; 200 updates must give at least six passes and so six step
        // events, but no finish.
        animation.play(PlatformService.computeHash("walk"), -1);
        frames(animation, 200);
        assertTrue(recorder.finished.isEmpty());
        assertTrue(recorder.events.size() >= 6);
    }
}
