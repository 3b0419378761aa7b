package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.activity.POActivity;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.cars.CarModel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the game's scenes on an 800 x 480 surface with the update loop running, as the activity does. */
public abstract class ScreenTestBase {
    protected GameEngine engine;
    protected GameApp game;

    @Before
    public void startGame() throws Exception {
        engine = new GameEngine(Robolectric.buildActivity(POActivity.class).create().get(), (byte) 0);
        engine.addDefaultFont(R.raw.font3);
        GameProgress.trackNames = new String[] { "C", "B", "A", "C2" };
        GameProgress.cupTracks = new CarModel[][] { GameProgress.carGroup1, GameProgress.carGroup2, GameProgress.carGroup3, GameProgress.carGroup4 };
        GameSettings.setFrameRate(30);
        game = new GameApp();
        engine.startWithGame(game);
        engine.resume();
        engine.onSurfaceChanged(null, 800, 480);
        engine.startGame();
    }

    /** Holds this engine's update loop, so it does not drive the next test's game. */
    @After
    public void stopGame() {
        engine.pause();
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
