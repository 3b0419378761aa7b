package net.po.enceladus.core;

import android.app.Activity;
import android.content.res.AssetManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.po.enceladus.scene.resource.PoResource;

/**
 * Global game settings.
 *
 */
public final class GameSettings extends PoResource {

    public static Activity activity;
    public static AssetManager assets;

    public static float scaleX;
    public static float scaleY;
    public static float touchX;
    public static float touchY;

    public static float cameraZoom;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The same screen size as floats, for the layouts that divide by it; set with screenWidth and
     * screenHeight.
     */
    public static float width;
    public static float height;
    public static float density;

    public static float aspectRatio;

    public static int texturePoolSize;
    /**
     * Detail level 0 to 4, named by qualityName; ObjectLoader picks material shaders by it.
     */
    public static int glVersion;
    /**
     * GLES major version of the surface, and the Android API level.
     */
    public static int shaderVersion;
    public static int sdkVersion;
    public static int maxTextureSize;
    public static boolean useVbo;
    public static boolean recreateGl20Buffers;
    /** GL10 path: bind the extra texture units of a mesh material (MeshRenderer). */
    public static boolean multitexture;
    public static boolean usesExternalStorage;
    public static int maxExpansionFiles = 20;
    public static boolean reducedEffects;
    /** Android TV start (PequenosVelozes2TV): overscan adjust at first start, D-pad menus. */
    public static boolean tvMode;
    /**
     * Build.MODEL and Build.DEVICE, upper-cased, for the per-device tables.
     */
    public static String deviceModel;
    public static String deviceName;
    /** Base size in pixels of the on-screen touch buttons (race HUD and the options preview). */
    public static float buttonSize = 160;
    /** Tilt angle in degrees that counts as level; the race calibration dialog sets it. */
    public static float tiltCalibration;
    public static final ArrayList<Touch> touches = new ArrayList<Touch>();
    /**
     * Interface for LAN discovery; when set, MulticastChannel joins its group and sends its
     * broadcasts through it instead of the one it is given.
     */
    public static InetAddress multicastInterface;

    public static int soundVolume;
    public static String playerName;
    public static String lastScene;

    public static boolean musicEnabled;
    public static boolean vibrationEnabled;
    public static boolean tutorialDone;

    public static boolean fullscreen;

    public static boolean showFps;

    public static boolean useVsync;
    public static boolean sensorsEnabled;
    public static boolean wakeLockEnabled;

    public static float speedMultiplier;
    public static float zoomLevel;
    public static float brightness;

    public static float gravity;

    public static float gravityMultiplier;

    public static boolean hapticFeedback;

    public static boolean soundEnabled;

    public static int frameRateLimit = 30;
    public static int updatesPerSecond = 50;
    /**
     * Milliseconds between updates at load time: 1000 / 50 = 20.
     */
    public static long frameDelayMillis = (long) (1000.0 / updatesPerSecond);
    public static long frameStartTime;

    public static boolean debugMode;
    public static boolean landscapeOnly;
    public static boolean lowPowerMode;
    public static int frameSkip;

    public static boolean hasNetwork;
    public static int resumeCount;

    public static int maxTextures;
    public static int maxSounds;
    public static int maxScenes;
    public static int maxVoices;
    public static float msPerSecond;

    public static String serverUrl;

    public static double gameTimeSeconds;

    public static final HashSet pendingKeys;

    public static final HashMap sceneCache;

    public static final HashSet loadedTags;

    public static boolean leaderboardsEnabled;
    public static boolean achievementsEnabled;

    public static int loginAttempts;

    private static final long serialVersionUID = 1;

    public static int minTouchSize;
    public static int maxTouchSize;

    public static float uiScale;
    public static boolean debugOverlay;

    static {
        new GameSettings();

        debugMode = false;

        landscapeOnly = false;
        lowPowerMode = true;
        frameSkip = 2;

        hasNetwork = false;

        resumeCount = 0;

        maxTextures = 128;
        maxSounds = 8;
        maxScenes = 3;
        maxVoices = 8;

        msPerSecond = 1000;

        serverUrl = "http://203.0.113.5:8080/posite";

        GameSettings.gameTimeSeconds = 0;

        pendingKeys = new HashSet();
        sceneCache = new HashMap();

        loadedTags = new HashSet();

        leaderboardsEnabled = false;
        achievementsEnabled = false;

        loginAttempts = 0;

        // Both sizes are equal, so EglConfigChooser leaves EGL's config order unchanged unless
        // maxTouchSize is raised above minTouchSize.
        minTouchSize = 8;
        maxTouchSize = 8;

        uiScale = 1.0f;
        debugOverlay = false;
    }

    boolean read = false;

    /**
     * Fixes the update rate at 30 per second; the argument is not used.
     *
     * @param fps	ignored
     */
    public static void setFrameRate(int fps) {
        updatesPerSecond = 30;
        // 1e9 / 30 truncates to 33,333,333, while the load-time value is 1000 / 50 = 20.
        frameDelayMillis = (long) (1e9 / updatesPerSecond);
    }

    public static String getString(int resourceId) {
        // activity is null until it is assigned, so this must not run before then.
        return GameSettings.activity.getText(resourceId).toString();
    }

    /**
     * Unknown quality levels read as "Average", the same as 1.
     */
    public static String qualityName(int quality) {
        String name = "Average";

        switch(quality) {
            case 0:
                name = "Low";
                break;
            case 1:
                name = "Average";
                break;
            case 2:
                name = "High";
                break;
            case 3:
                name = "Very High";
                break;
            case 4:
                name = "Ultra";
                break;
        }
        return name;
    }

    /**
     * Lowers uiScale by 0.01 per call, with a floor of 0.9; starting from 1.0 it reaches the floor
     * after about ten calls.
     */
    public static void decreaseScale(float step) {
        uiScale -= 0.01f;
        if(uiScale < 0.9f) {
            uiScale = 0.9f;
        }
    }

    /**
     * Raises uiScale by 0.01 per call, with a ceiling of 1.0; together with decreaseScale this
     * keeps it within 0.9 to 1.0.
     */
    public static void increaseScale(float step) {
        uiScale += 0.01f;
        if(uiScale > 1.0f) {
            uiScale = 1.0f;
        }
    }
}
