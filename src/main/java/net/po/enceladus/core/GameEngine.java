/*
 * Three threads meet here: the activity's thread delivers lifecycle, input, sensor and controller
 * callbacks, a daemon loop thread advances loopCount and frameTime at a fixed rate under loopLock,
 * and the GL thread sizes and draws the current scene and rebuilds GL state when its context is
 * new. Much of the state is static, so one engine serves whatever activity setupActivity last
 * bound, with a new overlay, surface view and billing connection for each activity. Calls need an
 * order: construct, setUseGL, startWithGame, startGame, then resume; pause holds the loop until
 * the next resume.
 */
package net.po.enceladus.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;
import com.bda.controller.q;
import com.bda.controller.s;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.activity.POActivity;
import net.po.enceladus.core.billing.BillingListener;
import net.po.enceladus.core.billing.BillingManager;
import net.po.enceladus.core.billing.BillingServiceConnection;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.gameservices.google.POGameServiceActivity;
import net.po.enceladus.core.license.LicenseResponse;
import net.po.enceladus.core.shaders.ShaderFactory;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.errors.EngineException;
import net.po.enceladus.graphics.scene.MessageTicker;
import net.po.enceladus.scene.RenderContext;

/**
 * Hosts the game: binds it to the activity, runs the update loop on its own thread, renders on
 * the GL thread as the surface's renderer, and hands input, sensor, sign-in and billing events to
 * the scene manager and the billing manager.
 */
public final class GameEngine implements GLSurfaceView.Renderer, SensorEventListener, ControllerListener {

    /** Update ticks since start; frameTime is the update clock in milliseconds. */
    public static long loopCount = 0;
    /**
     * Advanced only by updateFrame, so it stands still while paused; each tick adds the step
     * divided by 1e6, so 16,666,667 ns gives 16.666667 ms.
     */
    public static double frameTime = 0;
    public static boolean hasVertexShaders = false;
    /**
     * One shared manager; compileAll runs on the GL thread, from onSurfaceCreated in GL ES 2 mode
     * and from queueShaderLoad.
     */
    public static ShaderManager shaderManager = new ShaderManager();
    /**
     * Heap limit in megabytes from ActivityManager.getMemoryClass, read again for every new
     * activity; addMemoryFont compares it with 24.
     */
    public static int memoryClass;
    /**
     * mogaConnected and mogaPro follow the MOGA state events; mogaPro keeps its last value after a
     * disconnect.
     */
    public static boolean mogaConnected;
    public static boolean mogaPro;
    public static boolean mogaProB;
    /**
     * Set by MOGA connect and disconnect events and recomputed by refreshInputDevices, so
     * whichever ran last decides it.
     */
    public static boolean hasController;
    /**
     * Read by startGame, which then begins a sign-in if the activity is a POGameServiceActivity.
     */
    public static boolean useLifecycleHelper;
    public static LicenseResponse settings;

    /**
     * The last engine constructed; static methods such as setupActivity and queueShaderLoad reach
     * the surface view and billing connection through it, so it must exist before they run.
     */
    private static GameEngine instance;
    /**
     * Set by startWithGame; render, input, sensor, lifecycle and sign-in paths all dereference it,
     * so it must be set before the renderer starts.
     */
    private static SceneManager sceneManager;
    private static KeyForwardingView overlayView;
    /**
     * Must be chosen before setRenderer: true asks for a GL ES 2 context, compiles shaders and
     * hands gles20 to scenes; false gives GL ES 1 and a null gl20.
     */
    private static boolean useGL;
    /**
     * Set by onGameSuspended and cleared by resume just before the scene's onRestart, so the scene
     * hears of each restart once.
     */
    private static boolean restarted;

    private final byte depthMode;
    private GameSurfaceView surfaceView;
    private BillingServiceConnection billingConnection;
    /**
     * Reused for every frame and touched only on the GL thread.
     */
    private final RenderContext renderContext = new RenderContext();
    /**
     * GLES20's calls are static; this object only marks GL ES 2 mode in the render context.
     */
    private final GLES20 gles20 = new GLES20();
    /**
     * Guards paused and makes each update exclusive with pause and resume, so a pause never lands
     * halfway through an update.
     */
    private final Object loopLock = new Object();
    /**
     * Starts true, so the loop thread blocks until the first resume.
     */
    private boolean paused = true;
    /**
     * Non-null once startGame has run; setupActivity then attaches the renderer to each new
     * surface view itself.
     */
    private Thread loopThread;
    private Controller controller;

    public GameEngine(Activity activity, byte mode) {
        // Set before setupActivity, which reads this engine's depthMode and assigns its surface
        // view and billing connection through instance.
        instance = this;
        depthMode = mode;
        setupActivity(activity);
        // The MOGA controller's events come to the engine for the activity's life.
        controller = Controller.getInstance(activity);
        controller.init();
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, and controller callbacks arrive there.
        controller.setListener(this, new Handler());
    }

    /**
     * Binds the engine to the activity: settings, the overlay holding the GL view, and billing.
     * Does nothing when the activity is already the bound one.
     */
    public static void setupActivity(Activity activity) {
        // Compared by identity: rebinding the same activity would otherwise build a second view
        // tree and a second billing connection.
        if (activity == GameSettings.activity) {
            return;
        }
        GameSettings.activity = activity;
        GameSettings.assets = activity.getAssets();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Display size for now; onSurfaceChanged later overwrites it with the GL surface size.
        setScreenSize(metrics.widthPixels, metrics.heightPixels);
        GameSettings.density = metrics.density;
        GameSettings.sdkVersion = Build.VERSION.SDK_INT;
        memoryClass = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        overlayView = new KeyForwardingView(activity, instance);
        instance.surfaceView = new GameSurfaceView(activity, instance, instance.depthMode, true);
        // -1 is MATCH_PARENT, so the GL view fills the overlay from its top left corner.
        overlayView.addView(instance.surfaceView, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
        // A new GLSurfaceView has no renderer; once the game runs it gets one here, while on the
        // first bind startGame attaches it, as setRenderer may be called only once per view.
        if (instance.loopThread != null) {
            instance.setRenderer();
        }
        activity.setContentView(overlayView);
        // The overlay takes the focus, so that keys and the D-pad reach the engine.
        overlayView.setFocusableInTouchMode(true);
        overlayView.requestFocus();

        // The activity must be a POActivity, or this cast throws ClassCastException.
        BillingManager.init((POActivity) activity);
        connectGameServices();
    }

    /** The screen size in pixels, as ints and as floats, and its aspect ratio. */
    private static void setScreenSize(int width, int height) {
        // Logical and screen size take the same values; for 1280 by 720 the aspect ratio is 1280f
        // / 720 = 1.7778.
        GameSettings.width = GameSettings.screenWidth = width;
        GameSettings.height = GameSettings.screenHeight = height;
        GameSettings.aspectRatio = (float) width / height;
    }

    /**
     * Stores the manager before initialize receives the engine; call it before startGame, because
     * the GL thread that setRenderer starts reads sceneManager in its first callback.
     */
    public void startWithGame(SceneManager manager) throws EngineException {
        Scene.listener = new MessageTicker(0);
        Scene.listener.setDirty(true);
        sceneManager = manager;
        manager.initialize(this);
    }

    /**
     * Starts the update thread. It waits until resume() has entered the first scene.
     */
    public void startGame() {
        // With the lifecycle helper on, the game signs in to its game services as it starts.
        if (useLifecycleHelper && getGameServiceActivity() != null) {
            getGameServiceActivity().beginUserInitiatedSignIn();
        }
        // Must come after setUseGL; calling startGame twice would set a second renderer on the
        // same view, which GLSurfaceView rejects.
        setRenderer();
        loopThread = new Thread(new SceneEnterTask(this), "GameLoop");
        // A daemon thread does not keep the process alive; the loop itself ends only on an
        // interrupt.
        loopThread.setDaemon(true);
        loopThread.start();
    }

    /**
     * GLSurfaceView requires the client version before setRenderer, so it is set first, from
     * useGL.
     */
    private void setRenderer() {
        surfaceView.setEGLContextClientVersion(useGL ? 2 : 1);
        surfaceView.setRenderer(this);
    }

    /**
     * One update per GameSettings.frameDelayMillis, which holds nanoseconds.
     */
    void runGameLoop() {
        // Deadlines advance by a fixed step from this start, so time spent updating comes out of
        // the sleep and the rate does not drift.
        long next = System.nanoTime();
        try {
            while (true) {
                synchronized (loopLock) {
                    // The while guards against spurious wakeups; wait releases loopLock so resume
                    // can take it and notify.
                    while (paused) {
                        loopLock.wait();
                    }
                    // Runs under the lock, so pause waits for a running update to finish before it
                    // returns.
                    updateFrame();
                }
                next += GameSettings.frameDelayMillis;
                // With a 16,666,667 ns step and a 4 ms update, wait is 12,666,667 ns and the sleep
                // is 12 ms plus 666,667 ns, the nanosecond part always below one million.
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } else {
                    // Behind schedule: the deadline resets to now, so missed ticks are dropped
                    // rather than run back to back.
                    next = System.nanoTime();
                }
            }
        } catch (InterruptedException e) {
        }
    }

    /** One tick of the update loop: the current scene updates and a requested scene is entered. */
    void updateFrame() {
        loopCount++;
        frameTime += GameSettings.frameDelayMillis / 1e6;
        sceneManager.applyPendingScene();
    }

    public void resume() {
        // Controller and surface view resume first; the loop thread is woken last, after the scene
        // manager and any restarted scene have been told.
        controller.onResume();
        surfaceView.onResume();
        synchronized (loopLock) {
            sceneManager.onResume();
            if (restarted) {
                // Cleared before onRestart, so the scene gets one call per restart; currentScene()
                // must return a scene whenever the flag is set.
                restarted = false;
                sceneManager.currentScene().onRestart();
            }
            paused = false;
            loopLock.notifyAll();
        }
    }

    public void pause() {
        synchronized (loopLock) {
            // Set under the lock: the loop stops at its next check, and the scene manager pauses
            // with no update running.
            paused = true;
            sceneManager.onPause();
        }
        // Surface view and controller pause after the loop, the reverse of resume's order.
        surfaceView.onPause();
        controller.onPause();
    }

    public void release() {
        // Unbinds only the connection the latest connectGameServices made.
        billingConnection.unbind();
        controller.exit();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        // The prefix "OpenGL ES " is ten characters, so charAt(10) is the major digit: "OpenGL ES
        // 3.1" gives 3, a non-digit there gives -1, and any other string gives 2.
        GameSettings.shaderVersion = (version != null && version.startsWith("OpenGL ES ")) ? Character.digit(version.charAt(10), 10) : 2;
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        GameSettings.maxTextureSize = size[0];
        if (useGL) {
            // Compiled here because GL objects belong to the context, and this callback runs each
            // time the GL thread creates a new one.
            shaderManager.compileAll();
        }
        Scene scene = sceneManager.currentScene();
        if (scene != null) {
            scene.invalidateContext();
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The surface size replaces the display size; turning a 720 by 1280 surface to 1280 by 720
        // moves the aspect ratio from 0.5625 to 1.7778.
        setScreenSize(width, height);
        Scene scene = sceneManager.currentScene();
        if (scene != null) {
            scene.stopComponents();
        }
    }

    public void onDrawFrame(GL10 gl) {
        // gl20 is null in GL ES 1 mode, so render code must check it before GL ES 2 calls.
        renderContext.gl10 = gl;
        renderContext.gl20 = useGL ? gles20 : null;
        // Runs on the GL thread before the scene is read, so rendering goes to whatever scene is
        // current after it.
        sceneManager.updateCurrent();
        Scene scene = sceneManager.currentScene();
        if (scene != null) {
            scene.render(renderContext);
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        KeyEventData data = new KeyEventData();
        data.keyEvent = event;
        sceneManager.dispatchEvent(data);
        // The splash and the main menu mark the game paused on the back key: the game leaves.
        if (sceneManager.paused) {
            sceneManager.paused = false;
            GameSettings.activity.finish();
        }
        return true;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        KeyEventData data = new KeyEventData();
        data.keyEvent = event;
        sceneManager.dispatchEventReleased(data);
        return true;
    }

    public boolean handleTouch(MotionEvent event) {
        // Every touch event is tracked, including actions the switch leaves unhandled.
        TouchTracker.track(event);
        MotionEventData data = new MotionEventData();
        data.event = event;
        // getActionMasked drops the pointer index, so a second finger's ACTION_POINTER_DOWN is
        // grouped with ACTION_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return sceneManager.dispatchMotion(data);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                return sceneManager.offerMotionFirst(data);
            case MotionEvent.ACTION_MOVE:
                return sceneManager.offerMotionSecond(data);
            case MotionEvent.ACTION_CANCEL:
                return sceneManager.offerMotionThird(data);
        }
        return false;
    }

    public boolean handleGenericMotion(MotionEvent event) {
        MotionEventData data = new MotionEventData();
        data.event = event;
        sceneManager.dispatchMotionBubble(data);
        return true;
    }

    /** The MOGA controller's keys and stick reach the scenes as Android's keys and joystick motion do. */
    public void onKeyEvent(q event) {
        KeyEventData data = new KeyEventData();
        data.controller = event;
        // Wrapped like a key event but with the controller field set instead of keyEvent; b()
        // compared with KeyEvent.ACTION_DOWN picks the press or the release path.
        if (event.b() == KeyEvent.ACTION_DOWN) {
            sceneManager.dispatchEvent(data);
        } else {
            sceneManager.dispatchEventReleased(data);
        }
    }

    public void onMotionEvent(s event) {
        MotionEventData data = new MotionEventData();
        data.controller = event;
        sceneManager.dispatchMotionBubble(data);
    }

    /** The MOGA controller connected, disconnected or low on battery: the flags, and the scene's message. */
    public void onStateEvent(StateEvent event) {
        // Only these three state and action pairs are handled; any other combination is ignored.
        if (event.getState() == StateEvent.STATE_CONNECTION && event.getAction() == StateEvent.ACTION_CONNECTED) {
            hasController = mogaConnected = true;
            // Read from the controller before the scene is told, so mogaTouch() reflects the model
            // on connect.
            mogaPro = controller.getState(Controller.STATE_CURRENT_PRODUCT_VERSION) == Controller.ACTION_VERSION_MOGAPRO;
            sceneManager.onControllerConnected(mogaTouch());
        } else if (event.getState() == StateEvent.STATE_CONNECTION && event.getAction() == StateEvent.ACTION_DISCONNECTED) {
            hasController = mogaConnected = false;
            sceneManager.onControllerDisconnected(mogaTouch());
        } else if (event.getState() == StateEvent.STATE_POWER_LOW && event.getAction() == StateEvent.ACTION_TRUE) {
            sceneManager.onControllerLowBattery(mogaTouch());
        }
    }

    /** The MOGA controller as an input device; its type 2 is a HERO/PRO model. */
    private static Touch mogaTouch() {
        Touch touch = new Touch();
        touch.setKeyCodeSet(mogaPro ? 2 : 0);
        return touch;
    }

    public void setSensorsEnabled(boolean enabled) {
        SensorManager manager = (SensorManager) GameSettings.activity.getSystemService(Context.SENSOR_SERVICE);
        if (enabled) {
            // Both sensors report to this one listener at SENSOR_DELAY_GAME; with no handler
            // given, events arrive on the main thread.
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        } else {
            manager.unregisterListener(this);
        }
    }

    public void onSensorChanged(SensorEvent event) {
        sceneManager.onSensorChanged(event);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        sceneManager.onSensorAccuracyChanged(sensor, accuracy);
    }

    /** Lists the input devices in GameSettings.touches: name as text, device id as timestamp. */
    public static void refreshInputDevices() {
        // List and flag are rebuilt from scratch, so a flag set by a MOGA connection alone does
        // not survive a refresh.
        GameSettings.touches.clear();
        hasController = false;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            Touch touch = new Touch();
            touch.setText(device.getName());
            touch.setTimestamp(id);
            GameSettings.touches.add(touch);
            // Each mask is tested in full, class bits included: a keyboard's 0x101 ANDed with
            // SOURCE_GAMEPAD 0x401 gives 0x001 and fails, while a gamepad's 0x401 passes.
            if ((device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                hasController = true;
            }
        }
    }

    public void addDefaultFont(int rawId) {
        ObjectLoader.getObject(rawId, true);
    }

    /** The high-resolution font is left out on devices with little memory, as TextureSprite does. */
    public void addMemoryFont(int lowId, int highId) {
        // memoryClass is in megabytes: 24 picks lowId, 32 picks highId.
        ObjectLoader.getObject(memoryClass <= 24 ? lowId : highId, true);
    }

    public void setKeepScreenOn(boolean on) {
        // Applies to the current overlay only; a new activity gets a new overlay without this
        // setting.
        overlayView.setKeepScreenOn(on);
    }

    public static AbsoluteLayout getOverlayView() {
        return overlayView;
    }

    public static POGameServiceActivity getGameServiceActivity() {
        // Null when the bound activity is not a POGameServiceActivity; callers must check, as
        // startGame does.
        return GameSettings.activity instanceof POGameServiceActivity ? (POGameServiceActivity) GameSettings.activity : null;
    }

    public static boolean isEffectsEnabled() {
        return !GameSettings.reducedEffects;
    }

    public static void setUseGL(boolean enabled) {
        useGL = enabled;
    }

    /** Swaps the shader set; the programs compile on the GL thread. */
    public static void queueShaderLoad(ShaderFactory factory) {
        // The factory is installed at once on the caller's thread, while compileAll is queued to
        // the GL thread where a context is current; it is queued even when useGL is false.
        ShaderManager.init(factory);
        instance.surfaceView.queueEvent(new Runnable() {
            public void run() {
                shaderManager.compileAll();
            }
        });
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isGameServicesReady() {
        return BillingManager.isBillingAvailable();
    }

    public static boolean isGameServicesConnected() {
        return BillingManager.isSamsungUnavailable();
    }

    /** Binds the store's billing service to the current activity. */
    public static void connectGameServices() {
        // Each call makes a new connection and replaces the stored one.
        instance.billingConnection = new BillingServiceConnection(GameSettings.activity);
        BillingManager.bindStoreService(instance.billingConnection);
    }

    public static void queueRequest(BillingListener listener, String packageName, ArrayList ids) {
        BillingManager.requestPurchases(listener, packageName);
    }

    public static void queueRequestWithList(BillingListener listener, String packageName, ArrayList ids) {
        BillingManager.requestItemDetails(listener, packageName, ids);
    }

    public static void queueRequestWithData(BillingListener listener, String sku, String packageName, String payload) {
        BillingManager.purchaseItem(listener, sku, packageName, payload);
    }

    public static void sendRequestWithData(BillingListener listener, String sku, String packageName, String token) {
        BillingManager.consumePurchase(listener, sku, packageName, token);
    }

    /**
     * These sign-in callbacks are static and dereference sceneManager, so they need startWithGame
     * to have run.
     */
    public static void setStatus(int attempt) {
        sceneManager.onSignInAttempt(attempt);
    }

    public static void onSignInFailed(String message) {
        sceneManager.onSignInError(message);
    }

    public static void onSignIn() {
        sceneManager.onStart();
    }

    public static void onSignOut() {
        sceneManager.onStop();
    }

    public static void onSignOutStart() {
        sceneManager.onDestroy();
    }

    public static void hideTouchOverlay() {
        sceneManager.onBack();
    }

    /** The activity's onRestart: the scene hears of it in resume(), once it has been entered again. */
    public static void onGameSuspended() {
        restarted = true;
    }

    public static void notifyGameStarted() {
        Scene.onAppPause();
    }

    /** Knobs the start-up and the downloader set; nothing in the engine depends on them. */
    public static void clearPendingFlag(boolean pending) {
    }

    public static void setFrameRateHint(int state) {
    }

    public static void onExpansionStateChanged(DownloadProgressInfo progress) {
    }
}
