/*
 * Base for a screen that owns SceneRenderer components in numbered slots and drives them through
 * loading, drawing, updating and input. render() first re-uploads GL resources when the context
 * was flagged lost or loads are pending, clears to clearColor, then draws slots in ascending
 * order. Input runs the other way: each dispatch method offers the event to the highest slot first
 * and stops at the first component that consumes it. Two locks coordinate threads: lock guards
 * loading against the render reload pass, and listLock keeps unload() apart from drawing the list.
 */
package net.po.enceladus.core;

import android.hardware.SensorEvent;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.audio.SoundManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.graphics.scene.MessageTicker;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.RenderContext;

public abstract class Scene {

    /**
     * Shared by every scene; when non-null it is drawn and updated after the components, and it
     * receives the status messages posted by the controller and sign-in methods.
     */
    protected static MessageTicker listener = null;
    /**
     * Float tables filled once by the static initializer and shared by all scenes.
     */
    public static float uvSliceA[];
    public static float uvSliceB[];
    public static float uvSliceC[];
    public static float uvSliceD[];
    public static float uvSliceE[];
    public static float uvSliceF[];
    public static float uvSliceG[];
    public static float uvSliceH[];
    public static float uvSliceI[];
    public String name;
    protected SceneManager host;
    /**
     * Held while render() walks the component list and while unload() runs, so the two never
     * overlap.
     */
    protected Object listLock = new Object();
    /**
     * Guards initialize(), load() and the context-lost flag against the GL reload pass in
     * render().
     */
    private Object lock = new Object();
    private boolean contextLost = false;
    private SceneRenderer components[] = new SceneRenderer[0];
    public Color clearColor = Color.BLACK;
    /**
     * Gates component drawing; only the reload pass in render() sets it, and pause() and resume()
     * clear it.
     */
    private boolean drawReady = false;
    private boolean initialized = false;

    public static void onAppStart() {
    }

    public static void onAppExit() {
    }

    public static void onAppPause() {
    }

    public Scene(SceneManager host) {
        this.host = host;
        // Forces the shared SoundManager, with its SoundPool, to exist no later than the first
        // scene construction.
        SoundManager sm = SoundManager.getInstance();
    }

    protected abstract void release();

    protected abstract void initialize();

    public abstract void load();

    public abstract void unload();

    public final void invalidateContext() {
        this.contextLost = true;
    }

    public final void dispose() {
        // Marks each component dirty and has it rebuild its objects, in slot order.
        for (SceneRenderer c : components) {
            c.setDirty(true);
            c.updateObjects();
        }
    }

    /**
     * Runs resetChildren() from the top slot down and initializes the scene once. It then loads and
     * flags the context as lost, so the next render() uploads what load() queued.
     */
    protected final void pause() {
        for (int i = components.length - 1; i >= 0; --i) {
            components[i].resetChildren();
        }
        drawReady = false;
        // This is the same lock as the reload pass in render(), so load() can't queue work while
        // that pass is draining the GL queue.
        synchronized (lock) {
            // initialize() runs only on the first pause(); later calls go straight to load().
            if (!initialized) {
                initialize();
                initialized = true;
            }
            load();
            contextLost = true;
        }
        // release() runs after the lock is dropped, so a render() waiting to reload isn't held up
        // by it.
        release();
        if (host != null) {
            SceneManager manager = host;
        }
        // Overlays attach in ascending slot order, after the children were reset from the top slot
        // down.
        for (SceneRenderer c : components) {
            c.attachOverlays();
        }
        System.gc();
    }

    protected final void resume() {
        // Component drawing stays off until a later render() finds contextLost set or loads
        // pending. Under the reload pass's lock, so a pass already running can't turn it back on.
        synchronized (lock) {
            drawReady = false;
        }
        if (host != null) {
            SceneManager manager = host;
        }
        // Waits for any render() that is drawing the components, and keeps drawing out while scene
        // data is unloaded.
        synchronized (listLock) {
            unload();
        }
        for (SceneRenderer c : components) {
            c.deactivateAll();
        }
        System.gc();

    }

    /**
     * Grows the array to slot + 1 when needed and copies the existing entries. For example, with
     * length 2, setComponent(4, r) builds a length-5 array that keeps slots 0 and 1, leaves 2 and
     * 3 null and puts r at 4; a smaller slot is simply replaced.
     */
    public final void setComponent(int slot, SceneRenderer component) {
        if (components.length <= slot) {
            SceneRenderer[] list = components;
            components = new SceneRenderer[slot + 1];
            for (int i = 0; i < list.length; ++i) {
                components[i] = list[i];
            }
        }
        components[slot] = component;
    }

    public final void render(RenderContext context) {
        GL10 gl = context.gl10;
        // Without either GL interface the reload and clear are skipped, but the component list
        // below is still visited.
        if ((gl != null) || (context.gl20 != null)) {
            // The unlocked check lets ordinary frames skip the lock; the same test is repeated
            // inside it because the state seen unlocked may have changed while waiting.
            if (contextLost || ObjectLoader.hasPendingLoads()) {
                synchronized (lock) {
                    if (contextLost || ObjectLoader.hasPendingLoads()) {
                        // GL10 contexts drain the loader's GL queue; GL20 contexts rebuild buffers
                        // only when GameSettings.recreateGl20Buffers is set.
                        if (gl != null) {
                            ObjectLoader.processGlQueue(gl);
                        }
                        if ((context.gl20 != null) && (GameSettings.recreateGl20Buffers)) {
                            ObjectLoader.recreateBuffers();
                        }
                    }
                    // Both flags change even when the re-check found nothing to do, so drawing
                    // resumes after any pass through this lock.
                    contextLost = false;
                    drawReady = true;
                }
            }
            // A null clearColor skips clearing the color and depth buffers.
            if (clearColor != null) {
                if ((context.gl20 != null)) {
                    GLES20.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1.0F);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                } else {
                    gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1.0F);
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT
                            | GL10.GL_DEPTH_BUFFER_BIT);
                }
            }
        }

        synchronized (listLock) {
            int numList = components.length;
            // While drawReady is false the components are skipped, but the shared ticker still
            // draws.
            if (drawReady) {
                for (int l = 0; l < numList; ++l) {
                    components[l].render(context);
                }
            }
            if (listener != null) {
                listener.render(context);
            }
        }
    }

    public void onLoad() {

    }

    /**
     * The onLoad() hook runs before the components update in slot order, and the shared ticker
     * updates last.
     */
    public final void update() {
        this.onLoad();
        for (int i = 0; i < components.length; ++i) {
            components[i].update();
        }
        if (listener != null) {
            listener.update();
        }
    }

    public void onEnter() {
    }

    public void onPurchaseCompleted(KeyEventData evt) {
    }

    public void onEventReleased(KeyEventData evt) {
    }

    public void onMessage(MotionEventData evt) {
    }

    /**
     * Key-down dispatch: with slots 0 to 2, slot 2 is asked first. The first onKeyDown returning
     * true ends the walk; otherwise onPurchaseCompleted() receives the event.
     */
    public final void dispatchEvent(KeyEventData evt) {
        for (int i = components.length - 1; i >= 0; --i) {
            if (components[i].onKeyDown(evt)) {
                return;
            }
        }
        onPurchaseCompleted(evt);
    }

    /**
     * Key-up uses the same top-down order and falls back to onEventReleased().
     */
    public final void dispatchEventReleased(KeyEventData evt) {
        for (int i = components.length - 1; i >= 0; --i) {
            if (components[i].onKeyUp(evt)) {
                return;
            }
        }
        onEventReleased(evt);
    }

    /**
     * Touch-down goes top-down with onMessage() as the fallback; the result is true whether or not
     * a component took the event.
     */
    public final boolean dispatchMessage(MotionEventData evt) {
        for (int i = components.length - 1; i >= 0; --i) {
            if (components[i].onTouchDown(evt)) {
                return true;
            }
        }
        onMessage(evt);
        return true;
    }

    /**
     * Unlike the dispatch methods, the three offer methods stop at the first consumer but have no
     * fallback hook, and they always return true.
     */
    public final boolean offerMessageFirst(MotionEventData evt) {
        for (int i = components.length - 1; i >= 0; --i) {
            if (components[i].onTouchUp(evt)) {
                break;
            }
        }
        return true;
    }

    public final boolean offerMessageSecond(MotionEventData evt) {
        for (int i = components.length - 1; i >= 0; --i) {
            if (components[i].onTouchDragged(evt)) {
                break;
            }
        }
        return true;
    }

    public final boolean offerMessageThird(MotionEventData evt) {
        for (int i = components.length - 1; i >= 0; --i) {
            if (components[i].onTouchCancel(evt)) {
                break;
            }
        }
        return true;
    }

    /**
     * Offers onTouchMoved from the top slot down; unconsumed events go to onUnhandledMessage(),
     * and true is returned either way.
     */
    public final boolean dispatchMessageBubble(MotionEventData evt) {
        for (int i = components.length - 1; i >= 0; --i) {
            if (components[i].onTouchMoved(evt)) {
                return true;
            }
        }
        onUnhandledMessage(evt);
        return true;
    }

    public void onUnhandledMessage(MotionEventData evt) {
    }

    /**
     * Resets each component's viewport before the onStop() hook runs.
     */
    public final void stopComponents() {
        for (SceneRenderer r : components) {
            r.resetViewport();
        }
        onStop();
    }

    protected void onStop() {
    }

    public void onRestart() {
    }

    public void onSensorChanged(SensorEvent sensorEvent) {
    }

    public void onText(String text) {
    }

    public void onReset() {
    }

    /**
     * Controller types 2 and 4 get the same message text and any other type gets a generic one;
     * nothing is posted without a ticker.
     */
    public final void onControllerConnected(Touch control) {
        if (listener != null) {
            if (control.getControllerType() == 2) {
                listener.addMessage("MOGA HERO/PRO Controller Connected");
            } else if (control.getControllerType() == 4) {
                listener.addMessage("MOGA HERO/PRO Controller Connected");
            } else {
                listener.addMessage("MOGA Controller Connected");
            }
        }
    }

    public final void onControllerChange() {

    }

    public final void onControllerDisconnected(Touch touch) {
        if (listener != null) {
            if (touch.getControllerType() == 2) {
                listener.addMessage("MOGA HERO/PRO Controller Disconnected");
            } else if (touch.getControllerType() == 4) {
                listener.addMessage("MOGA HERO/PRO Controller Disconnected");
            } else {
                listener.addMessage("MOGA Controller Disconnected");
            }
        }
    }

    /**
     * Only type 2 gets the specific low-battery text here; type 4 falls through to the generic
     * one.
     */
    public final void onControllerLowBattery(Touch touch) {
        if (listener != null) {
            if (touch.getControllerType() == 2) {
                listener.addMessage("MOGA HERO/PRO Controller's Battery is Low!");
            } else {
                listener.addMessage("MOGA Controller's Battery is Low!");
            }
        }
    }

    /**
     * Each sign-in event posts a ticker message when a ticker exists, then calls its overridable
     * hook regardless.
     */
    protected final void onSignInError(String msg) {
        if (listener != null) {
            listener.addMessage("Error signing in: " + msg);
        }
        onSignInFailed();
    }

    protected final void onSignedIn() {
        if (listener != null) {
            listener.addMessage("You've signed in");
        }
        onSignedInHook();
    }

    protected final void onSignedOut() {
        if (listener != null) {
            listener.addMessage("You've signed out");
        }
        onSignedOutHook();
    }

    protected final void onSignInAttempt(int attempt) {
        if (listener != null) {
            listener.addMessage("Attempting sign in...");
        }
    }

    protected final void onSignOutAttempt() {
        if (listener != null) {
            listener.addMessage("Signing out...");
        }
    }

    public void onSignInFailed() {
    }

    public void onSignedInHook() {
    }

    public void onSignedOutHook() {
    }

    static {
        {
            float temp[] = {0, 0.99f, 1, 0.99f, 1, 0.25f, 0, .99f, 1,
                0.25f, 0, .25f,};
        }
        {
            float temp[] = {0, 0.249f, 1, 0.249f, 1, 0, 0, .249f, 1,
                0, 0, 0,};
        }
        uvSliceA = new float[]{0, 0.49f, 1, 0.49f, 1, 0.25f, 0, .49f, 1,
            0.25f, 0, .25f,};
        {
            float temp[] = {0, 0.749f, 1, 0.749f, 1, 0.5f, 0, .749f, 1,
                0.5f, 0, .5f,};
        }
        {
            float temp[] = {0, 0.99f, 1, 0.99f, 1, 0.75f, 0, .99f, 1,
                0.75f, 0, .75f};
        }
        {
            // From here on, each block builds a twelve-value array and assigns it to one of the
            // shared slice fields.
            float temp[] = {0, 0.49f, 1, 0.49f, 1, 0, 0, .49f, 1, 0, 0,
                0,};
            uvSliceB = temp;
        }
        {
            float temp[] = {0, 0.99f, 1, 0.99f, 1, 0.5f, 0, .99f, 1,
                0.5f, 0, .5f,};
            uvSliceC = temp;
        }
        {
            float temp[] = {0, 1, 0.49f, 1, 0.49f, 0, 0, 1, .49f, 0,
                0, 0,};
            uvSliceD = temp;
        }
        {
            float temp[] = {0.5f, 1, 1, 1, 1, 0, 0.5f, 1, 1, 0, .5f, 0,};
            uvSliceE = temp;
        }
        {
            float temp[] = {0, 1, 1, 1, 1, .75f, 0, 1, 1, .75f, 0, .75f,};
            uvSliceF = temp;
        }
        {
            float temp[] = {0, .25f, 1, .25f, 1, 0, 0, .25f, 1, 0, 0, 0,};
            uvSliceG = temp;
        }
        {
            float temp[] = {0, .5f, 1, .5f, 1, .25f, 0, .5f, 1, .25f, 0,
                .25f,};
            uvSliceH = temp;
        }
        {
            float temp[] = {0, .75f, 1, .75f, 1, .5f, 0, .75f, 1, .5f, 0,
                .5f,};
            uvSliceI = temp;
        }

    }
}
