package net.po.pequenosvelozestwo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;
import com.bda.controller.q;

import ghostserver.GhostServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.activity.POActivity;
import net.po.enceladus.graphics.scene.ControlGroup;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.scene.TextLabelGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's host for a run from the command line; Robolectric stands in for the device. It
 * launches PequenosVelozes2 (or PequenosVelozes2TV with -Dactivity=tv) by its launcher intent, lets
 * the engine's own update loop run, drives the engine's renderer through its surface callbacks,
 * passes the keys and touches of -Dinput to the activity as Android input events, and prints each
 * scene the game enters and each text that it shows. The ghost server stand-in runs on this
 * machine (ghost files from -Dghosts, default the app's files folder), the device is on Wi-Fi and
 * LAN discovery uses the loopback interface, or that of the address -Dlan. -Dexpansion names a zip
 * that is copied to where the expansion file is looked for. The screen is a landscape phone of
 * 800 x 480 pixels. The steps of -Dinput (separated by ';') are those that the README lists; the
 * run ends after the last step, or after -Dseconds (default 5) when there is no input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartGame.GlesWithStatus.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGame {

	/** The device's GL driver: shaders compile and programs link, as GLES20's int[] forms report. */
	@Implements(android.opengl.GLES20.class)
	public static class GlesWithStatus extends ShadowGLES20 {
		@Implementation
		protected static void glGetShaderiv(int shader, int name, IntBuffer params) {
			params.put(params.position(), android.opengl.GLES20.GL_TRUE);
		}

		@Implementation
		protected static void glGetProgramiv(int program, int name, IntBuffer params) {
			params.put(params.position(), android.opengl.GLES20.GL_TRUE);
		}
	}

	private static final long FRAME_MS = 33;

	/** The device's GL10: every call does nothing and answers 0, false or null. */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null);

	private GameEngine engine;
	private SceneManager scenes;
	private Map<Scene, String> sceneNames = new HashMap<Scene, String>();
	private Scene shownScene;
	private List<String> shownTexts = new ArrayList<String>();

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File ghosts = new File(System.getProperty("ghosts", context.getFilesDir().getPath()));
		GhostServer server = new GhostServer(ghosts, 0);
		GameSettings.serverUrl = "http://127.0.0.1:" + server.getPort() + "/posite";
		GameSettings.multicastInterface = System.getProperty("lan") != null ? InetAddress.getByName(System.getProperty("lan")) : InetAddress.getLoopbackAddress();
		// The device is on a Wi-Fi network, which the LAN game asks for.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// -Dexpansion=ZIP: the expansion file, copied to where Downloader.getExpansionPath() names it
		String name = context.getPackageName();
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + name + "/main."
				+ context.getPackageManager().getPackageInfo(name, 0).versionCode + "." + name + ".obb");
		if (System.getProperty("expansion") != null) {
			obb.getParentFile().mkdirs();
			Files.copy(new File(System.getProperty("expansion")).toPath(), obb.toPath());
		}

		// The device's accelerometer and compass, which the tilt steps move.
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(compass);

		boolean tv = "tv".equals(System.getProperty("activity"));
		Intent launch = tv
				? context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName())
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activityClass = tv ? PequenosVelozes2TV.class : PequenosVelozes2.class;
		System.out.println("start: " + launch.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launch).setup();
		Activity activity = controller.get();

		engine = (GameEngine) staticField(POActivity.class, "engine");
		scenes = (SceneManager) staticField(GameEngine.class, "sceneManager");
		if (GameProgress.expansionLoaded) {
			System.out.println("expansion: opened " + obb);
			try (ZipFile zip = new ZipFile(obb)) {
				for (ZipEntry entry : Collections.list(zip.entries())) {
					if (entry.getName().endsWith(".png")) {
						Bitmap picture = ObjectLoader.getTexture(entry.getName()).bitmap;
						System.out.println("expansion: read " + entry.getName() + ", " + picture.getWidth() + " x " + picture.getHeight());
					}
				}
			}
		}
		Field map = SceneManager.class.getDeclaredField("sceneMap");
		map.setAccessible(true);
		for (Object e : ((Map<?, ?>) map.get(scenes)).entrySet()) {
			sceneNames.put((Scene) ((Map.Entry<?, ?>) e).getValue(), (String) ((Map.Entry<?, ?>) e).getKey());
		}
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		engine.onSurfaceCreated(null, null);
		engine.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels);

		String input = System.getProperty("input", "").trim();
		if (input.isEmpty()) {
			run(Long.getLong("seconds", 5) * 1000);
		}
		for (String step : input.split(";")) {
			String[] word = step.trim().split("\\s+");
			if (word[0].equals("wait")) {
				run(Long.parseLong(word[1]));
			} else if (word[0].equals("key") || word[0].equals("hold")) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + word[1].toUpperCase());
				System.out.println(word[0] + ": " + word[1]);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				run(word[0].equals("hold") ? Long.parseLong(word[2]) : FRAME_MS * 3);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				run(FRAME_MS * 3);
			} else if (word[0].equals("press") || word[0].equals("release")) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + word[1].toUpperCase());
				System.out.println(word[0] + ": " + word[1]);
				activity.dispatchKeyEvent(new KeyEvent(word[0].equals("press") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
				run(FRAME_MS);
			} else if (word[0].equals("touch")) {
				float x = Float.parseFloat(word[1]), y = Float.parseFloat(word[2]);
				System.out.println("touch: " + x + " " + y);
				long down = SystemClock.uptimeMillis();
				activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
				run(FRAME_MS * 3);
				activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
				run(FRAME_MS * 3);
			} else if (word[0].equals("moga")) {
				System.out.println(step.trim());
				moga(word);
			} else if (word[0].equals("restart")) {
				// Another app comes to the front and the game is brought back: stopped, then restarted.
				System.out.println("restart");
				controller.pause().stop().restart().resume();
				run(FRAME_MS * 3);
			} else if (word[0].equals("axis")) {
				System.out.println("axis: " + word[1] + " " + word[2] + " " + word[3]);
				MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
				axes.setAxisValue(MotionEvent.AXIS_X, Float.parseFloat(word[1]));
				axes.setAxisValue(MotionEvent.AXIS_RTRIGGER, Float.parseFloat(word[2]));
				axes.setAxisValue(MotionEvent.AXIS_LTRIGGER, Float.parseFloat(word[3]));
				long now = SystemClock.uptimeMillis();
				activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties() },
						new MotionEvent.PointerCoords[] { axes }, 0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
				run(FRAME_MS * 3);
			} else if (word[0].equals("tilt")) {
				// The device held upright in landscape, tilted: gravity along its x, y and z axes (m/s2).
				System.out.println("tilt: " + word[1] + " " + word[2] + " " + word[3]);
				float[] gravity = { Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]) };
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build(), accelerometer);
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 0, 10, -40 }).build(), compass);
				run(FRAME_MS * 3);
			} else if (!word[0].isEmpty()) {
				throw new IllegalArgumentException("unknown input step: " + step);
			}
		}
		server.stop();
	}

	/**
	 * Plays the MOGA controller: "moga connect", "moga disconnect" and "moga battery" (low) are its
	 * state events, "moga key|hold|press|release NAME [MS]" its keys as in the key steps, handed to the
	 * listener that the game gave the controller library's stand-in, as the controller's service does.
	 */
	private void moga(String[] word) throws Exception {
		ControllerListener listener = (ControllerListener) field(Controller.class, "listener").get(Controller.getInstance(null));
		if (word[1].equals("connect") || word[1].equals("disconnect")) {
			listener.onStateEvent(new MogaEvent(StateEvent.STATE_CONNECTION,
					word[1].equals("connect") ? StateEvent.ACTION_CONNECTED : StateEvent.ACTION_DISCONNECTED));
		} else if (word[1].equals("battery")) {
			listener.onStateEvent(new MogaEvent(StateEvent.STATE_POWER_LOW, StateEvent.ACTION_TRUE));
		} else if (word[1].matches("key|hold|press|release")) {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + word[2].toUpperCase());
			if (!word[1].equals("release")) {
				listener.onKeyEvent(new MogaEvent(code, KeyEvent.ACTION_DOWN));
				run(word[1].equals("hold") ? Long.parseLong(word[3]) : FRAME_MS * (word[1].equals("key") ? 3 : 1));
			}
			if (!word[1].equals("press")) {
				listener.onKeyEvent(new MogaEvent(code, KeyEvent.ACTION_UP));
			}
		} else {
			throw new IllegalArgumentException("unknown MOGA step: " + String.join(" ", word));
		}
		run(FRAME_MS * 3);
	}

	/** A MOGA event of controller 1: a key (code, action) or a state (state, action). */
	static final class MogaEvent implements q, StateEvent {
		private final int what;
		private final int action;

		MogaEvent(int what, int action) {
			this.what = what;
			this.action = action;
		}

		public int a() {
			return 1;
		}

		public int b() {
			return action;
		}

		public int c() {
			return what;
		}

		public int getState() {
			return what;
		}

		public int getAction() {
			return action;
		}
	}

	/** Lets the game run for the given time: a frame each FRAME_MS, with the main looper idled. */
	private void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			engine.onDrawFrame(gl);
			report();
			Thread.sleep(FRAME_MS);
		} while (System.currentTimeMillis() < end);
	}

	/** Prints the scene when it changes, and each text of a TextLabel2 that the scene now draws. */
	private void report() throws Exception {
		Scene current = scenes.currentScene();
		if (current != shownScene) {
			shownScene = current;
			shownTexts.clear();
			System.out.println("scene: " + sceneNames.get(current));
		}
		List<String> texts = new ArrayList<String>();
		for (Object component : (Object[]) field(Scene.class, "components").get(current)) {
			collectTexts(component, texts);
		}
		collectTexts(field(Scene.class, "listener").get(null), texts);
		for (String text : texts) {
			if (!shownTexts.contains(text)) {
				System.out.println("text: " + text);
			}
		}
		shownTexts = texts;
	}

	/** Walks what a renderer draws: objects that are dirty and visible, and the children of groups. */
	private static void collectTexts(Object object, List<String> texts) throws Exception {
		if (!(object instanceof SceneObject2) || !((SceneObject2) object).dirty || !((SceneObject2) object).visible) {
			return;
		}
		if (object instanceof TextLabel2 && ((TextLabel2) object).getText().trim().length() > 0) {
			texts.add(((TextLabel2) object).getText().trim());
		} else if (object instanceof TextShape && ((TextShape) object).getLabel2().getText().trim().length() > 0) {
			texts.add(((TextShape) object).getLabel2().getText().trim());
		} else if (object instanceof OptionWheel && ((OptionWheel) object).getSelectedName().trim().length() > 0) {
			// A wheel's renderer (BubbleLayout) draws its selected item alone, not its children.
			texts.add(((OptionWheel) object).getSelectedName().trim());
		} else if (object instanceof TextLabelGroup) {
			for (TextLabel2 label : ((TextLabelGroup) object).labels) {
				collectTexts(label, texts);
			}
		} else if (object instanceof SceneRenderer) {
			for (Object child : ((List<?>) field(SceneRenderer.class, "objects").get(object)).toArray()) {
				collectTexts(child, texts);
			}
		} else if (object instanceof ControlGroup) {
			for (Object child : ((ControlGroup) object).children.toArray()) {
				collectTexts(child, texts);
			}
		}
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Object staticField(Class<?> owner, String name) throws Exception {
		return field(owner, name).get(null);
	}
}
