package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.activity.POActivity;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.PequenosVelozes2;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the game from its own activity, with its update loop running on an 800 x 480 surface. */
public abstract class ScreenTestBase {
    protected GameEngine engine;
    protected GameApp game;

    @Before
    public void startGame() throws Exception {
        Field engineField = POActivity.class.getDeclaredField("engine");
        engineField.setAccessible(true);
        engineField.set(null, null);
        Robolectric.buildActivity(PequenosVelozes2.class).setup();
        engine = (GameEngine) engineField.get(null);
        Field scenes = GameEngine.class.getDeclaredField("sceneManager");
        scenes.setAccessible(true);
        game = (GameApp) scenes.get(null);
        engine.onSurfaceChanged(null, 800, 480);
    }

    /** Holds this engine's update loop, so it does not drive the next test's game. */
    @After
    public void stopGame() {
        engine.pause();
        GameEngine.setUseGL(false);
    }

    /** Requests a scene and lets the update loop run until it is the current one. */
    protected void enter(String scene) throws InterruptedException {
        game.requestScene(scene);
        waitFor(scene);
    }

    protected void waitFor(String scene) throws InterruptedException {
        for (int i = 0; i < 100 && game.currentScene() != game.getScene(scene); i++) {
            Thread.sleep(50);
        }
        assertSame(scene, game.getScene(scene), game.currentScene());
    }

    /** Waits up to 10 s for work that other threads (network, store) finish. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Touches the screen at the given fractions of its width and height. */
    protected void tap(float x, float y) {
        engine.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800 * x, 480 * y, 0));
    }
}
