/*
 * Holds a fixed array of named scenes and routes lifecycle, input, sensor, controller and sign-in
 * callbacks to the current one. A subclass's setupScenes must call createScenes and then addScene
 * for every slot; initialize runs it and checks the result. Switching takes two steps:
 * requestScene stores a pending name, and the next applyPendingScene updates the current scene and
 * then swaps in the new one. While a name is pending most dispatch methods skip the scene.
 * currentScene and the swap both lock the scenes array.
 */
package net.po.enceladus.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.HashMap;

import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.errors.EngineRuntimeException;

/**
 * Delegation that handles invoking scenes.
 *
 */
public abstract class SceneManager {

    public GameEngine engine;
    /**
     * Slot 0 holds the scene that is current before any switch, since currentIndex starts at 0.
     */
    private Scene[] scenes;

    private HashMap sceneMap = new HashMap();
    protected boolean paused = false;

    private int currentIndex = 0;

    /**
     * currentName is the name last switched to and stays null until the first switch; pendingName
     * is set by requestScene and cleared by applyPendingScene.
     */
    private String currentName = null;
    private String pendingName = null;

    /**
     * The array has size slots, and initialize throws unless addScene has filled every one.
     */
    protected final void createScenes(int size) {
        scenes = new Scene[size];
    }

    public abstract void setupScenes();

    /**
     * A duplicate name throws before anything is stored, but the name enters the map before the
     * slot is written, so an index outside the array, or a call before createScenes, throws with
     * the name already registered.
     */
    public final void addScene(int index, String sceneName, Scene scene) {
        if(sceneMap.containsKey(sceneName)) {
            throw new EngineRuntimeException("There is already a scene using this name");
        }
        sceneMap.put(sceneName, scene);

        scenes[index] = scene;
    }

    /**
     * While a switch is pending, the outgoing scene gets no onEnter call.
     */
    final void updateCurrent() {

        Scene currentScene = scenes[currentIndex];

        if(pendingName == null && currentScene != null) {
            currentScene.onEnter();
        }
    }

    /* Performs the actual scene switch by looking at the pending scene name */
    protected final void applyPendingScene() {

        // The current scene is updated before any switch, so the scene being left still gets this
        // frame's update.
        Scene currentScene = scenes[currentIndex];

        if(currentScene != null) {
            currentScene.update();
        }
        if(pendingName == null) {
            return;
        }

        synchronized(scenes) {
            Scene leaving = scenes[currentIndex];
            // An unknown pending name gives null here; the request is then dropped and the current
            // scene stays.
            Scene entering = (Scene) sceneMap.get(pendingName);

            if(entering != null) {
                if(leaving != null) {
                    // The leaving scene gets resume(), the call onPause sends, and the entering
                    // scene gets pause(), the call onResume sends.
                    leaving.resume();
                }
                // There is no break, so if the entering scene fills several slots the last one
                // wins, and if it fills none currentIndex stays unchanged.
                for(int i = 0; i < scenes.length; i = i + 1) {
                    if(scenes[i] == entering) {
                        // track current scene index
                        currentIndex = i;
                    }
                }

                // the entering scene gets the name of the previous scene
                entering.name = currentName;
                // Example: switching from "menu" to "race" sets race.name to "menu" and
                // currentName to "race"; the first switch passes null.
                currentName = pendingName;

                entering.pause();
            }
            // Cleared whether or not the name was known, so each request is applied at most once.
            pendingName = null;
        }
    }

    /**
     * Creates the scenes and checks that every one was added.
     *
     * @param gameEngine	engine owning the scenes
     */
    protected final void initialize(GameEngine gameEngine) {
        engine = gameEngine;

        // create the scene objects
        setupScenes();

        // Fails when setupScenes never called createScenes.
        if(scenes == null) {
            throw new EngineRuntimeException("You should create scenes (use setSceneCount and addScene)");
        }
        // A size larger than the number of slots addScene filled fails here.
        for(int i = 0; i < scenes.length; ++i) {
            if(scenes[i] == null) {
                throw new EngineRuntimeException("You should initialize every scene with addScene");
            }
        }
    }

    /**
     * Returns active scene.
     *
     * @return	current scene
     */
    public final Scene currentScene() {
        // Null before createScenes; every caller below treats that like a missing scene.
        if(scenes == null) {
            return null;
        }
        synchronized(scenes) {
            return scenes[currentIndex];
        }
    }

    /**
     * Request a scene change.
     *
     * @param name	scene name
     */
    public final void requestScene(String name) {
        // Not synchronized and not applied until the next applyPendingScene; a second request
        // before then replaces the first.
        pendingName = name;
    }

    protected final void onResume() {
        Scene currentScene = currentScene();

        if(currentScene != null) {
            currentScene.pause();
        }

    }

    protected final void onPause() {
        Scene currentScene = currentScene();

        if(currentScene != null) {
            currentScene.resume();
        }
    }

    public final Scene getScene(String name) {
        return (Scene) sceneMap.get(name);
    }

    public final void dispatchEvent(KeyEventData keyevent) {
        Scene currentScene = currentScene();

        if(pendingName == null && currentScene != null) {
            currentScene.dispatchEvent(keyevent);
        }
    }

    public final void dispatchEventReleased(KeyEventData keyevent) {
        Scene currentScene = currentScene();

        if(pendingName == null && currentScene != null) {
            currentScene.dispatchEventReleased(keyevent);
        }
    }

    public final boolean dispatchMotion(MotionEventData motionevent) {
        Scene currentScene = currentScene();
        // With a switch pending or no scene, nothing is delivered and true is returned; the three
        // offerMotion methods below behave the same way.
        return (pendingName == null && currentScene != null) ? currentScene.dispatchMessage(motionevent) : true;
    }


    public final boolean offerMotionFirst(MotionEventData motionevent) {
        Scene currentScene = currentScene();
        return (pendingName == null && currentScene != null) ? currentScene.offerMessageFirst(motionevent) : true;
    }

    public final boolean offerMotionSecond(MotionEventData motionevent) {
        Scene currentScene = currentScene();
        return (pendingName == null && currentScene != null) ? currentScene.offerMessageSecond(motionevent) : true;
    }

    public final boolean offerMotionThird(MotionEventData motionevent) {
        Scene currentScene = currentScene();
        return (pendingName == null && currentScene != null) ? currentScene.offerMessageThird(motionevent) : true;
    }

    public final void markPaused() {
        paused = true;
    }

    public final void onSensorAccuracyChanged(Sensor sensor, int accuracy) {
        Scene currentScene = currentScene();

        if(pendingName == null && currentScene != null) {
            // This calls the static Scene.onAppExit, not a method of the current scene; the scene
            // only has to exist with no switch pending.
            Scene.onAppExit();
        }
    }

    public final void onSensorChanged(SensorEvent event) {
        Scene currentScene = currentScene();

        if(pendingName == null && currentScene != null) {
            currentScene.onSensorChanged(event);
        }
    }

    public final void setSensorsEnabled(boolean value) {
        engine.setSensorsEnabled(value);
    }

    public final void dispatchMotionBubble(MotionEventData e) {
        Scene currentScene = currentScene();

        if(pendingName == null && currentScene != null) {
            currentScene.dispatchMessageBubble(e);
        }
    }

    public final void onControllerConnected(Touch controller) {
        Scene currentScene = currentScene();

        if(pendingName == null && currentScene != null) {
            currentScene.onControllerConnected(controller);
        }
    }

    public final void onBack() {
        Scene currentScene = currentScene();

        if(pendingName == null && currentScene != null) {
            currentScene.onControllerChange();
        }
    }

    public final void onControllerDisconnected(Touch controller) {
        Scene currentScene = currentScene();

        if(pendingName == null && currentScene != null) {
            currentScene.onControllerDisconnected(controller);
        }
    }

    public final void onControllerLowBattery(Touch controller) {
        Scene currentScene = currentScene();

        if(pendingName == null && currentScene != null) {
            currentScene.onControllerLowBattery(controller);
        }
    }

    /**
     * The sign-in callbacks, together with onStart, onStop and onDestroy, check only that a scene
     * exists, so they still reach it while a switch is pending.
     */
    public final void onSignInError(String errorMessage) {
        Scene currentScene = currentScene();

        if(currentScene != null) {
            currentScene.onSignInError(errorMessage);
        }
    }

    public final void onStart() {
        Scene currentScene = currentScene();

        if(currentScene != null) {
            currentScene.onSignedIn();
        }
    }

    public final void onStop() {
        Scene currentScene = currentScene();

        if(currentScene != null) {
            currentScene.onSignedOut();
        }
    }

    public final void onSignInAttempt(int attemptNo) {
        Scene currentScene = currentScene();

        if(currentScene != null) {
            currentScene.onSignInAttempt(attemptNo);
        }
    }

    public final void onDestroy() {
        Scene currentScene = currentScene();

        if(currentScene != null) {
            currentScene.onSignOutAttempt();
        }
    }
}
