package net.po.pequenosvelozestwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.activity.POActivity;
import net.po.enceladus.core.settings.RenderSettings;
import net.po.enceladus.graphics.scene.MessageTicker;
import net.po.enceladus.scene.TextLabel2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The game started from its launcher activities, as a first start of the app on an 800 x 480 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<? extends PequenosVelozes2> controller;
	private SceneManager game;

	/** Launches the phone activity, or the TV one, by its launcher intent, with no engine left from before. */
	private void launch(boolean tv) throws Exception {
		field(POActivity.class, "engine").set(null, null);
		String name = context.getPackageName();
		Intent intent = tv ? context.getPackageManager().getLeanbackLaunchIntentForPackage(name)
				: context.getPackageManager().getLaunchIntentForPackage(name);
		Class<? extends PequenosVelozes2> activity = tv ? PequenosVelozes2TV.class : PequenosVelozes2.class;
		controller = Robolectric.buildActivity(activity, intent).setup();
		game = (SceneManager) field(GameEngine.class, "sceneManager").get(null);
		assertSame(game.getScene("opening"), game.currentScene());
	}

	/** Holds the update loop and forgets the engine, so that nothing of this start reaches the next test. */
	@After
	public void stop() throws Exception {
		controller.pause();
		field(POActivity.class, "engine").set(null, null);
		GameSettings.tvMode = false;
		GameSettings.uiScale = 1f;
		GameEngine.setUseGL(false);
	}

	@Test
	public void phoneShowsTheSplashThenTheMenuAndBackLeaves() throws Exception {
		launch(false);
		waitFor("menu");
		for (String file : new String[] { "config", "config3", "cfg1", "cfg2", "cfg3", "cfg4", "cfg5" }) {
			assertTrue(file, new File(context.getFilesDir(), file).exists());
		}
		assertFalse(new File(context.getFilesDir(), "gamedata1").exists());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(controller.get().isFinishing());
	}

	/** TV: the screen is adjusted before the menu, and what that and the progress saved is read at the next start. */
	@Test
	public void tvAdjustsTheScreenFirstAndKeepsItAfterARestart() throws Exception {
		launch(true);
		key(KeyEvent.KEYCODE_ENTER);
		waitFor("tvadjustScene");
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_ENTER);
		waitFor("menu");
		assertEquals(0.92f, ((RenderSettings) ObjectLoader.loadQuietly("tvconfig", null)).overscanFix, 1e-4f);
		GameApp.getProgress().playerName = "Ana";
		GameApp.getProgress().carsLock[3] = true;
		GameApp.saveAll();

		controller.pause().stop().destroy();
		GameSettings.uiScale = 1f;
		launch(true);
		assertEquals(0.92f, GameSettings.uiScale, 1e-4f);
		assertEquals("Ana", GameApp.getProgress().playerName);
		// the car unlocked in the save is open; a car-pack car that was not bought stays locked
		assertFalse(GameProgress.allCars[3].locked);
		assertTrue(GameProgress.allCars[9].locked);
		key(KeyEvent.KEYCODE_ENTER);
		waitFor("menu");
	}

	/** The activity joins the downloader as its client: with the expansion zip in place, the start opens it. */
	@Test
	public void startOpensTheExpansionZipInPlace() throws Exception {
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName() + "/main.1." + context.getPackageName() + ".obb");
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
				InputStream picture = context.getAssets().open("circleMarker.png")) {
			zip.putNextEntry(new ZipEntry("started.png"));
			zip.write(picture.readAllBytes());
		}
		launch(false);
		assertNotNull(ObjectLoader.getTexture("started.png"));
	}

	/** The game-services stand-in is unavailable: sign-in fails with its message on the ticker. */
	@Test
	public void signInFailureIsShownByTheMessageTicker() throws Exception {
		launch(false);
		MessageTicker ticker = (MessageTicker) field(Scene.class, "listener").get(null);
		TextLabel2 label = (TextLabel2) field(MessageTicker.class, "label4").get(ticker);
		for (int i = 0; i < 200 && !label.getText().startsWith("Error signing in"); i++) {
			Thread.sleep(50);
		}
		assertEquals("Error signing in: Google Play services not available in this device.", label.getText());
	}

	/** A MOGA controller connects, its keys open single race from the menu, and it disconnects; the ticker tells both. */
	@Test
	public void mogaControllerIsShownAndMovesTheMenu() throws Exception {
		launch(false);
		waitFor("menu");
		ControllerListener moga = (ControllerListener) field(Controller.class, "listener").get(Controller.getInstance(context));
		moga.onStateEvent(new StartGame.MogaEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_CONNECTED));
		assertTrue(GameEngine.hasController && GameEngine.mogaConnected);
		for (int code : new int[] { KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_BUTTON_A }) {
			moga.onKeyEvent(new StartGame.MogaEvent(code, KeyEvent.ACTION_DOWN));
			moga.onKeyEvent(new StartGame.MogaEvent(code, KeyEvent.ACTION_UP));
		}
		waitFor("cupMenu");
		moga.onStateEvent(new StartGame.MogaEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_DISCONNECTED));
		assertFalse(GameEngine.hasController || GameEngine.mogaConnected);
		MessageTicker ticker = (MessageTicker) field(Scene.class, "listener").get(null);
		List<?> queued = (List<?>) field(MessageTicker.class, "messages").get(ticker);
		assertEquals("MOGA Controller Disconnected", queued.get(queued.size() - 1));
	}

	private void key(int code) {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Lets the engine's update loop run until the scene is the current one (the splash lasts 3 s). */
	private void waitFor(String scene) throws InterruptedException {
		for (int i = 0; i < 200 && game.currentScene() != game.getScene(scene); i++) {
			Thread.sleep(50);
		}
		assertSame(scene, game.getScene(scene), game.currentScene());
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
