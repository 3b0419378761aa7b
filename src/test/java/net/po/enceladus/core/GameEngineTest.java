/*
 * Tests the engine on a Robolectric activity. One test checks that the update loop advances
 * GameEngine.loopCount only between resume and pause. The other checks that a surface change and
 * one drawn frame take the current scene through initialize, load, layout and frame, in that
 * order. TestScene records each engine callback as a string so the order can be asserted. TestGame
 * registers two of them, and the test expects only the first to be driven.
 */
package net.po.enceladus.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.po.enceladus.core.activity.POActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {

    /** Records the calls the engine makes on it. */
    static class TestScene extends Scene {
        final List<String> calls = new ArrayList<String>();

        TestScene(SceneManager host) {
            super(host);
        }

        protected void release() {
        }

        protected void initialize() {
            calls.add("initialize");
        }

        public void load() {
            calls.add("load");
        }

        public void unload() {
        }

        protected void onStop() {
            // Records the size held in GameSettings at layout time, which shows the size passed to
            // onSurfaceChanged reached the scene.
            calls.add("layout " + GameSettings.screenWidth + "x" + GameSettings.screenHeight);
        }

        public void onEnter() {
            calls.add("frame");
        }
    }

    /** Two slots: the first scene and another. */
    static class TestGame extends SceneManager {
        TestScene first;

        public void setupScenes() {
            // Sizes the slots that the two addScene calls fill at indexes 0 and 1.
            createScenes(2);
            first = new TestScene(this);
            addScene(0, "first", first);
            addScene(1, "second", new TestScene(this));
        }
    }

    private GameEngine engine;
    private TestGame game;

    @Before
    public void startEngine() throws Exception {
        engine = new GameEngine(Robolectric.buildActivity(POActivity.class).create().get(), (byte) 0);
        game = new TestGame();
        engine.startWithGame(game);
        engine.resume();
    }

    @Test
    public void updateLoopRunsOnlyWhileResumed() throws InterruptedException {
        // Pausing before startGame lets the test show that a paused loop does not count: the count
        // must not move over 200 ms.
        engine.pause();
        GameSettings.setFrameRate(30);
        engine.startGame();
        long count = GameEngine.loopCount;
        Thread.sleep(200);
        assertEquals(count, GameEngine.loopCount);
        engine.resume();
        // Polls for up to 40 × 50 ms = 2 s and stops as soon as the first update after resume
        // moves the count.
        for (int i = 0; i < 40 && GameEngine.loopCount == count; i++) {
            Thread.sleep(50);
        }
        engine.pause();
        count = GameEngine.loopCount;
        Thread.sleep(200);
        assertEquals(count, GameEngine.loopCount);
        // Without this, a loop that never ran would pass both equality checks.
        assertTrue(count > 0);
    }

    @Test
    public void rendererLaysOutAndDrawsTheCurrentScene() {
        GameEngine.setUseGL(true);
        engine.onSurfaceChanged(null, 800, 480);
        // Null GL handles are passed, so the scene callbacks are all the test observes.
        engine.onDrawFrame(null);
        assertEquals(asList("initialize", "load", "layout 800x480", "frame"), game.first.calls);
    }
}
