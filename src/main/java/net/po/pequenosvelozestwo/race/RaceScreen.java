/*
 * Runs one race from scene load to the results screens. It covers single races, split screen,
 * cups, time challenges with a ghost, career events, the ending credits run and network races.
 * initialize builds the renderers and HUD. load uses those renderers to bring in the track layers
 * and eight cars. release resets per-race state, places the grid and calls onStop to lay out touch
 * zones and HUD. onLoad is the per-tick step, covering packets, start lights, the inputs set by
 * the callbacks, cameras, sound, particles, and the contacts and lap timing in updateRacers.
 * finishRace turns the order into medals and rewards, saves and requests the race-over scene.
 */
package net.po.pequenosvelozestwo.race;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import net.po.enceladus.core.sound.PooledSound;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.core.network.ConnectionManager;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.TextLabel;
import net.po.enceladus.scene.Particle;
import net.po.enceladus.graphics.scene.ChoiceDialog;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.AchievementTracker;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.cars.CarModel;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.track.CarPose;
import net.po.pequenosvelozestwo.track.TimeRecord;
import net.po.pequenosvelozestwo.track.TrackBase;
import java.lang.reflect.Array;
import java.util.HashSet;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.scene.AnimatedValue;
import net.po.enceladus.scene.Animation;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.command.CommandRegistry;
import net.po.enceladus.command.SpriteGroup;
import net.po.enceladus.render.TextureSprite;
import net.po.pequenosvelozestwo.GameApp;
import java.util.Collections;
import java.util.Iterator;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.render.Model;
import net.po.enceladus.scene.EntityGroup;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.scene.ParticlePool;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.command.SpriteState;
import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.pequenosvelozestwo.achievements.RaceResult;
import android.util.Log;
import java.io.IOException;
import java.nio.Buffer;
import net.po.enceladus.scene.AnimationSet;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.ObjectGroup;
import net.po.enceladus.scene.TextLabelGroup;
import net.po.enceladus.core.audio.SoundManager;
import net.po.enceladus.util.TrigMath;
import android.annotation.SuppressLint;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.gameservices.google.POGameServiceActivity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import java.net.InetAddress;
import net.po.enceladus.core.network.ClientConnection;
import net.po.enceladus.core.network.ServerConnection;
import net.po.enceladus.core.sound.SoundParams;
import net.po.enceladus.graphics.scene.InputControl;

/**
 * Main racing gameplay screen.
 */
public final class RaceScreen extends Scene implements ControlListener, ConnectionListener {
    /**
     * Static mode flags such as this one are set before the race loads. The three setters near the
     * end keep careerMode, challengeMode and hasMultipleTracks from being true together, and load
     * reads them to choose the track, the opponents and the lap count.
     */
    public static boolean careerMode;
    public static int bonusCount;
    public static Color defaultColor;
    public static int defaultMaterial;
    /** Index of the current track inside {@link #trackSave}. */
    public static int trackIndex;
    public static CarModel playerModel;
    public static CarModel opponentModel;
    public static int pendingCount;
    /**
     * Player's place in the cup standings after a round, 1 to 8, written by finishRace from the
     * lapSlot ranking. It stays 8 when the player matches none of places one to seven.
     */
    public static int endTier;
    public static Challenge challenge;
    /**
     * Career save that supplies the player's car, name, money, experience and challenge list.
     * Outside career mode load uses it only when it is not null.
     */
    public static CareerSave career;
    /**
     * Network link used when aiEnabled is set. Its connectionCount is the index of the local car,
     * its connections array is walked for player names and readiness, and onLoad sends through it
     * every tick once ten ticks have passed.
     */
    public static ConnectionManager controller;
    public static boolean ghostMode;
    /**
     * Player's finishing place in this race, 1 to 8, set by finishRace by comparing
     * cars[playerIndex] with the ranked racer references. It stays 8 when none of places one to
     * seven match.
     */
    public static int finishTier;
    /**
     * Number of viewports. updateOpponents loops once per viewport, and a value of 2 also turns on
     * player two's car control, HUD, and key, gamepad and touch handling.
     */
    public static int frameDivisor;
	// 2 means split screen with two players
    public static long lastTouchTime;
    /**
     * Track being raced. updateRacers and finishRace write best times and medals straight into
     * this object, and the cup code replaces it with the next entry of trackSave.tracks.
     */
    public static TrackBase currentTrack;
    /** True when the race is part of a cup that advances through several tracks. */
    public static boolean hasMultipleTracks;
    public static boolean challengeMode;
    /**
     * These labels are resolved once, when the class is first loaded, through
     * GameSettings.getString.
     */
    private static final String playerLabel = GameSettings.getString(R.string.racing_player2);
    private static final String lapsLabel = GameSettings.getString(R.string.gen_laps);
    private static final String hitsLabel = GameSettings.getString(R.string.gen_hits);
    private static final String okLabel = GameSettings.getString(R.string.gen_ok);
    private static final String silverAchieved = GameSettings.getString(R.string.race_silverAchieved);
    private static final String bronzeAchievedLabel = GameSettings.getString(R.string.race_bronzeAchieved);
    private static final String goldAchieved = GameSettings.getString(R.string.race_goldAchieved);
    private static final String cleanLapBonusLabel = GameSettings.getString(R.string.race_cleanLapBonus);
    private static final String cleanRaceBonus = GameSettings.getString(R.string.race_cleanRaceBonus);
    private static final String challengeAchieved = GameSettings.getString(R.string.race_challengeAchieved);
    private static final String challenge10 = GameSettings.getString(R.string.race_challenge10);
    private static final String challenge20Text = GameSettings.getString(R.string.race_challenge20);
    private static final String challenge30Label = GameSettings.getString(R.string.race_challenge30);
    private static final String challengeUnlockedText = GameSettings.getString(R.string.race_challengeUnlocked);
    private static final String carUnlocked = GameSettings.getString(R.string.race_carUnlocked);
    private static final String keepTrying = GameSettings.getString(R.string.race_keepTrying);
    private static final String raceFinished;
    public static byte cameraMode;
    /**
     * Packet type bytes. commandByte (1) opens a full-state packet, secondCommandByte (2) a single
     * player update, and headerByte (58) must follow either one; every reader checks both before
     * reading further.
     */
    private static byte commandByte;
    private static byte secondCommandByte;
    public static byte headerByte;
    /**
     * Ghost record for time challenges. It starts as an empty TimeRecord from the static block.
     * load reads the saved ghost from storage only while this is null, and falls back to
     * defaultBestLap when that read leaves it null.
     */
    protected static TimeRecord bestLap;
    private static TimeRecord defaultBestLap;
    /**
     * When load finds this set, it runs the intro credits race instead, clears the flag and saves
     * the progress with its endingShown mark, so the credits run once.
     */
    public static boolean endingShown;
    /**
     * Marks a race played over the link in controller. onLoad then sends packets each tick, blends
     * remote cars from aiCars and keeps running even while the paused flag is set.
     */
    public static boolean aiEnabled;
    public static boolean placedFlag;
    private static boolean messageShown;
    public static boolean participating;
    /** Input device id bound to player one. */
    public static long playerOneId;
    /**
     * A value of -2 makes release pick control mode 5 in split screen and makes onLoad hold player
     * two's brake input at 1 each tick. Any value at or below 0 shows player two's touch buttons
     * in split screen.
     */
    public static long playerTwoId;
    /** Input device id bound to player two. */
    public static CarSetup carPaint;
    /**
     * Setup of the second split-screen car, read the same way as carPaint.
     */
    public static CarSetup carPaintAlt;
    /**
     * Tuning presets for opponents when no career session is active. load indexes them by the
     * opponent counter rpi, so the seven entries match the seven opponent cars.
     */
    private static CarSetup[] carSetups;
    /**
     * Number of chase views cycled by the camera keys and button; the index wraps to 0 on reaching
     * it.
     */
    public static int cameraCount;
    /**
     * Per-car material bytes for opponents, indexed by car index. load takes the high nibble
     * (value >>> 4) as the photo skin index and the low nibble as the metal finish.
     */
    public static int[] opponentMaterials;
    /**
     * Models of the seven opponents. Car i (1 to 7) is normally built from carModels[i - 1], and
     * load replaces any null entry with the first car of GameProgress.allCars.
     */
    public static final CarModel[] carModels;
    /**
     * Names of network players by connection index. load and release count the non-empty entries
     * to know how many cars are driven by people.
     */
    public static final String[] opponentNames;
    /**
     * Scene name requested when a network race is left or its links close.
     */
    public static String gameMode;
    /**
     * Set by finishRace each time career experience crosses a level threshold.
     */
    public static boolean levelUpPending;
    /**
     * Reader views over the copied packet arrays, rebuilt for every received packet inside the
     * aiCars lock.
     */
    private ByteBuffer fullStateReader;
    private ByteBuffer playerUpdateReader;
    private CarPose[] carPoses;
    private ParticlePool smokeEmitter;
    private float leftTouchX;
    private float rightTouchX;
    private float leftTouchY;
    private float rightTouchY;
    private float nitroTapX;
    private float nitroTapY;
    private float nitroTapRadiusX;
    private float nitroTapRadiusY;
    private float hornTapX;
    private float hornTapY;
    private float hornTapRadiusX;
    private float hornTapRadiusY;
    private float cameraTapX;
    private float cameraTapY;
    private float cameraTapRadiusX;
    private SceneObject2 pauseButton;
    private SceneObject2 mapButton;
    private SceneObject2 leftPad;
    private SceneObject2 rightPad;
    private SceneObject2 accelPad;
    private SceneObject2 brakePad;
    private SceneObject2 cameraButton;
    private PooledSound engineSound;
    private PooledSound brakeSound;
    private PooledSound hornSound;
    private float cameraTapRadiusY;
    private float menuTapX;
    private float menuTapY;
    private float menuTapRadiusX;
    private float menuTapRadiusY;
    private float mapTapX;
    private float mapTapY;
    private float mapTapRadiusX;
    private float mapTapRadiusY;
	// touch zones, edges given as left/right x and top/bottom y
    private float stickLeftX;
    private float stickRightX;
    private float stickLeftY;
    private float stickRightY;
    private float pedalLeftX;
    private float pedalRightX;
    private float pedalLeftY;
    private float pedalRightY;
    private float pauseButtonX;
    private float pauseButtonY;
    private float mapButtonX;
    private float mapButtonY;
    private float boostButtonX;
    private float boostButtonY;
    private float wallInset;
    private float bricksInset;
    private ArrayList carList;
    private long raceStartTime;
    private long lapStartTime;
    private SceneObject2 speedometerSprite;
    private SceneObject2 needleSprite;
    private SceneObject2 lapSprite;
    private SceneObject2 positionSprite;
    private SceneObject2 timeSprite;
    private SceneObject2 mapSprite;
    private SceneObject2 mapMarkerSprite;
    private SceneObject2 arrowSprite;
    private SceneObject2 flagSprite;
    private SceneObject2 lightSprite;
    private float msgAlpha;
    private boolean paused;
    private boolean raceOver;
    private PooledSound crashSound;
    private PooledSound skidSound;
    private PooledSound boostSound;
    private PooledSound countdownSound;
    private PooledSound goSound;
    private PooledSound lapSound;
    private PooledSound finishSound;
    private PooledSound cheerSound;
    private PooledSound bumpSound;
    private Racer playerRacer;
    private Racer secondRacer;
    private Racer thirdRacer;
    private Racer fourthRacer;
    private Racer fifthRacer;
    private Racer sixthRacer;
    private Racer seventhRacer;
    private Racer eighthRacer;
    private Racer ghostRacer;
    private Racer remoteRacer;
    private Racer leaderRacer;
    private Racer followedRacer;
    private Racer cameraRacer;
    private Racer passedRacer;
    private Racer nearestRacer;
    // Player two input state.
    private float steerInputTwo;
    private float throttleInputTwo;
    private float boostInputTwo;
    // Player one input state.
    private float steerInput;
    private float throttleInput;
    private float brakeInput;
    private float boostInput;
    private float carX;
    private float carZ;
    private float clampedX;
    private float clampedZ;
    private float smoothX;
    private float smoothZ;
    private float speedScale;
    private float throttleAccum;
    private float steerAccum;
    private Particle[] smokeParticles;
    private Particle[] sparkParticles;
    private Particle[] dustParticles;
    private Particle[] fireParticles;
    private Particle[] skidParticles;
    private Particle[] debrisParticles;
    private Particle[] waterParticles;
    private Particle[] confettiParticles;
    private int particleIndex;
    private boolean touchEnabled;
    private InputControl steerArea;
    private InputControl accelArea;
    private InputControl brakeArea;
    private SceneRenderer mainCamera;
    private SceneRenderer hudCamera;
    private float cameraAngle;
    private float cameraHeight;
    private byte lastCommand;
    private int lapCount;
    private int racePosition;
    private int hitCount;
    private PooledSound clickSound;
    private PooledSound pickupSound;
    private PooledSound wallSound;
    private TimeRecord ghostReplay;
    private SceneRenderer renderer;
    private int frameCount;
    private boolean networkReady = false;
    private ChoiceDialog leftPanel = null;
    private ChoiceDialog exitDialog = null;
    private PooledSound raceMusic = null;
    // network packet buffers
   private byte[] commandBuffer = new byte[3];
   /**
    * Send buffer for one player update. writePlayerUpdate fills 36 of its 40 bytes: four single
    * bytes, one int, four floats, three shorts, one float and two more bytes.
    */
   private byte[] dataBuffer = new byte[40];
   /**
    * Send buffer for the host's full state: 7 header bytes, then 43 bytes for each of the four
    * aiCars slots, then one hash byte, 180 of the 182 bytes.
    */
   private byte[] rawBuffer = new byte[182];
    /**
     * Private copies of received packets, so the readers never parse the caller's array directly.
     */
    private byte[] playerUpdateData = new byte[40];
    private byte[] fullStateData = new byte[182];
    /**
     * The writers wrap the send buffers themselves, so whatever prepareSaveData and
     * writePlayerUpdate put here is exactly what broadcast and sendToClient transmit.
     */
    private ByteBuffer fullStateWriter = ByteBuffer.wrap(rawBuffer, 0, 182);
    private ByteBuffer playerUpdateWriter = ByteBuffer.wrap(dataBuffer, 0, 40);
    private CarPose[] remotePoses = null;
    private final float[] accelValues = {0.0F, 0.0F, 0.0F};
    private float[] accelHistoryX = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F};
    private float[] accelHistoryY = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F};
    private float[] accelHistoryZ = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F};
    private float[] steerHistory = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F};
    private float[] throttleHistory = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F};
    private float[] brakeHistory = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F};
    private float[] speedHistory = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F};
    private float[] pedalArray = {0.0F, 0.0F};
    private float[] scratchV = {0.0F, 0.0F};
    private float[] touchVector = {0.0F, 0.0F};
    private int creditIndex = 0;
    private TriangleMesh trackMesh;
    private TriangleMesh skyMesh;
    private TriangleMesh groundMesh;
    private Model carBody;
    private Quad carShadow;
    private Model ghostBody;
    private Quad ghostShadow;
    private TextLabel lapText;
    private TextLabel timeText;
    private TextLabel positionText;
    private TextLabel bestTimeText;
    private TextLabel speedText;
    private Quad panelQuad;
    private Quad mapQuad;
    private Quad steerLeftQuad;
    private Quad steerRightQuad;
    private Quad accelQuad;
    private Quad brakeQuad;
    private Quad boostQuad;
    private Quad pauseQuad;
    private Quad cameraQuad;
    private Quad lightQuad;
    private Quad flagQuad;
    private Quad arrowQuad;
    private Quad fadeQuad;
    private Quad backgroundQuad;
    private TextLabel subMessageText;
    private SceneObject2 startMarker;
    private SceneObject2 finishMarker;
    private SceneObject2 checkpointMarker;
    private SceneObject2 ghostMarker;
    private SceneObject2 playerMarker;
    private SceneObject2 opponentMarker;
    private SceneObject2 leaderMarker;
    private SceneObject2 arrowMarker;
    private float[] checkpointDistances;
    private boolean[] checkpointPassed;
    private TextLabel[] nameLabels;
    private TextLabel lapLabelText;
    private TextLabel timeLabelText;
    private TextLabel bestLabelText;
    private TextLabel positionLabelText;
    private TextLabel hitsLabelText;
    private TextLabel speedLabelText;
    private TextLabel recordLabelText;
    private TextLabel titleLabelText;
    private EntityGroup frontLeftWheel;
    private EntityGroup frontRightWheel;
    private EntityGroup rearLeftWheel;
    private EntityGroup rearRightWheel;
    private EntityGroup ghostFrontLeftWheel;
    private EntityGroup ghostFrontRightWheel;
    private EntityGroup ghostRearLeftWheel;
    private EntityGroup ghostRearRightWheel;
    private Model firstCarBody;
    private Model secondCarBody;
    private Model thirdCarBody;
    private Model fourthCarBody;
    private Model fifthCarBody;
    private Model sixthCarBody;
    private Model seventhCarBody;
    private Model eighthCarBody;
    private ParticlePool sparkEmitter;
    private ParticlePool dustEmitter;
    private ParticlePool fireEmitter;
    private Quad medalQuad;
    private Quad goldQuad;
    private Quad silverQuad;
    private Quad bronzeQuad;
    private Quad trophyQuad;
    private Quad starQuad;
    private Quad lockQuad;
    private Quad carIconQuad;
    private Quad challengeQuad;
    private Quad resultPanelQuad;
    private Quad okButtonQuad;
    private Quad dimQuad;
    private SpriteGroup resultPanel;
    private int resultState;
    private Racer[] racers;
    private Racer[] finishedRacers;
    private int checkpointCount;
    private TextureSprite[] carTextures;
    /**
     * Results stages: autoThrottle right after the finish, autoBoost for the race standings,
     * autoNitro for the cup standings.
     */
    private boolean autoThrottle;
    private boolean autoBoost;
    private boolean autoNitro;
    private boolean boostActive;
    private boolean hornActive;
    private int countdownStep;
    private int nitroCount;
    private long countdownTime;
    private ParticlePool smokeSystem;
    private ParticlePool sparkSystem;
    private ParticlePool dustSystem;
    private ParticlePool fireSystem;
    private ParticlePool skidSystem;
    private ParticlePool debrisSystem;
    private ParticlePool waterSystem;
    private ParticlePool confettiSystem;
    private ParticlePool exhaustSystem;
    private ParticlePool nitroSystem;
    private HashMap textureCache;
    private TextureSprite[] numberTextures;
    private TextureSprite fontTexture;
    private ArrayList effectList;
    private int touchIdLeft;
    private int touchIdRight;
    private int screenWidth;
    private int screenHeight;
    private int hudLeft;
    private int hudTop;
    private int hudRight;
    private int hudBottom;
    private int mapX;
    private int mapY;
    private int mapWidth;
    private int mapHeight;
    private int buttonSize;
    private int fontSize;
    /**
     * cameraIndex stays within 0 to cameraCount - 1; cameraIndexAlt is changed only by player
     * two's keys.
     */
    private int cameraIndex;
    private int cameraIndexAlt;
    private float zoom;
    private int playerIndex;
    private int opponentIndex;
    /**
     * Raised by sortRacePositions whenever it swaps two places. The standings panel rewrites its
     * names when it sees this, and clears it.
     */
    private boolean orderChanged;
    private int remainingMs;
    private int stallCount;
    private long pauseStart;
    private long lastPingTime;
    private long lastSendTime;
    private boolean hudMessageShown;
    private InputControl[] buttonAreas;
    private InputControl[] padAreas;
    private InputControl[] menuAreas;
    private boolean offRoadState;
    private boolean aiCorrection;
    private float[] checkpointCorners;
    private float[] checkpointTangents;
    private float[] cameraOffsets;
    private byte[] msgBuffer;
    private byte remoteCommand;
    private int sendCount;
    private int recvCount;
    private boolean soundInitialized;
    private float[] lightPositions;
    private float[] lightColors;
    private float[] ambientColor;
    private float[] fogColor;
    private float[] shadowColor;
    private GameProgress progress;
    private AchievementTracker achievementTracker;

    static {
        // The static finals declared further down without initialisers get their text here. The
        // result of the first call is discarded.
        GameSettings.getString(R.string.race_uploading);
        lastLapText = GameSettings.getString(R.string.race_finalLap);
        raceFinished = GameSettings.getString(R.string.race_raceFinished);
        slowerLapText = GameSettings.getString(R.string.race_newLapTime);
        fasterLapText = GameSettings.getString(R.string.race_newBestTime);
        okDialogText = GameSettings.getString(R.string.race_accelCalibration);
        startText = GameSettings.getString(R.string.race_uploadGhost);
        lapTimeLabel = GameSettings.getString(R.string.race_areYouSureExit);
        bestTimeLabel = GameSettings.getString(R.string.race_setBestTime);
        bestText = GameSettings.getString(R.string.race_beatBestTime);
        raceResultLabel = GameSettings.getString(R.string.resources_getready);
        leftLabel = GameSettings.getString(R.string.resources_finish);
        resultText = GameSettings.getString(R.string.resources_panel);
        finishText = GameSettings.getString(R.string.resources_panel2);
        handbrakeImageName = GameSettings.getString(R.string.resources_brake);
        gearImageName = GameSettings.getString(R.string.resources_accel);
        // Packet constants. Every packet this class sends or accepts carries one of the two
        // command bytes first and headerByte second.
        cameraMode = 0;
        commandByte = 1;
        secondCommandByte = 2;
        headerByte = 58;
        // Lines shown by the ending credits. onStop loads the first eight into the labels, and
        // scrollCredits feeds the rest one at a time, stopping on the last entry.
        carNames = new String[]{"Congratulations!\n", "You have achieved all challeges!\n", "\n", "\n", "\n", "\n", "\n",
                "Thanks for Playing.\n", "This game also took a long time to make\n",
                "and I had to work really hard on it ", "so it could get\n", "where it finally is today.",
                "I hope you enjoyed playing it ", "as much as I enjoyed making it...\n", "\n", "\n", "\n", "\n", "\n",
                "\n", "\n", "\n", "Created and developed by Jordan Vale", "\n", "Lead programmer:\n", "   Jordan Vale\n",
                "\n", "Map design:\n", "   Jordan Vale\n", "\n", "3D models:\n", "   Jordan Vale\n", "\n", "Graphics:\n",
                "   Jordan Vale\n", "\n", "Sound:\n", "   Jordan Vale\n", "\n", "Game physics:\n", "   Jordan Vale\n", "\n",
                "\n", "\n", "\n", "\n", "Very special thanks to all who ", "sent me some feedback ",
                "(and who donated or bought some stuff :))!", "\n", "\n", "\n", "CAREER COMPLETE!", ""};
        frameDivisor = 1;
        // Twelve floats each: six coordinate pairs forming two triangles of a rectangle spanning 0
        // to 1 across. The second coordinate picks a horizontal band, from 0.001–0.19 for A up to
        // 0.8–1.0 for E, and load uploads them into the HUD grid cells.
        gridValuesA = new float[]{0.0F, 0.19F, 1.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.001F};
        gridValuesB = new float[]{0.0F, 0.39F, 1.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.201F};
        gridValuesC = new float[]{0.0F, 0.59F, 1.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.41F};
        gridValuesD = new float[]{0.0F, 0.79F, 1.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.61F};
        gridValuesE = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.8F, 0.0F, 1.0F, 1.0F, 0.8F, 0.0F, 0.8F};
        // Band rectangles in the same layout for the two frame shapes. A, B and C cover 0.75 to
        // 1.0, and D covers 0.5 to 0.75.
        frameCoordsA = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
        frameCoordsB = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
        frameCoordsC = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
        frameCoordsD = new float[]{0.0F, 0.75F, 1.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.5F};
        bestLap = new TimeRecord();
        defaultBestLap = new TimeRecord();
        endingShown = false;
        placedFlag = false;
        messageShown = false;
        participating = false;
        playerOneId = 0L;
        playerTwoId = 0L;
        carPaint = new CarSetup();
        carPaintAlt = new CarSetup();
        // Seven setups, matching the seven entries in carModels and slotAssignments.
        carSetups = new CarSetup[]{new CarSetup(),
                new CarSetup(), new CarSetup(),
                new CarSetup(), new CarSetup(),
                new CarSetup(), new CarSetup()};
        // Grid slots left out when load fills slotAssignments; the second entry only matters in
        // split screen.
        excludedSlots = new int[2];
        cameraCount = 3;
        slotAssignments = new int[7];
        // Fallback colours for opponents by car index, used when there is no career session or
        // ghost colour.
        avatars = new Color[]{new Color(1.0F, 0.0F, 0.0F),
                new Color(0.0F, 1.0F, 0.0F), new Color(0.0F, 0.0F, 1.0F),
                new Color(1.0F, 1.0F, 1.0F), new Color(0.0F, 0.0F, 0.0F),
                new Color(0.5F, 0.5F, 0.5F), new Color(1.0F, 1.0F, 0.0F),
                new Color(0.0F, 1.0F, 1.0F), new Color(1.0F, 0.0F, 1.0F)};
        opponentMaterials = new int[9];
        carModels = new CarModel[7];
        // Four names matching the network connections; empty strings mark slots without a human
        // player.
        opponentNames = new String[]{"", "", "", ""};
        gameMode = null;
        activeSession = null;
        levelUpPending = false;
        // checkpointTimes, tallyA, tallyB and tallyC each have eight slots. That
        // matches the eight racer fields and the eight car body models.
        checkpointTimes = new int[8];
        tallyA = new int[8];
        tallyB = new int[8];
        tallyC = new int[8];
    }

	public static int lapLimit;
	
	private AnimatedValue speedometer;
	private AnimatedValue endPos; 
	private AnimatedValue lapClock;
	private Animation hudOffset;
	private Animation brakeButton;
	private TextLabel2 carCountLabel;
	private TextLabel2 boostButtonB;
	private TextLabel2 trackLabelA;
	private TextLabel2 trackLabelB;
	private TextLabel2 trackLabelC;
	private TextLabel2 hintLabelA;
	private TextLabel2 cupStandingsLabel;
	private TextLabel2 countdownText;
	private float colorValues[];
	private TextLabel2 carLabels[];
	private TextLabel2 playerNameLabel1;
	private TextLabel2 playerNameLabel2;
	private TextLabel2 playerNameLabel3;
	private TextLabel2 playerNameLabel4;
	private TextLabel2 playerNameLabel5;
	private TextLabel2 playerNameLabel6;
	private TextLabel2 playerNameLabel7;
	private TextLabel2 playerNameLabel8;
	private AnimatedValue racerPosition1;
	private AnimatedValue racerPosition2;
	private AnimatedValue racerPosition3;
	private AnimatedValue racerPosition4;
	private AnimatedValue racerPosition5;
	private AnimatedValue racerPosition6;
	private AnimatedValue racerPosition7;
	private AnimatedValue racerPosition8;
	private Animation infoLabel1;
	private Animation infoLabel2;
	private Animation infoLabel3;
	private Animation infoLabel4;
	private Animation infoLabel5;
	private Animation infoLabel6;
	private Animation infoLabel7;
	private Animation infoLabel8;
	private SpriteGroup hudPanel;
	private SpriteGroup standingsPanel;
	private SpriteGroup cupStandingsPanel;
	private Quad2 progressBar;
	private TextLabel2 messageText;
	/**
	 * Ticks left before the current HUD message and lap clock hide; set to 120 when a lap message
	 * appears.
	 */
	private int activeSlot;
	private Racer cars[];
	private Racer aiCars[];
	/**
	 * Running time of each car's current lap in milliseconds, advanced by frameIntervalMs on each
	 * running tick.
	 */
	private long lapElapsed[];
	private float frameIntervalMs;
	private long[][] lapTimes;
	/**
	 * Number of checkpoint sectors, set by load from the sector layer, not a count of cars.
	 */
	private int carCount;
	/**
	 * Only cameraRigs[0] is used. setCameraVectors stores the light position there, and both 3D
	 * renderers carry it.
	 */
	private SceneObject cameraRigs[];
	private boolean boostFlag;
	/**
	 * Set once the results sequence may be left; a confirm key or a lifted touch then moves on.
	 */
	private boolean canAdvanceTrack;
	/**
	 * Ticks spent in the current results stage; at 250 the stage advances and the count restarts.
	 */
	private int autoResetTimer;
	private int lapCounter;
	private int checkpointIndex;
	/**
	 * Stored best time for the car class in a single time challenge, or 0 when there is none.
	 */
	private long bestLapTime;
	
	private CommandRegistry shadowLayer;
	private CommandRegistry trackLayer;
	private CommandRegistry turboLayer;
	private CommandRegistry wallLayer;
	private CommandRegistry vWallLayer;
	private CommandRegistry switchWallLayer;
	private CommandRegistry sectorLayer;
	private CommandRegistry spawnLayer;
	private CommandRegistry waypointLayer;
	private CommandRegistry cameraLayer;
	
	private SceneObject carModels2[];
	private SceneObject sceneCameras;
	/**
	 * Switch-wall meshes, which load copies into each renderer.
	 */
	private ArrayList<TriangleMesh> carBodyList;
	private int track_part_ptr;
	private int pack_order_sides;
	private int jump_track_exit;
	private int plrCarWhen;
	private int input_back;
	private int when_input_changed;
	private int new_sector_when_input_changed;
	private int new_lap_when_input_changed;
	private int new_pit_when_input_changed;
	private int respawnWhenInputChanged;
	private int when_input_changed2;
	private int next_waypoint_input_cnt;
	private int when_input_changed_leader;
	private int when_input_changed_follower;
	private int updateCount;
	private float timeAccumulator;
	private int finishedCount;
	private int finishOrder;
	private int countdownValue;
	private int countdownTick;
	private int introTick;
	private long lap_exit_ms;
	private long endtimexit;
	private PooledSound[] skidSounds, bumpSounds, groundSounds;
	/**
	 * Shadow quads, one per car, rebuilt as two triangles each tick in onLoad.
	 */
	private Quad[] hudSprites;
	/**
	 * Sensor scratch: gesA holds the accelerometer sample, gesB the magnetic sample, gesC and gesD
	 * the rotation matrices, and gesF the orientation angles, with roll in gesF[2].
	 */
	private float[] gesA, gesB, gesC, gesD, gesE, gesF;
	private float[] tempVertices;
	
	/**
	 * Creates every HUD object, panel, animation and scratch array up front. Textures, sounds,
	 * cars and track meshes are attached later by initialize and load.
	 */
	public RaceScreen(SceneManager host) {
		super(host);
		float[] defaultColor = {0.0F, 0.0F, 0.0F, 0.0F};
		speedometer = new AnimatedValue(0.0F, 0.0F);
		endPos = new AnimatedValue(0.0F, 0.0F);
		lapClock = new AnimatedValue(0.0F, 0.0F);
		hudOffset = new Animation(0.0F, 0.0F);
		positionValue = new SceneObject2();
		brakeButton = new Animation(0.0F, 0.0F);
		brakeIcon = new SceneObject2();
		carCountLabel = new TextLabel2("/", 0.0F, 0.0F);
		boostButtonB = new TextLabel2("/", 0.0F, 0.0F);
		trackLabelA = new TextLabel2("", 0.0F, 0.0F);
		trackLabelB = new TextLabel2("", 0.0F, 0.0F);
		trackLabelC = new TextLabel2("", 0.0F, 0.0F);
		hudButtonA = new SceneObject2();
		hudButtonB = new SceneObject2();
		centerButton = new SceneObject2();
		gearButton = new SceneObject2();
		boostPad = new SceneObject2();
		altHandbrakeButton = new SceneObject2();
		clutchButton = new SceneObject2();
		hudButtonF = new SceneObject2();
		hudButtonG = new SceneObject2();
		hudButtonH = new SceneObject2();
		boostTwoPad = new SceneObject2();
		hudButtonJ = new SceneObject2();
		hudButtonK = new SceneObject2();
		controlsAlphaButton = new SceneObject2();
		hintLabelA = new TextLabel2(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_standings), 0.0F, 0.0F);
		cupStandingsLabel = new TextLabel2(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_cupstandings), 0.0F, 0.0F);
		countdownText = new TextLabel2(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_touchcontinue), 0.0F, 0.0F);
		carSlot1 = new TextLabel("P1", 0.0F, 0.0F);
		carSlot2 = new TextLabel("P2", 0.0F, 0.0F);
		carSlot3 = new TextLabel("P3", 0.0F, 0.0F);
		carSlot4 = new TextLabel("P4", 0.0F, 0.0F);
		carSlot5 = new TextLabel("P5", 0.0F, 0.0F);
		carSlot6 = new TextLabel("P6", 0.0F, 0.0F);
		carSlot7 = new TextLabel("P7", 0.0F, 0.0F);
		carSlot8 = new TextLabel("P8", 0.0F, 0.0F);
		colorValues = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
		carVisible = new boolean[]{true, true, true, true, true, true, true, true};
		carLabels = new TextLabel2[]{new TextLabel2("", 0.0F, 0.0F),
				new TextLabel2("", 0.0F, 0.0F), new TextLabel2("", 0.0F, 0.0F),
				new TextLabel2("", 0.0F, 0.0F), new TextLabel2("", 0.0F, 0.0F),
				new TextLabel2("", 0.0F, 0.0F), new TextLabel2("", 0.0F, 0.0F),
				new TextLabel2("", 0.0F, 0.0F)};
		playerNameLabel1 = new TextLabel2("P1", 0.0F, 0.0F);
		playerNameLabel2 = new TextLabel2("P2", 0.0F, 0.0F);
		playerNameLabel3 = new TextLabel2("P3", 0.0F, 0.0F);
		playerNameLabel4 = new TextLabel2("P4", 0.0F, 0.0F);
		playerNameLabel5 = new TextLabel2("P5", 0.0F, 0.0F);
		playerNameLabel6 = new TextLabel2("P6", 0.0F, 0.0F);
		playerNameLabel7 = new TextLabel2("P7", 0.0F, 0.0F);
		playerNameLabel8 = new TextLabel2("P8", 0.0F, 0.0F);
		racerPosition1 = new AnimatedValue(0.0F, 0.0F);
		racerPosition2 = new AnimatedValue(0.0F, 0.0F);
		racerPosition3 = new AnimatedValue(0.0F, 0.0F);
		racerPosition4 = new AnimatedValue(0.0F, 0.0F);
		racerPosition5 = new AnimatedValue(0.0F, 0.0F);
		racerPosition6 = new AnimatedValue(0.0F, 0.0F);
		racerPosition7 = new AnimatedValue(0.0F, 0.0F);
		racerPosition8 = new AnimatedValue(0.0F, 0.0F);
		infoLabel1 = new Animation(0.0F, 0.0F);
		infoLabel2 = new Animation(0.0F, 0.0F);
		infoLabel3 = new Animation(0.0F, 0.0F);
		infoLabel4 = new Animation(0.0F, 0.0F);
		infoLabel5 = new Animation(0.0F, 0.0F);
		infoLabel6 = new Animation(0.0F, 0.0F);
		infoLabel7 = new Animation(0.0F, 0.0F);
		infoLabel8 = new Animation(0.0F, 0.0F);
		hudPanel = new SpriteGroup();
		standingsPanel = new SpriteGroup();
		cupStandingsPanel = new SpriteGroup();
		gridCell1 = new SceneObject2();
		centerCounter = new SceneObject2();
		gridCell3 = new SceneObject2();
		gridCell4 = new SceneObject2();
		gridCell5 = new SceneObject2();
		gridCell6 = new SceneObject2();
		gridCell7 = new SceneObject2();
		gridCell8 = new SceneObject2();
		gridCell9 = new SceneObject2();
		gridCell10 = new SceneObject2();
		gridCell11 = new SceneObject2();
		gridCell12 = new SceneObject2();
		progressBar = new Quad2(0, 0, 0, 0);
		fillBar2 = new SceneObject2();
		frameShapeA = new TextShape("");
		frameShapeB = new TextShape("");
		messageText = new TextLabel2("", 0.0F, 0.0F);
		activeSlot = 0;
		cars = new Racer[8];
		// Four mirror records for network cars. onLoad blends cars[r] toward aiCars[r], and this
		// array doubles as the lock shared by the packet readers and that blend.
		aiCars = new Racer[]{new Racer(), new Racer(), new Racer(), new Racer()};
		lapElapsed = new long[8];
		// Milliseconds of one update tick: the engine runs updatesPerSecond ticks a second, e.g. 30
		// gives 33.3 ms.
		frameIntervalMs = 1000.0F / GameSettings.updatesPerSecond;
		int[] dimensions = {99, 8};
		// Lap times indexed [lap][car], for up to 99 laps and eight cars; release zeroes all of
		// them before each race.
		lapTimes = (long[][]) Array.newInstance(long.class, dimensions);
		carCount = 0;
		// Only the first rig is filled, in initialize.
		cameraRigs = new SceneObject[5];
		autoThrottle = false;
		autoBoost = false;
		autoNitro = false;
		boostFlag = false;
		canAdvanceTrack = false;
		autoResetTimer = 0;
		lapCounter = 0;
		checkpointIndex = 0;
		bestLapTime = 0L;
		// Each layer names the mesh prefix it collects from the track file. initialize registers
		// each layer in textureCache under that prefix, so the track load can sort meshes into
		// them, and load then flattens each layer into a mesh array.
		shadowLayer = new CommandRegistry("Shadow", new String[]{"shmap"}, false);
		trackLayer = new CommandRegistry("Track", new String[]{"track", "floor", "grass", "dirt"}, true);
		turboLayer = new CommandRegistry("Turbo", "turbo", true);
		wallLayer = new CommandRegistry("Walls", "wall", true);
		vWallLayer = new CommandRegistry("V-Walls", "vall", false);
		switchWallLayer = new CommandRegistry("SwitchWalls", "sall", true);
		sectorLayer = new CommandRegistry("Sectors", "sector", false);
		spawnLayer = new CommandRegistry("spawn", "spawn", false);
		waypointLayer = new CommandRegistry("waypoints", "waypt", false);
		cameraLayer = new CommandRegistry("cameras", "cam", false);
		textureCache = new HashMap<>();
		carModels2 = new SceneObject[5];
		sceneCameras = new SceneObject(0.0F, 0.0F, 0.0F);
		carBodyList = new ArrayList<>();
		track_part_ptr = 0;
		pack_order_sides = 0;
		jump_track_exit = -1;
		plrCarWhen = -1;
		input_back = -1;
		when_input_changed = -1;
		new_sector_when_input_changed = -1;
		new_lap_when_input_changed = -1;
		new_pit_when_input_changed = -1;
		respawnWhenInputChanged = -1;
		when_input_changed2 = -1;
		next_waypoint_input_cnt = -1;
		when_input_changed_leader = -1;
		when_input_changed_follower = -1;
		frameCount = 0;
		updateCount = 0;
		timeAccumulator = 0.0F;
		finishedCount = 0;
		finishOrder = 0;
		paused = false;
		countdownValue = 3;
		countdownTick = 0;
		introTick = 0;
		lap_exit_ms = 0L;
		endtimexit = 0L;
		pauseStart = 0L;
		inputBlocked = false;
		skidSounds = new PooledSound[8];
		bumpSounds = new PooledSound[8];
		groundSounds = new PooledSound[8];
		float[] defaultPosition = {0.0F, 0.0F, 0.0F};
		float[] defaultTarget = {0.0F, 0.0F, 0.0F};
		orderChanged = false;
		raceOver = false;
		// Default light position, used when the track has no light_pt_001 part; only the first
		// three entries are read.
		skyboxVertices = new float[]{-2000.0F, 3000.5F, -500.0F, 0.0F};
		skyboxUvs = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
		tempVertices = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
		// Readiness byte of each of the four network slots. readPlayerUpdate stores incoming
		// states here, and release resets them.
		carStates = new byte[]{2, 2, 2, 2};
		// State byte this side reports in each player update: 4 after a reset, 2 once onLoad is
		// waiting for the start.
		lastState = 4;
		playerIndex = 0;
		opponentIndex = 1;
		introMode = false;
		hudSprites = new Quad[8];
		gesC = new float[16];
		gesE = new float[16];
		gesD = new float[16];
		gesF = new float[4];
		gesB = null;
		gesA = null;
		this.host = host;
		// Saved progress and the statistics tracker come from the application, so changes made
		// here persist through saveProgress.
		raceProgress = GameApp.getProgress();
		raceResult2 = GameApp.getStats();
	}

	/**
	 * Undoes load. It pauses and releases every sound, takes the track object, particles, shadow
	 * quads, cars and skybox out of both 3D renderers, and unloads their textures by file name. It
	 * also clears the layer handlers so the next load fills them again. brakeSound and the sound
	 * slots beyond 0 are copies made in load and are released the same way.
	 */
	@Override
	public final void unload() {
		obstacleZones = null;
		
		// Sounds are paused before they are released.
		engineSound.pause();
		brakeSound.pause();
		for (int i = 0; i < skidSounds.length; i++) {
			skidSounds[i].pause();
		}
		
		ObjectLoader.releaseSound(engineSound);
		ObjectLoader.releaseSound(brakeSound);
		ObjectLoader.releaseSound(hornSound);
		// This indexes bumpSounds and groundSounds by skidSounds.length, so all three arrays
		// must keep the same length, eight as built.
		for (int i = 0; i < skidSounds.length; i++) {
			ObjectLoader.releaseSound(skidSounds[i]);
			ObjectLoader.releaseSound(bumpSounds[i]);
			ObjectLoader.releaseSound(groundSounds[i]);
		}
		// Each object was added to both renderers in load, so each is removed from both.
		leftCamera.removeObject(carModels2[0]);
		leftCamera.removeObject(particleEmitter);
		mapCamera.removeObject(carModels2[0]);
		mapCamera.removeObject(particleEmitter);
		
		for (int i = 0; i < hudSprites.length; i++) {
			leftCamera.removeObject(hudSprites[i]);
			mapCamera.removeObject(hudSprites[i]);
			ObjectLoader.releaseObject(hudSprites[i]);
		}
		
		for (int i = 0; i < cars.length; i++) {
			leftCamera.removeObject(cars[i]);
			mapCamera.removeObject(cars[i]);
		}
		
		leftCamera.removeObject(sceneCameras);
		mapCamera.removeObject(sceneCameras);
		ObjectLoader.releaseTexture(leftCamera.cameraTarget);
		if (envMetalTexture != null)
			ObjectLoader.releaseTexture(envMetalTexture);
		ObjectLoader.unloadTexture("boost.jpg");
		ObjectLoader.unloadTexture("panel.png");
		ObjectLoader.unloadTexture("panel2.png");
		for (int i = 0; i < cars.length; i++) {
			if (cars[i] != null)
				ObjectLoader.unloadObject(cars[i]);
		}
		
		ObjectLoader.unloadObject(carModels2[0]);
		ObjectLoader.unloadTexture(((TextureSprite) hudButtonA.clipRegion).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) hudButtonB.clipRegion).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) boostPad.clipRegion).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) altHandbrakeButton.clipRegion).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) gearButton.clipRegion).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) centerButton.clipRegion).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) controlsAlphaButton.clipRegion).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) gridCell8.clipRegion).fileName);
		// cars and hudSprites share this loop bound; both arrays have eight entries.
		for (int i = 0; i < cars.length; i++) {
			cars[i] = null;
			hudSprites[i] = null;
		}
		carList.removeAll(carList);
		
		ObjectLoader.unloadTexture(greenLight.fileName);
		ObjectLoader.unloadTexture(carSprite.fileName);
		ObjectLoader.unloadTexture(firstPlaceIcon.fileName);
		ObjectLoader.unloadTexture(bestTimer.fileName);
		ObjectLoader.unloadTexture(thirdPlaceIcon.fileName);
		ObjectLoader.unloadTexture(fourthPlaceIcon.fileName);
		ObjectLoader.unloadTexture(fifthPlaceIcon.fileName);
		ObjectLoader.unloadTexture(sixthPlaceIcon.fileName);
		ObjectLoader.unloadTexture(seventhPlaceIcon.fileName);
		ObjectLoader.unloadTexture(eighthPlaceIcon.fileName);
		ObjectLoader.unloadTexture(leftLight.fileName);
		ObjectLoader.unloadTexture(rightLight.fileName);
		ObjectLoader.unloadTexture(currentTrack.sky);
		// The skybox object's tags hold texture file names, and each is unloaded by name.
		for(String fileName : (HashSet<String>) sceneCameras.tags) {
			ObjectLoader.unloadTexture(fileName);
		}
		carModels2[0] = null;
		carBodyList.clear();
		trackLayer.clearHandlers();
		shadowLayer.clearHandlers();
		turboLayer.clearHandlers();
		wallLayer.clearHandlers();
		switchWallLayer.clearHandlers();
		vWallLayer.clearHandlers();
		sectorLayer.clearHandlers();
		spawnLayer.clearHandlers();
		waypointLayer.clearHandlers();
		cameraLayer.clearHandlers();
		gridCell9.release();
		gridCell10.release();
		
		gridCell4.release();
		gridCell5.release();
		gridCell11.release();
		gridCell8.release();
		gridCell6.release();
		gridCell7.release();
		frameShapeA.release();
		frameShapeB.release();
		// The mesh arrays are dropped before the collector is asked to run and the short pause
		// that follows.
		startZones = null;
		staticMeshesC = null;
		finishZones = null;
		boostZones = null;
		physicsBodies = null;
		checkpointZones = null;
		skyMeshes = null;
		System.gc();
		dispose();
		try {
			Thread.sleep(100L);
		} catch (Throwable e) {
		
		}
	}

	/**
	 * Stores the light rig's position, target and up vectors, and publishes the normalised
	 * position as the global lightDirection plus a copy as eyePosition. For the default (-2000,
	 * 3000.5, -500) the length is about 3640.5, giving a direction of about (-0.549, 0.824,
	 * -0.137). A position at the origin divides by zero and yields NaN components.
	 */
	private final void setCameraVectors(final float pos[], final float target[], final float upPos[]) {
		// The arrays are stored by reference, so later writes to them move the rig.
		cameraRigs[0].position = pos;
		cameraRigs[0].diffuse = target;
		cameraRigs[0].specular = upPos;
		
		final float x = pos[0];
		final float y = pos[1];
		final float z = pos[2];
		// normalize the camera position and store it
		final float dist = (float) Math.sqrt(x * x + y * y + z * z);
		SceneObject.lightDirection = new float[] { x / dist, y / dist, z / dist};
		// eyePosition gets a new array, so later changes to pos do not reach it.
		SceneObject.eyePosition = new float[] { pos[0], pos[1], pos[2] };
	}

	
	
			
		/**
		 * Career medal level earned in finishRace: 3 gold, 2 silver, 1 bronze, 0 none.
		 */
		public static int countdown;
		
		
		/**
		 * Statistics of the race in progress. load creates a fresh one and saveProgress stores it.
		 */
		private static RaceResult raceResult;
		/**
		 * Cup the current track belongs to; finishRace uses it to count cup wins.
		 */
		private int cupIndex;
		
		
	
		
		private static final String carUnlockedMessage = net.po.enceladus.core.GameSettings.getString(R.string.race_carUnlocked);
		private static final String keepTryingMessage = net.po.enceladus.core.GameSettings.getString(R.string.race_keepTrying);
		
		private static final String lastLapText;
		private static final String lapTimeLabel;
		private static final String bestTimeLabel;
		private static final String bestText;
		private static final String raceResultLabel;
		private static final String leftLabel;
		private static final String finishText;
		private static final String resultText;
		private static final String gearImageName;
		private static final String handbrakeImageName;
		
		
				
		
		private static float[] gridValuesA;
		private static float[] gridValuesB;
		private static float[] gridValuesC;
		private static float[] gridValuesD;
		private static float[] gridValuesE;
		private static float[] frameCoordsA;
		private static float[] frameCoordsC;
		private static float[] frameCoordsB;
		private static float[] frameCoordsD;
		
		/**
		 * Set when a time-challenge finish beats the stored best time; saveProgress writes a ghost
		 * only when it is set.
		 */
		public static boolean cellEnabled;
		/**
		 * Taken from controller.connected in load. When true, this side broadcasts the full state
		 * and accepts player updates in onConnectionData. When false, it sends its own car's
		 * update and reads full states in onUdpData and onClientData.
		 */
		private static boolean hasSaveLoaded;
		
		private static int[] excludedSlots;	
		/**
		 * Grid slot for each of the seven opponents, filled by load around the slots in
		 * excludedSlots.
		 */
		private static int[] slotAssignments;
		public static Color[] avatars;
		
		
		

		
		/**
		 * Career challenge being raced. load takes its track, opponents, lap count and difficulty,
		 * and finishRace pays out against its targets.
		 */
		public static net.po.pequenosvelozestwo.achievements.Challenge activeSession;


		
		
		private TextShape frameShapeA;
		private TextShape frameShapeB;
		
		
		private TextureSprite firstPlaceIcon;
		private TextureSprite bestTimer;
		private TextureSprite thirdPlaceIcon;
		/**
		 * Scratch holders, reused for each car while load wires its parts to the Racer.
		 */
		private EntityGroup rightRearWheel;
		private EntityGroup leftRearWheel;
		private EntityGroup rightFrontWheel;
		private EntityGroup leftFrontWheel;
		private EntityGroup rightFrontProtector;
		private EntityGroup leftFrontProtector;
		private EntityGroup lightOffGroup;
		private EntityGroup lightOnGroup;
		private EntityGroup wheelGroup;
		private EntityGroup othersGroup;
		private TextureSprite fourthPlaceIcon;
		private TextureSprite fifthPlaceIcon;
		private TextureSprite sixthPlaceIcon;
		private TextureSprite seventhPlaceIcon;
		private TextureSprite eighthPlaceIcon;
		private TextureSprite greenLight;
		private TextureSprite carSprite;
		private TextureSprite leftLight;
		private TextureSprite rightLight;
		/**
		 * Mesh arrays flattened from the layers by load. startZones holds the ground layer,
		 * obstacleZones the shadow-map blocks, finishZones the turbo pads and boostZones every
		 * wall kind. physicsBodies holds the grid spawn points, checkpointZones the sectors,
		 * skyMeshes the waypoints and staticMeshesC the track cameras.
		 */
		private TriangleMesh[] startZones, obstacleZones, staticMeshesC, finishZones, boostZones, physicsBodies, checkpointZones, skyMeshes;
		/**
		 * Shared particle pool of 400. onLoad spawns type 6 at skid marks and type 0 for dust, and
		 * updateRacers spawns type 7 with a velocity for wall sparks.
		 */
		private ParticlePool particleEmitter;
		/**
		 * Set when the player's name equals a fixed marker string; load recomputes it each time.
		 */
		private boolean benchmarkMode = false;
		private SceneRenderer leftCamera = null;
		/**
		 * Second 3D renderer, following player two's car in split screen.
		 */
		private SceneRenderer mapCamera = null;
		/**
		 * Environment map for metal finishes, or null when the track names none.
		 */
		private TextureSprite envMetalTexture = null;
		/**
		 * Frames of the ghost lap being replayed, taken from bestLap when it has data.
		 */
		private CarPose[] lapData2 = null;
    /** Scratch buffer the block surface lookup writes into. */
		private float[] hitBuffer = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		private SceneObject2 hudButtonA;
		private SceneObject2 hudButtonB;
		private SceneObject2 centerButton;
		private SceneObject2 gearButton;
		private SceneObject2 boostPad;
		private SceneObject2 altHandbrakeButton;
		private SceneObject2 clutchButton;
		private SceneObject2 hudButtonF;
		private SceneObject2 hudButtonG;
		private SceneObject2 hudButtonH;
		private SceneObject2 boostTwoPad;
		private SceneObject2 hudButtonJ;
		/**
		 * Whether each car's name label may show; onLoad still hides labels behind the camera or
		 * before the start.
		 */
		private boolean[] carVisible;

		// Sets up the race scene: cars, track layers, lights, controls and HUD.
		@Override
		public final void load() {
			
			GameEngine.hasVertexShaders = false;
			
			// A new statistics record per race, so counters from the previous race do not carry
			// over.
			raceResult = new RaceResult();
			net.po.enceladus.core.ObjectLoader.clearMaterials();
			
			// The flag is consumed here and the progress is saved with endingShown set.
			if (endingShown){
				introMode = true;
				endingShown = false;
				
				raceProgress.endingShown = true;
				saveProgress();
				
			}else{
				
				introMode = false;
				
			}
			
			// Recomputed each load, so the flag follows the current player name.
			benchmarkMode = "benchmarkme#".equals(raceProgress.playerName);
			
			// Menu textures are unloaded before the race loads its own, and then the collector is
			// asked to run.
			net.po.enceladus.core.ObjectLoader.unloadTexture("menuEnvMetal.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("menuEnv.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frame.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mask.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("bts.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mat1.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mat2.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mat3.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mat4.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("back.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("title.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames2.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames3.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames4.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames5.png");
			
			
			System.gc();
			
			shadowLayer.setEnabled(true);
			
			// Makes sure there is a player model for the branches below, which dereference it.
			if (playerModel == null) playerModel = GameProgress.allCars[0]; 
			
			trackLabelA.setText("");
			trackLabelB.setText("");
			trackLabelC.setText("");
			
			
			// Credits race: fixed track 24, the career car when there is a career, fixed opponent
			// models, ten laps and every mode flag off.
			if (introMode){
				currentTrack = GameProgress.tracks[24]; 
				
				if (career != null){
					
					carPaint = career.cars[career.currentCar]; 
					playerModel = GameProgress.allCars[ carPaint.modelIndex ]; 
					
				}else{
					
					playerModel = GameProgress.carGroup3[2]; 
					
				}
				
			
				carModels[6]= GameProgress.carGroup3[3];
				carModels[5]= GameProgress.carGroup3[3];
					
					
				carModels[4]= GameProgress.carGroup1[2];
					
				carModels[3]= GameProgress.carGroup2[2];
				carModels[2]= GameProgress.carGroup2[3];
				
				
				carModels[1]= GameProgress.carGroup1[2];
					
				carModels[0]= GameProgress.carGroup1[3];		
					
				careerMode = false;
				challengeMode = false;
				ghostMode = false;
				hasMultipleTracks = false;
				totalLaps = 10;	
				
			} else if (careerMode){
				
				// Career event: the track, the player car and the opponents come from the session.
				currentTrack = activeSession.track; 
				carPaint = career.cars[career.currentCar]; 
				playerModel = GameProgress.allCars[ carPaint.modelIndex ]; 
				
				
				// With uniform rewards every opponent gets one model: the player's own when its
				// label matches reward car 0's, otherwise reward car 0's.
				if (activeSession.uniformRewards){
					
					carModels[0]= activeSession.rewardCars[0] != null? GameProgress.allCars[ activeSession.rewardCars[0].modelIndex ] : null; 
					
					if (playerModel.label == carModels[0].label){
						
						for (int i = 0; i < carModels.length; i++)
							carModels[i]= playerModel;
						
					}else{
						
						for (int i = 0; i < carModels.length; i++)
							carModels[i]= carModels[0];
						
					}
					
				}else{
	
					
					// Each opponent takes its reward car's model, or null when the session leaves
					// that slot empty; the null checks further down replace those.
					carModels[0]= activeSession.rewardCars[0] != null? GameProgress.allCars[ activeSession.rewardCars[0].modelIndex ] : null; 
					
					carModels[1]= activeSession.rewardCars[1] != null? GameProgress.allCars[ activeSession.rewardCars[1].modelIndex ] : null;
					
					carModels[2]= activeSession.rewardCars[2] != null? GameProgress.allCars[ activeSession.rewardCars[2].modelIndex ] : null;
					
					
					carModels[3]= activeSession.rewardCars[3] != null? GameProgress.allCars[ activeSession.rewardCars[3].modelIndex ] : null;
					
					carModels[4]= activeSession.rewardCars[4] != null? GameProgress.allCars[ activeSession.rewardCars[4].modelIndex ] : null;
					
					carModels[5]= activeSession.rewardCars[5] != null? GameProgress.allCars[ activeSession.rewardCars[5].modelIndex ] : null;
					
					carModels[6]= activeSession.rewardCars[6] != null? GameProgress.allCars[ activeSession.rewardCars[6].modelIndex ] : null;
					
					
				}
					
				
				// Open sessions are time challenges. A completed one is replayed in ghost mode,
				// where each lap is timed on its own.
				challengeMode = activeSession.mode == Challenge.STATE_OPEN;	
				ghostMode = activeSession.completed && challengeMode;					
				
				if (challengeMode){
					trackLabelA.setText("G: " + Challenge.formatTime(activeSession.timeA));
					trackLabelB.setText("S: " + Challenge.formatTime(activeSession.timeB));
				    trackLabelC.setText("B: " + Challenge.formatTime(activeSession.timeC));
					
					// Room for 1800 recorded frames, one every five ticks, is made up front for
					// sessions that pick a car.
					if (activeSession.selectedCar > 0){
						lapData = new CarPose[1800];
						for (int i=0; i< lapData.length; i++) lapData[i] = new CarPose();
					}
				}
				
				hasMultipleTracks = false;
				
				challengeMode = challengeMode;									
				// The session's lap count sets the race length.
				totalLaps = activeSession.lapCount;
				
			}else { // single race		
		
				// Outside network races the player's colour and material come from the saved
				// progress; network races keep the values already in carPaint.
				if (!aiEnabled) 
					carPaint.color = raceProgress.currentColor; 
					
				carPaintAlt.color = defaultColor;
				
				if (!aiEnabled) 
					carPaint.material = raceProgress.currentMaterial;
					
				carPaintAlt.material = defaultMaterial;
				
				ghostMode = false;
				
				// Single time challenge. The stored best time for the car class (label A, B or C)
				// chooses the label text, and the saved ghost, if any, provides lapData2.
				if (challengeMode){
											
						lapData = new CarPose[1800];
						for (int i=0; i< lapData.length; i++) 
							lapData[i] = new CarPose();
					
					if("C".equals(playerModel.label)) bestLapTime = currentTrack.bestLapTimeTTC;
					if("B".equals(playerModel.label)) bestLapTime = currentTrack.bestLapTimeTTB;
					if("A".equals(playerModel.label)) bestLapTime = currentTrack.bestLapTimeTTA;
					
					if (bestLapTime > 0)
						trackLabelA.setText(bestText);
					else
						trackLabelA.setText(bestTimeLabel);
					
					try {
						
						// The ghost file name joins the car label and the track's ghostFile. A
						// missing or unreadable file only prints a trace.
						if (bestLap == null) bestLap = (TimeRecord)net.po.enceladus.core.ObjectLoader.loadOrCreate( "n_"+playerModel.label+"_"+currentTrack.ghostFile,"/Android/data/net.po.pequenosvelozes/files/", TimeRecord.class);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					
					
					if (bestLap == null){
					
						bestLap = defaultBestLap;
						
					}else{
					
						String driverName = bestLap.playerName;
						
					}
					
					if (bestLap.lapData != null)lapData2 = bestLap.lapData;
					
					// Here the track's difficulty value is used as the lap count.
					totalLaps = currentTrack.difficulty;
					
				}
				
			}
			
			// The record notes the race type, car and track for the statistics tracker.
			raceResult.timeTrial = challengeMode;
			
			raceResult.carModel = carPaint.modelIndex;
			
			if (carPaint.modelIndex >= 8){
				int modelIndex = carPaint.modelIndex;
			}
			
			raceResult.trackIndex = GameProgress.indexOfTrack(currentTrack);
			
			cupIndex = GameProgress.cupIndexOfTrack(currentTrack);			
			
			
			
			try{
				
															
				// The place icons, the start lights and the two light-panel images are fetched
				// before anything uses them.
				greenLight = net.po.enceladus.core.ObjectLoader.getTexture("green.png");
				carSprite = net.po.enceladus.core.ObjectLoader.getTexture("red.png");
				leftLight = net.po.enceladus.core.ObjectLoader.getTexture(leftLabel);
				rightLight = net.po.enceladus.core.ObjectLoader.getTexture(raceResultLabel);
				firstPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("first.png");
				bestTimer = net.po.enceladus.core.ObjectLoader.getTexture("second.png");
				thirdPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("third.png");
				fourthPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("fourth.png");
				fifthPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("fifth.png");
				sixthPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("sixth.png");
				seventhPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("seventh.png");
				eighthPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("eight.png");
				
				// Any active session overrides challengeMode again, also outside career mode.
				if (activeSession != null){
				
					challengeMode = activeSession.mode == Challenge.STATE_OPEN;	
					
				}
				
				// The results panel image differs between time challenges and races.
				String endImageFile = resultText;
				
				if (challengeMode){
					
					endImageFile = finishText;					
					
				}
				
				gridCell8.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell11.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell6.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell4.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell7.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell5.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell9.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell10.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
								
			
				// Each control texture is fetched twice, once for player one's button and once for
				// player two's copy.
				hudButtonA.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("leftbt.png");
				hudButtonF.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("leftbt.png");
				hudButtonB.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("rightbt.png");
				hudButtonG.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("rightbt.png");
				boostPad.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("turbo.png");
				boostTwoPad.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("turbo.png");
				altHandbrakeButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(handbrakeImageName);
				hudButtonJ.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(handbrakeImageName);
				gearButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(gearImageName);
				hudButtonH.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(gearImageName);
				centerButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("wheel.png");
				clutchButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("boost.jpg");
				hudButtonK.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("boost.jpg");
				
				
				// Null when the track names no environment map; applyMetalMaterial then gets null.
				envMetalTexture = (currentTrack.envMetal != null)? net.po.enceladus.core.ObjectLoader.getTexture(currentTrack.envMetal) : null;
				
				
				controlsAlphaButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("camera.png");
				
				
				// brakeSound is a copy of the engine loop. updateEngineSounds drives it from the
				// opponents' averaged distance and speed.
				engineSound = net.po.enceladus.core.ObjectLoader.loadSound("engine.ogg");
				brakeSound = engineSound.copy();
				engineSound.priority = 100;
				brakeSound.priority = 100;
				hornSound = net.po.enceladus.core.ObjectLoader.loadSound("horn.ogg");
				
				
				bumpSounds[0] = net.po.enceladus.core.ObjectLoader.loadSound("bump.ogg");				
				groundSounds[0] = net.po.enceladus.core.ObjectLoader.loadSound("ground.ogg");
				skidSounds[0] = net.po.enceladus.core.ObjectLoader.loadSound("skid1.ogg");
				
				
				// Only slot 0 of each sound array is loaded. The other slots hold copies of it,
				// and the loop runs to skidSounds.length, so all three arrays must be at least
				// that long.
				for (int j =1; j< skidSounds.length; j++){											
					skidSounds[j] = skidSounds[0].copy();
					groundSounds[j] = groundSounds[0].copy();
					bumpSounds[j] = bumpSounds[0].copy();
				}				
					
				
				// Track model. forceUpright is set before loading, the layer map in textureCache
				// is passed in so meshes reach the layers, and the scale is 1.7. The returned
				// object replaces the placeholder.
				carModels2[0] = new SceneObject(0,0,0);
				carModels2[0].forceUpright = true;
				carModels2[0] = net.po.enceladus.core.ObjectLoader.loadObject(carModels2[0],currentTrack.jetFile, null, textureCache, null, null, 1.7f, null);
				
				// With a ghost to replay, every opponent slot uses the ghost's car model, and car
				// 1 takes the ghost's material.
				if (challengeMode && bestLap.lapData != null){
					
					opponentMaterials[1] = bestLap.material;
					
					carModels[0] = GameProgress.allCars[ bestLap.carModel ];
					carModels[1] = GameProgress.allCars[ bestLap.carModel ];
					carModels[2] = GameProgress.allCars[ bestLap.carModel ];
					carModels[3] = GameProgress.allCars[ bestLap.carModel ];
					carModels[4] = GameProgress.allCars[ bestLap.carModel ];
					carModels[5] = GameProgress.allCars[ bestLap.carModel ];
					carModels[6] = GameProgress.allCars[ bestLap.carModel ];
					
				}else if (carModels[0] == null){
					
					carModels[0] = GameProgress.allCars[ 0 ];
				}
				
				// Any slot still empty falls back to the first car, so the loops below never meet
				// a null model.
				if (carModels[1] == null)
					carModels[1] = GameProgress.allCars[ 0 ];
				
				if (carModels[2] == null){
					
					carModels[2] = GameProgress.allCars[ 0 ];
				}
				
				if (carModels[3] == null)
					carModels[3] = GameProgress.allCars[ 0 ];
				
				if (carModels[4] == null){
					
					carModels[4] = GameProgress.allCars[ 0 ];
				}
				
				if (carModels[5] == null)
					carModels[5] = GameProgress.allCars[ 0 ];
				
				
				if (carModels[6] == null){
					
					carModels[6] = GameProgress.allCars[ 0 ];
				}

				
				// One shadow quad per car: slot 0 uses the player model's shadow image, and slot i
				// uses the image of carModels[i - 1].
				for (int rb=0; rb < hudSprites.length; rb++){
					
					if (rb ==0){
						hudSprites[rb] = new Quad(null, 0, 0, 0, (byte)0);	
						hudSprites[rb].texture = net.po.enceladus.core.ObjectLoader.getTexture(playerModel.shadowImage);
					
					}else{
					
						hudSprites[rb] = new Quad(null, 0, 0, 0, (byte)0);	
						hudSprites[rb].texture = net.po.enceladus.core.ObjectLoader.getTexture(carModels[rb-1].shadowImage);
					
					}
					
				}
				
				// Photo skin choice. A high-nibble code of 0, or a code not below the number of
				// photos, means no photos. Otherwise photos[0] is loaded as the base and
				// photos[code] as the skin, so with three photos a material of 0x23 loads
				// photos[0] and photos[2].
				int photoCodeA = net.po.pequenosvelozestwo.achievements.CarSetup.highNibble(carPaint.material);
				
				int allocationLimit = (playerModel.photos == null? 1 : playerModel.photos.length);
				
				if (photoCodeA >= allocationLimit) photoCodeA = 0;
				
				String carTextureFile = null;
				String skinTextureFile = null;
				
				if (photoCodeA > 0 && photoCodeA < allocationLimit){
					carTextureFile = playerModel.photos[0];
					skinTextureFile = playerModel.photos[photoCodeA];
				}
				
				
				
				// Player car, loaded at scale 0.25. The new Racer is passed in and the returned
				// object replaces it.
				cars[0] = new Racer(0,0,0);
				cars[0].setLabel("car0");
				cars[0] = (Racer)net.po.enceladus.core.ObjectLoader.loadObject(
									cars[0], 
									playerModel.modelFile, 
									carTextureFile, 
									skinTextureFile, 
			  						null, null, null, 0.25f, null);
				
			
				
				
				// In split screen, car 1 is the second player's car, built from opponentModel and
				// carPaintAlt.
				if (frameDivisor ==2){
					
					int photoCodeB = net.po.pequenosvelozestwo.achievements.CarSetup.highNibble(carPaintAlt.material);
					
					int allocationLimitB = (opponentModel.photos == null? 1 : opponentModel.photos.length);
					
					String photoMetal = null;
					String photoSkinB = null;
					
					if (photoCodeB > 0 && photoCodeB < allocationLimitB){
						photoMetal = opponentModel.photos[0];
						photoSkinB = opponentModel.photos[photoCodeB];	
					}
					
					cars[1] = new Racer(0,0,0);
					cars[1].setLabel("car1");
					cars[1] = (Racer)net.po.enceladus.core.ObjectLoader.loadObject(cars[1], opponentModel.modelFile, photoMetal, photoSkinB, null, null, null, 0.25f, null);
				
				}else{
					
					// Otherwise car 1 is the first opponent, built from carModels[0] and
					// opponentMaterials[1].
					String photoMetalA = null;
					String photoSkinA = null;
					int ia = (opponentMaterials[1] >>> 4);
					if (ia >= carModels[0].photos.length) ia = 0;
					if (carModels[0].photos.length > 0 && ia > 0){
						photoMetalA = carModels[0].photos[0];
						photoSkinA = carModels[0].photos[ia];	
					}
					
					
					cars[1] = new Racer(0,0,0);
					cars[1].setLabel("car1");
					cars[1] = (Racer)net.po.enceladus.core.ObjectLoader.loadObject(cars[1], carModels[0].modelFile, photoMetalA, photoSkinA, null, null, null, 0.25f, null);
				
				}
				

				// Cars 2 to 7 follow the same rule with carModels[i - 1] and opponentMaterials[i].
				for (int i = 2; i < 8; i++){				
	
					String photoMetalB = null;
					String photoSkinB = null;
					int ib = opponentMaterials[i] >>> 4;
					int ic = i-1;
					if (ib >= carModels[ic].photos.length) ib = 0;
					if (carModels[ic].photos.length > 0 && ib > 0){
						photoMetalB = carModels[ic].photos[0];
						photoSkinB = carModels[ic].photos[ib];	
					}
					
					cars[i] = new Racer(0,0,0);
					cars[i].setLabel("car"+i);
					cars[i] = (Racer)net.po.enceladus.core.ObjectLoader.loadObject(cars[i], carModels[ic].modelFile, photoMetalB, photoSkinB, null, null, null, 0.25f, null);
				}
				
				// With excludedSlots {2, 5} in a single race, the loop below skips 2 and yields 0,
				// 1, 3, 4, 5, 6, 7; the second entry only counts in split screen. In split screen
				// slot 0 gets excludedSlots[1] first, and the loop starts at 1.
				int e = 0;
				int f = 0;
				
				
				if (frameDivisor == 2){
					
					slotAssignments[0] = excludedSlots[1];
					f=1;
					
				}
				
				
				// Hands out the remaining grid slots, skipping the excluded ones.
				for (int r = f; r < 7; r++){					
					
					if (e == excludedSlots[0]) e++;
					
					if ((frameDivisor == 2 && e == excludedSlots[1])) e++;
					
					slotAssignments[r] = e;
					e++;
					
				}
				
				
				// Every skybox face gets the track's sky texture.
				Model[] airshipFaces = sceneCameras.getFaces();
				
				for (Model airshipModel: airshipFaces ){					
					airshipModel.getState().setTexture(net.po.enceladus.core.ObjectLoader.getTexture(currentTrack.sky));
				}
				
				
				String envFile = null;
				
				// Reflections use the track's env image, or its sky when there is none.
				if (currentTrack.env != null){
					envFile = currentTrack.env;
				}else{
					envFile = currentTrack.sky;
				}
				
				leftCamera.cameraTarget = net.po.enceladus.core.ObjectLoader.getTexture(envFile);
				mapCamera.cameraTarget = net.po.enceladus.core.ObjectLoader.getTexture(envFile);
				
				// A light_pt_001 part in the track sets the light position from its centre;
				// otherwise the default position is used.
				MeshPart lightSpot = carModels2[0].findPart("light_pt_001");
				
				if (lightSpot != null)
					setCameraVectors(new float[]{lightSpot.halfWidth,lightSpot.halfHeight,lightSpot.halfDepth}, skyboxUvs, tempVertices);
				else
					setCameraVectors(skyboxVertices, skyboxUvs, tempVertices);
			
			} catch(Exception exc) {
				
				// Any load failure is printed and rethrown as EngineRuntimeException, so the scene
				// does not run half-built.
				exc.printStackTrace();
				
				throw new EngineRuntimeException(exc);
				
			}
			
				
			frameShapeB.setGeometry(frameCoordsA, frameCoordsB,frameCoordsC,frameCoordsD);
			frameShapeA.setGeometry(frameCoordsA, frameCoordsB,frameCoordsC,frameCoordsD);
			
			// carList holds all eight cars so the cup standings can sort them.
			carList = new ArrayList();
			
			carList.add(cars[0]);
			carList.add(cars[1]);
			
			carList.add(cars[2]);
			carList.add(cars[3]);
			carList.add(cars[4]);
			carList.add(cars[5]);
			carList.add(cars[6]);
			carList.add(cars[7]);
			
			// Each layer's handlers map to lists of meshes, and the loops below flatten them into
			// one list per layer. Ground meshes are ordered with ReverseNameComparator.
			HashMap ht = trackLayer.getHandlers();
			Iterator it = ht.values().iterator();
			ArrayList tres =  new ArrayList();
			
			while (it.hasNext()){ 
				ArrayList bp = (ArrayList)it.next();
				Iterator itb = bp.iterator();
				
				while (itb.hasNext()){
					TriangleMesh object = (TriangleMesh)itb.next();
					tres.add(object);
				}
			}
			
			Collections.sort(tres, new ReverseNameComparator(this));
			startZones = (TriangleMesh[])tres.toArray(new TriangleMesh[0]);
			
			HashMap ht2 = shadowLayer.getHandlers();
			Iterator it2 = ht2.values().iterator();
			ArrayList tres2 =  new ArrayList();
			
			while (it2.hasNext()){ 
				ArrayList bp = (ArrayList)it2.next();
				Iterator itb = bp.iterator();
				
				while (itb.hasNext()){
					TriangleMesh object = (TriangleMesh)itb.next();
					tres2.add(object);
				}
			}
			
			obstacleZones = (TriangleMesh[])tres2.toArray(new TriangleMesh[0]);
			
			HashMap ht3 = turboLayer.getHandlers();
			Iterator it3 = ht3.values().iterator();
			ArrayList tres3 =  new ArrayList();
			
			while (it3.hasNext()){ 
				ArrayList bp = (ArrayList)it3.next();
				Iterator itb = bp.iterator();
				
				while (itb.hasNext()){
					TriangleMesh object = (TriangleMesh)itb.next();
					tres3.add(object);
					// Turbo pad meshes whose material has an owner state get shader programG and
					// two frame durations.
					final SpriteState os = object.getMaterial().getOwner();
					if (os != null){
						os.setModel(net.po.enceladus.core.shaders.ShaderManager.programG);
						os.frameDurations = new float[]{ 0f , 0.001f };
					}
				}
			}
			
			finishZones = (TriangleMesh[])tres3.toArray(new TriangleMesh[0]);
			
			HashMap hashMapXt = wallLayer.getHandlers();
			Iterator iterXt = hashMapXt.values().iterator();
			ArrayList arrayListXt =  new ArrayList();
			
			while (iterXt.hasNext()){ 
				
				ArrayList arrayListY = (ArrayList)iterXt.next();
				Iterator iteratorY = arrayListY.iterator();
				
				while (iteratorY.hasNext()){
					TriangleMesh object = (TriangleMesh)iteratorY.next();
					arrayListXt.add(object);
				}
			}
			
			
			// Switch walls are tagged with TriangleMesh.nextId and take their numeric name as id,
			// so their names must parse as integers. The wall test applies one only to a car whose
			// currentCheckpoint equals that id.
			HashMap arrayListxY = switchWallLayer.getHandlers();
			Iterator iterxY = arrayListxY.values().iterator();
			ArrayList listwY =  new ArrayList();
			
			while (iterxY.hasNext()){ 
				ArrayList arrayListY = (ArrayList)iterxY.next();
				Iterator iteratorx = arrayListY.iterator();
				
				while (iteratorx.hasNext()){
					TriangleMesh objects = (TriangleMesh)iteratorx.next();
					objects.index = TriangleMesh.nextId;
					objects.id = Integer.parseInt(objects.name);
					listwY.add(objects);
					carBodyList.add(objects);
				}
			}
			
			
			HashMap hashFinter = vWallLayer.getHandlers();
			Iterator iteratorP = hashFinter.values().iterator();
			ArrayList bgooname =  new ArrayList();
			
			while (iteratorP.hasNext()){ 
				ArrayList arrayListX = (ArrayList)iteratorP.next();
				Iterator arrIt = arrayListX.iterator();
				while (arrIt.hasNext()){
					TriangleMesh object = (TriangleMesh)arrIt.next();
					bgooname.add(object);
				}
			}
			
			// boostZones joins the v-walls, walls and switch walls into one array of wall meshes.
			bgooname.addAll(arrayListXt);
			bgooname.addAll(listwY);
			boostZones = (TriangleMesh[])bgooname.toArray(new TriangleMesh[0]);
			
			HashMap minTextured = spawnLayer.getHandlers();
			Iterator itmTextured = minTextured.values().iterator();
			ArrayList mTextured = new ArrayList();
			
			while (itmTextured.hasNext()){
				ArrayList arrayList = (ArrayList)itmTextured.next();
				Iterator itc = arrayList.iterator();
		
				while (itc.hasNext()){	
	
					TriangleMesh mesh = (TriangleMesh)itc.next();
					mTextured.add(mesh);
					
				}
			}
			
			// Spawn meshes sorted in their natural order give the grid order in which release
			// places the cars.
			Collections.sort(mTextured);
			physicsBodies = (TriangleMesh[])mTextured.toArray(new TriangleMesh[0]);
			
			HashMap checkpoints = sectorLayer.getHandlers();
			Iterator itp = checkpoints.values().iterator();
			ArrayList bgloname =  new ArrayList();
			
			while (itp.hasNext()){ 
				ArrayList arrayListC = (ArrayList)itp.next();
				Iterator arrIt = arrayListC.iterator();
				while (arrIt.hasNext()){
					TriangleMesh object = (TriangleMesh)arrIt.next();
					bgloname.add(object);
				}
			}
			
			// Sectors sorted in natural order give the checkpoint order; carCount then holds the
			// number of sectors.
			Collections.sort(bgloname);
			checkpointZones = (TriangleMesh[])bgloname.toArray(new TriangleMesh[0]);
			
			carCount = checkpointZones.length;
			
			HashMap checkpointBoxes = waypointLayer.getHandlers();
			Iterator itb = checkpointBoxes.values().iterator();
			ArrayList bgloname3 =  new ArrayList();
			
			while (itb.hasNext()){ 
				ArrayList arrayListCb = (ArrayList)itb.next();
				Iterator arrIt = arrayListCb.iterator();
				while (arrIt.hasNext()){
					TriangleMesh object = (TriangleMesh)arrIt.next();
					bgloname3.add(object);
				}
			}

			// The sorted waypoints are handed to every car through setTrack.
			Collections.sort(bgloname3);
			skyMeshes = (TriangleMesh[])bgloname3.toArray(new TriangleMesh[0]);
			
			HashMap idBoxHt = cameraLayer.getHandlers();
			Iterator idBoxIt = idBoxHt.values().iterator();
			ArrayList bgloname2 =  new ArrayList();
			
			while (idBoxIt.hasNext()){ 
				ArrayList arrayListCc = (ArrayList)idBoxIt.next();
				Iterator arrItc = arrayListCc.iterator();
				while (arrItc.hasNext()){
					TriangleMesh object = (TriangleMesh)arrItc.next();
					final String subStr = object.getName();
					// A name containing sta marks a fixed track camera (flags 1) and dyn marks one
					// that rides with the car (flags 0); updateOpponents reads the flag.
					if (subStr != null && subStr.contains("sta")) object.flags = 1;
					else if (subStr != null && subStr.contains("dyn")) object.flags = 0;
					bgloname2.add(object);
				}
			}
			
			Collections.sort(bgloname2);
			staticMeshesC = (TriangleMesh[])bgloname2.toArray(new TriangleMesh[0]);
			
			String[] staticGroups = new String[]{ "track", "grass", "shdrcv", "ground", "wall", "externalTrack"  };		
		
			// High detail only: the track and each car get their nearest parts from the block
			// meshes, and the track's are filtered by the listed group names.
			if (raceProgress.detail >= 3){
								
				carModels2[0].updateNearestPart(obstacleZones, staticGroups);
				
				for (int i=0; i < cars.length; i++){
						
												
					if (cars[i] != null){
						
						cars[i].updateNearestPart(obstacleZones, null);
						
					}
						
					
				}
				
			}
			
				
			// Network race: the local car is the one at connectionCount, and as many leading cars
			// as there are named players are locked.
			if (aiEnabled && controller != null){
				hasSaveLoaded = controller.connected;
				cars[controller.connectionCount].playerControlled = true;	
				playerIndex = controller.connectionCount;
				int controllerCount = 0;
				for (int i = 0; i < controller.connections.length; i++){
					if (opponentNames[i] !=null && opponentNames[i].length() > 0)						
						controllerCount++;
				}
				for (int i = 0; i < controllerCount; i++){					
					cars[i].locked = true;					
				}
			}else{			
				
				// Local race: player one is car 0 and, in split screen, player two is car 1; the
				// intro leaves every car uncontrolled.
				playerIndex = 0; opponentIndex = 1;
				hasSaveLoaded = false;
				cars[0].playerControlled = !introMode;
				if (frameDivisor == 2)
					cars[1].playerControlled = !introMode;
				else
			    	cars[1].playerControlled = false;
			    
			}
			
			// Driver name: the career name, else the saved name, else Player.
			if (career != null)
				cars[playerIndex].driverName = career.careerName;
			else if (raceProgress.playerName == null || raceProgress.playerName.length() <= 0 )
				cars[playerIndex].driverName = "Player"; 
			else
				cars[playerIndex].driverName = raceProgress.playerName;
					 	

			cars[playerIndex].autoGearShift = raceProgress.steeringAssist;
			
			// Opponent strength. Difficulties 0, 1 and 2 give a step of 0.05, 0.03 or 0.015 and a
			// start of 0.91, 0.95 or 0.98, and each car gets startTotal - i * adjust. On
			// difficulty 1, car 3 gets 0.95 - 0.09 = 0.86. Career sessions supply their own values
			// when they are positive.
			float adjust = (raceProgress.dificulty == 0)?0.05f:( (raceProgress.dificulty == 1)?0.03f:0.015f );
			float startTotal = (raceProgress.dificulty == 0)?0.91f:( (raceProgress.dificulty == 1)?0.95f:0.98f );
			if (careerMode){
				adjust = activeSession.minCompletion > 0.0f ? activeSession.minCompletion :  0.05f;
				startTotal = (activeSession.difficulty > 0.0f ? activeSession.difficulty :  0.91f);
			}
			// Level passed to the tuning calls: the session's laps in career, otherwise the saved
			// difficulty. The intro then sets 0, non-career challenges 2 and network races 1, and
			// later rules override earlier ones.
			int activeDifficulty = careerMode? activeSession.laps : raceProgress.dificulty;
			
			if (introMode){
				adjust = 0f;
				activeDifficulty = 0;
				startTotal = 1.0f;
			}
			
			if (!careerMode && challengeMode) activeDifficulty = 2;
			
			if (aiEnabled) activeDifficulty = 1;		
			
			// The track object goes into both renderers before the cars.
			leftCamera.addObject(carModels2[0]);
			mapCamera.addObject(carModels2[0]);
						
			int rpi = -1;
			
			// Per-car setup: id, waypoints and both renderers, then the wheel, light and exhaust
			// groups with shaders picked by GL version and detail, then tuning, paint, label and
			// wheel offsets.
			for (int i=0; i < cars.length; i++){
					
				cars[i].carId = i;
				cars[i].setTrack(skyMeshes);
					
				leftCamera.addObject(cars[i]);
				mapCamera.addObject(cars[i]);
					
				cars[i].rotate(0.0F, 0.0F, 0.0F);
				
				hudSprites[i].getVertexBuffer();
				
				rightFrontWheel = cars[i].filterByPrefix("RFWheel");
				rightFrontWheel.setEnabled(true);
				rightFrontWheel.updateBounds(false);
				rightFrontWheel.setDead();
				rightFrontWheel.setDrawn(true);
				
				leftFrontWheel = cars[i].filterByPrefix("LFWheel");
				leftFrontWheel.setEnabled(true);
				leftFrontWheel.updateBounds(false);
				leftFrontWheel.setDead();
				leftFrontWheel.setDrawn(true);
	
				leftRearWheel = cars[i].filterByPrefix("LBWheel");
				leftRearWheel.setEnabled(true);
				leftRearWheel.updateBounds(false);
				
				
				rightRearWheel = cars[i].filterByPrefix("RBWheel");
				rightRearWheel.setEnabled(true);
				rightRearWheel.updateBounds(false);
				
				lightOnGroup = cars[i].filterByPrefix("light_on");
				lightOnGroup.setEnabled(true);
				lightOnGroup.updateBounds(false);
				
				lightOffGroup = cars[i].filterByPrefix("light_off");
				lightOffGroup.setEnabled(true);
				lightOffGroup.updateBounds(false);

				
				
				lightOnGroup.setModel(net.po.enceladus.core.shaders.ShaderManager.lightProgram);
								
				// Unlit light meshes use the metal shaders: high only on GL above 2 with detail
				// above 2 when that shader exists, medium on other GL above 2, low otherwise.
				if (GameSettings.glVersion > 2 && net.po.enceladus.core.shaders.ShaderManager.metalHigh != null && raceProgress.detail > 2)
					lightOffGroup.setModel(net.po.enceladus.core.shaders.ShaderManager.metalHigh);
				else if (GameSettings.glVersion > 2)
					lightOffGroup.setModel(net.po.enceladus.core.shaders.ShaderManager.metalMedium);					
				else					
					lightOffGroup.setModel(net.po.enceladus.core.shaders.ShaderManager.metalLow);

			
				
				// Every part outside the others group and the four wheel prefixes forms the engine
				// effect group, reset and not drawn; the others group, when present, is treated
				// the same way.
				wheelGroup = cars[i].excludePrefixes(new String[]{ 	"others", 
																	 		"LFWheel", 
																     		"LBWheel", 
																      		"RFWheel",
																      		"RBWheel"
																	
																      	}
														);
				wheelGroup.setEnabled(true);
				wheelGroup.resetStates();
				wheelGroup.setDrawn(false);
				
				othersGroup = cars[i].filterByPrefix("others");
				if (othersGroup != null){
					othersGroup.setEnabled(true);
					othersGroup.resetStates();
					othersGroup.setDrawn(false);
				}
				
				// Protector parts are optional. When present they get a metal texture and shader
				// and become the car's exhaust groups.
				rightFrontProtector = cars[i].filterByPrefix("RFProt");
				if (rightFrontProtector != null){
					rightFrontProtector.setEnabled(true);
					rightFrontProtector.updateBounds(false);
					rightFrontProtector.setDead();
					rightFrontProtector.setDrawn(true);
					
					final Model protModel = cars[i].findFace("RFProt");
					
					if (protModel != null){
						
						final SpriteState protS = protModel.getState();
						protS.setTexture(net.po.enceladus.core.ObjectLoader.getTexture("rprot_metal"));
						
						if ( GameSettings.glVersion > 3 && GameSettings.glVersion > 2)
							protS.setModel(net.po.enceladus.core.shaders.ShaderManager.metalHigh);
						else if (GameSettings.glVersion > 2)
							protS.setModel(net.po.enceladus.core.shaders.ShaderManager.metalMedium);					
						else					
							protS.setModel(net.po.enceladus.core.shaders.ShaderManager.metalLow);
						
						protS.frameDurations = new float[3];						
					}				
					
				}
				
				leftFrontProtector = cars[i].filterByPrefix("LFProt");
				if (leftFrontProtector != null){
					leftFrontProtector.setEnabled(true);
					leftFrontProtector.updateBounds(false);
					leftFrontProtector.setDead();
					leftFrontProtector.setDrawn(true);
					
					final Model protModel = cars[i].findFace("LFProt");
					
					if (protModel != null){
						
						final SpriteState protS = protModel.getState();
						protS.setTexture(net.po.enceladus.core.ObjectLoader.getTexture("lprot_metal"));
						
						if ( GameSettings.glVersion > 3 && GameSettings.glVersion > 2)
							protS.setModel(net.po.enceladus.core.shaders.ShaderManager.metalHigh);
						else if (GameSettings.glVersion > 2)
							protS.setModel(net.po.enceladus.core.shaders.ShaderManager.metalMedium);					
						else					
							protS.setModel(net.po.enceladus.core.shaders.ShaderManager.metalLow);
						
						protS.frameDurations = new float[3];							
					}				
					
				}

				
				
				
				cars[i].setLeftExhaust(rightFrontProtector);
				cars[i].setRightExhaust(leftFrontProtector);
				
				cars[i].setEngineFx(wheelGroup);
				
				cars[i].setEngineFxSecondary(othersGroup);

				cars[i].setFrontLeftWheel(rightFrontWheel);
				cars[i].setFrontRightWheel(leftFrontWheel);
					
				cars[i].setRearLeftWheel(leftRearWheel);
				cars[i].setRearRightWheel(rightRearWheel);
					
				cars[i].setRightSkid(lightOffGroup);
				cars[i].setLeftSkid(lightOnGroup);
					
				final SpriteState too = cars[i].findFace("RFWheel").getState();
				final SpriteState tof = cars[i].findFace("LFWheel").getState();
				final SpriteState ooo = cars[i].findFace("RBWheel").getState();
				final SpriteState ofo = cars[i].findFace("LBWheel").getState();
				
				
				// Wheel shaders are set only when the wheel faces do not already carry one of the
				// two wheel programs.
				if (too.getModel() != net.po.enceladus.core.shaders.ShaderManager.wheelDetailed && too.getModel() != net.po.enceladus.core.shaders.ShaderManager.wheelSimple){
					
					if (GameSettings.glVersion > 2 && net.po.enceladus.core.shaders.ShaderManager.wheelDetailed != null && raceProgress.detail > 2){
						too.setModel(net.po.enceladus.core.shaders.ShaderManager.wheelDetailed);
						tof.setModel(net.po.enceladus.core.shaders.ShaderManager.wheelDetailed);
						ooo.setModel(net.po.enceladus.core.shaders.ShaderManager.wheelDetailed);
						ofo.setModel(net.po.enceladus.core.shaders.ShaderManager.wheelDetailed);					
					}else{
						too.setModel(net.po.enceladus.core.shaders.ShaderManager.wheelSimple);
						tof.setModel(net.po.enceladus.core.shaders.ShaderManager.wheelSimple);
						ooo.setModel(net.po.enceladus.core.shaders.ShaderManager.wheelSimple);
						ofo.setModel(net.po.enceladus.core.shaders.ShaderManager.wheelSimple);					
					}
					
					
				}
				
				
				// Opponents are every car but the player in single screen, and every car but both
				// players in split screen. rpi counts them from 0, so with playerIndex 0, car 1
				// uses index 0 and car 7 uses index 6 for rewards, presets and models.
				if (((i != playerIndex && frameDivisor ==1) || (frameDivisor ==2 && i != opponentIndex && i != playerIndex))){
					
					
					
					rpi++;
					
					if (activeSession != null){
						
						cars[i].driverName = activeSession.rewardCars[rpi].name;
						
						carModels[rpi].applyTuningWithOffsets(cars[i], activeSession.rewardCars[rpi], null, activeDifficulty, (startTotal - i*adjust ), 1.0f, 1.0f, adjust);
						
						cars[i].setColor(activeSession.rewardCars[rpi].color);						
						cars[i].applyMetalMaterial( activeSession.rewardCars[rpi].material & 15, envMetalTexture);
					}else{
					
						cars[i].driverName = CarSetup.presetThree(rpi).name;
						
						carModels[rpi].applyTuningWithOffsets(cars[i], carSetups[rpi], null, activeDifficulty, (startTotal - i*adjust ), 1.0f, 1.0f, adjust);
						
						// Opponents in a ghost race share the ghost's colour and finish.
						if (challengeMode && bestLap.lapData != null && bestLap.color != null){
							cars[i].setColor(bestLap.color);						
							cars[i].applyMetalMaterial( bestLap.material & 15, envMetalTexture);
						}else{
							cars[i].setColor(avatars[i]);
							cars[i].applyMetalMaterial( opponentMaterials[i] & 15, envMetalTexture);
						}
					}
						

					
				} else if (i == playerIndex){
					
					
						// The player's car gets its tuning from carPaint and the career, and split
						// screen's second car gets its tuning from carPaintAlt.
						playerModel.applyTuning(cars[i], carPaint, career, activeDifficulty);
						cars[i].setColor(carPaint.color);
						cars[i].applyMetalMaterial( carPaint.material & 15, envMetalTexture);
						
				} else{
					
						opponentModel.applyTuning(cars[i], carPaintAlt, career, activeDifficulty);
						cars[i].setColor(carPaintAlt.color);
						cars[i].applyMetalMaterial( carPaintAlt.material & 15, envMetalTexture);
					
				}
				
				
					
				// In network races, named connection slots label their car with the player's name.
				if (aiEnabled && controller != null ){
					
					
					if (i < controller.connections.length){
						if (opponentNames[i] != null && opponentNames[i].length() >0){
							carLabels[i].setText(opponentNames[i]);
							cars[i].driverName = opponentNames[i];
						}else{
							carLabels[i].setText(cars[i].driverName);
						}
						
					}
					
					
				} else {
					
					carLabels[i].setText(cars[i].driverName);
					
				}
					
				// Sizes derived from the bounding box. lateralGrip is half the width; offsets A/B
				// and D/E are the box centre in x and y, and C and F sit at a quarter and three
				// quarters of the length. For minZ -2 and maxZ 2, C is -1 and F is 1.
				float minX = cars[i].minX;
				float maxX = cars[i].maxX; 
				float minZ = cars[i].minZ; 
				float maxZ = cars[i].maxZ;
				float minY = cars[i].minY;
				float maxY = cars[i].maxY;
				
				float rx = cars[i].radius;
				
									
				cars[i].lateralGrip = 0.5f*(maxX - minX);
				cars[i].wheelOffsetA = minX + 0.5f*(maxX - minX);
				cars[i].wheelOffsetB = minY + 0.5f*(maxY - minY);
				cars[i].wheelOffsetC = minZ + 0.25f*(maxZ - minZ);
				cars[i].wheelOffsetD = minX + 0.5f*(maxX - minX);
				cars[i].wheelOffsetE = minY + 0.5f*(maxY - minY);
				cars[i].wheelOffsetF = minZ + 0.75f*(maxZ - minZ);
	
			}
	
			
			leftCamera.addObject(sceneCameras);
			mapCamera.addObject(sceneCameras);
			
			// The saved camera choice resets to 0 when it is not below cameraCount.
			cameraIndex = raceProgress.camera;			
			if (cameraIndex >= cameraCount) 
				cameraIndex = 0;
			
			cameraIndexAlt = raceProgress.camera;
			if (cameraIndexAlt >= cameraCount) 
				cameraIndexAlt = 0;				
			
			// Each switch wall gets a drawn copy per renderer, and the original surface is hidden.
			for (TriangleMesh t: carBodyList){
					
				final SceneObject cobj = new SceneObject(0,0,0);
				cobj.setParts(new MeshPart[]{ t.getMaterial().copyPart() });
				cobj.setFaces(new Model[]{ t.getSurface().copy() }); 
				
				final SceneObject cobjb = new SceneObject(0,0,0);
				cobjb.setParts(new MeshPart[]{ t.getMaterial().copyPart() });
				cobjb.setFaces(new Model[]{ t.getSurface().copy() }); 
				
				
				t.getSurface().visible = false;
				leftCamera.addObject(cobj);
				mapCamera.addObject(cobjb);
			}

			// Places the cameras and the sound listener once, before the first tick.
			updateOpponents();
			
			// Shadow quads go into both views for car 0, for car 1 except in career challenges,
			// for cars 2 and 3 outside challenges, and for cars 4 to 7 only outside network races
			// as well. Labels follow a similar pattern, and the player's own label is off.
			if (raceProgress.detail > 0){
				leftCamera.addObject(hudSprites[0]);
				mapCamera.addObject(hudSprites[0]);
				carLabels[0].dirty = true;
				carVisible[0] = true;
				
				if (challengeMode && careerMode){
					
					if (challengeMode && bestLap!= null){
						carLabels[1].dirty = true;
						carVisible[1] = true;
					}else{
						carLabels[1].dirty = false;
						carVisible[1] = false;
					}
				}else{
					
					leftCamera.addObject(hudSprites[1]);
					mapCamera.addObject(hudSprites[1]);
					carLabels[1].dirty = true;					
					carVisible[1] = true;
							
				}

				if (!challengeMode){
				
					leftCamera.addObject(hudSprites[2]);
					mapCamera.addObject(hudSprites[2]);
					carLabels[2].dirty = true;
					carVisible[2] = true;
					
					leftCamera.addObject(hudSprites[3]);
					mapCamera.addObject(hudSprites[3]);
					carLabels[3].dirty = true;
					carVisible[3] = true;
					
					
					if (!aiEnabled){
					
						leftCamera.addObject(hudSprites[4]);
						mapCamera.addObject(hudSprites[4]);
						
						leftCamera.addObject(hudSprites[5]);
						mapCamera.addObject(hudSprites[5]);
						
						leftCamera.addObject(hudSprites[6]);
						mapCamera.addObject(hudSprites[6]);
						
						leftCamera.addObject(hudSprites[7]);
						mapCamera.addObject(hudSprites[7]);
						
						
						carLabels[4].dirty = true;
						carVisible[4] = true;
						carLabels[5].dirty = true;
						carVisible[5] = true;
						carLabels[6].dirty = true;
						carVisible[6] = true;
						carLabels[7].dirty = true;
						carVisible[7] = true;
						
						
					}else{
						carLabels[4].dirty = false;
						carVisible[4] = false;
						carLabels[5].dirty = false;
						carVisible[5] = false;
						carLabels[6].dirty = false;
						carVisible[6] = false;
						carLabels[7].dirty = false;
						carVisible[7] = false;
					}

				}else{
					carLabels[2].dirty = false;
					carVisible[2] = false;
					carLabels[3].dirty = false;
					carVisible[3] = false;
					carLabels[4].dirty = false;
					carVisible[4] = false;
					carLabels[5].dirty = false;
					carVisible[5] = false;
					carLabels[6].dirty = false;
					carVisible[6] = false;
					carLabels[7].dirty = false;
					carVisible[7] = false;
				}
				
				
				carLabels[playerIndex].dirty = false;
				carVisible[playerIndex] = false;
			}
			
			// Outside network races every name label is turned off again, so labels only show in
			// network races.
			if (!aiEnabled){
				carLabels[0].dirty = false;
				carLabels[1].dirty = false;
				carLabels[2].dirty = false;
				carLabels[3].dirty = false;
				carLabels[4].dirty = false;
				carLabels[5].dirty = false;
				carLabels[6].dirty = false;
				carLabels[7].dirty = false;
				carVisible[0] = false;
				carVisible[1] = false;
				carVisible[2] = false;
				carVisible[3] = false;
				carVisible[4] = false;
				carVisible[5] = false;
				carVisible[6] = false;
				carVisible[7] = false;
				
			}
		
			
			// Each HUD grid cell gets its band of the panel texture.
			gridCell9.uploadVertices(gridValuesE);
			gridCell10.uploadVertices(gridValuesE);
			
			
			gridCell4.uploadVertices(gridValuesA);
			gridCell5.uploadVertices(gridValuesA);			

			gridCell8.uploadVertices(gridValuesC);
			gridCell11.uploadVertices(gridValuesD);
	
			
			gridCell6.uploadVertices(gridValuesB);
			gridCell7.uploadVertices(gridValuesB);
			
			
			
			leftCamera.addObject(particleEmitter);
			mapCamera.addObject(particleEmitter);
		
			
			invalidateContext();
			
			dispose();
		}
	



    private static final String okDialogText;
    private ChoiceDialog miniMapPanel;
    private TextShape miniMapOkButton;


    private static final String startText;


    private TextShape leftYesButton;
    private TextShape leftNoButton;
    private ChoiceDialog raceEndDialog;
    private TextShape raceEndYesButton;
    private TextShape raceEndNoButton;


    private SceneObject2 gridCell10;

    /**
     * Frustums of the two 3D views, which updateOpponents moves each tick.
     */
    private Frustum mapViewport;
    private float[] skyboxUvs;




    /**
     * Main view's frustum. onLoad measures each car's distance from it, and the sound pan is read
     * from it.
     */
    private Frustum leftTouch;
    private SceneObject2 controlsAlphaButton;
    private SceneObject2 hudButtonK;


    /**
     * Place icon for player one; brakeIcon is player two's.
     */
    private SceneObject2 positionValue;


    private TextureSprite smokeTexture;
    private TextureSprite sparkTexture;
    private float[] skyboxVertices;

    private SceneObject2 brakeIcon;


    /**
     * gridCell1, centerCounter and gridCell3 are the three start lights; gridCell12 shows the
     * ready and finish images.
     */
    private SceneObject2 gridCell1;
    private SceneObject2 centerCounter;
    private SceneObject2 gridCell3;
    private SceneObject2 gridCell4;
    private SceneObject2 gridCell5;
    private SceneObject2 gridCell6;
    private SceneObject2 gridCell7;
    private SceneObject2 gridCell8;
    private SceneObject2 gridCell9;

    private SceneObject2 gridCell11;
    private SceneObject2 gridCell12;


    private TextLabel carSlot2;
    private TextLabel carSlot1;
    private TextLabel carSlot3;
    private TextLabel carSlot4;
    private TextLabel carSlot5;
    private TextLabel carSlot6;
    private TextLabel carSlot7;
    private TextLabel carSlot8;

    private TextureSprite fireBlastTexture;

    /**
     * Particle behaviour used by particleEmitter, built in initialize from the smoke, fire and
     * spark textures.
     */
    private net.po.pequenosvelozestwo.achievements.Debris effectsManager;

    /**
     * Builds the three renderers: two 3D views and the orthographic HUD, as components 0, 1 and 2.
     * Registers the layers by prefix, loads the skybox and particle textures, and creates the
     * pause, end and calibration dialogs and the HUD groups. Sets initialized last, which
     * onMessage waits for.
     */
    @Override
    protected final void initialize() {
        SceneRenderer uiCam = new SceneRenderer(0, 0);
        leftCamera = new SceneRenderer(1, SceneRenderer.MODE_SECOND);
        mapCamera = new SceneRenderer(1, SceneRenderer.MODE_SECOND);
        HashSet loaded = new HashSet();

        loaded.add("GT-I9100");
        loaded.add("GT-I9300");
        loaded.add("SM-G900M");
        loaded.add("SHIELD");

        sectorLayer.locked = true;
        // Prefix map handed to the track load, so meshes land in their layers.
        textureCache.put("track", trackLayer);
        textureCache.put("turbo", turboLayer);
        textureCache.put("shmap", shadowLayer);
        textureCache.put("wall", wallLayer);
        textureCache.put("sall", switchWallLayer);
        textureCache.put("vall", vWallLayer);
        textureCache.put("sector", sectorLayer);
        textureCache.put("spawn", spawnLayer);
        textureCache.put("waypt", waypointLayer);
        textureCache.put("cam", cameraLayer);

        try {

            cameraRigs[0] = new SceneObject(0.0f, 0.0f, 0.0f, true, 0);
            setCameraVectors(skyboxVertices, skyboxUvs, tempVertices);
            // Skybox loaded at scale 400. A missing resource ends the scene with
            // EngineRuntimeException.
            sceneCameras = ObjectLoader.loadObject(sceneCameras, "skybox.jet", null, null, null, null, 400.0f, null);

            smokeTexture = ObjectLoader.getTexture("smoke.jpg");
            fireBlastTexture = ObjectLoader.getTexture("fireBlast.jpg");
            sparkTexture = ObjectLoader.getTexture("spark.png");

            sceneCameras.setVisible(true);
            sceneCameras.rotate(-25.0f, 0, 0);
            sceneCameras.setPosition(0f, -15f, 0);

            trackLayer.locked = true;
            turboLayer.locked = true;
            wallLayer.locked = true;
            switchWallLayer.locked = true;
            vWallLayer.locked = true;

            clearColor = Color.BLACK;

        } catch (IOException e) {
            Log.e("Ex", "Falha carregando... " + e);
            throw new EngineRuntimeException("Resource not found: " + e.getMessage());
        }

        ChoiceDialog.yesLabel = GameSettings.getString(R.string.gen_yes);
        ChoiceDialog.noLabel = GameSettings.getString(R.string.gen_no);

      // Pause dialog: its no button resumes, and its yes button leaves through launchNextScreen.
      leftPanel = new ChoiceDialog(lapTimeLabel, this);

      leftYesButton = leftPanel.getYesButton();
        leftNoButton = leftPanel.getNoButton();

        leftPanel.addListener(this);
        // Button text is first set to 9% of the screen height, then both buttons take 80% of the
        // yes label's scale. On a 720-pixel screen that is 64.8, then 51.84.
        leftYesButton.setTextScale(GameSettings.screenHeight * 0.09f);
        leftNoButton.setTextScale(GameSettings.screenHeight * 0.09f);

        leftNoButton.setTextScale(leftYesButton.getLabel2().getScale() * 0.8f);
        leftYesButton.setTextScale(leftYesButton.getLabel2().getScale() * 0.8f);

      // The end dialog's yes button ends the race through finishRace.
      raceEndDialog = new ChoiceDialog(startText, this);

      raceEndYesButton = raceEndDialog.getYesButton();
        raceEndNoButton = raceEndDialog.getNoButton();

        raceEndDialog.addListener(this);
        raceEndYesButton.setTextScale(GameSettings.screenHeight * 0.09f);
        raceEndNoButton.setTextScale(GameSettings.screenHeight * 0.09f);

        raceEndNoButton.setTextScale(raceEndYesButton.getLabel2().getScale() * 0.8f);
        raceEndYesButton.setTextScale(raceEndYesButton.getLabel2().getScale() * 0.8f);

        // Calibration dialog with one OK button; selecting it stores the current tilt as neutral.
        miniMapPanel = new ChoiceDialog(okDialogText, this);

        miniMapOkButton = miniMapPanel.getYesButton();

        miniMapOkButton.setText(okLabel);

        miniMapPanel.expand();

        miniMapPanel.addListener(this);

        effectsManager =  new net.po.pequenosvelozestwo.achievements.Debris(smokeTexture, null, null, null, fireBlastTexture, sparkTexture, 0, 0, 0);
        // Particle pool of 400 driven by effectsManager.
        particleEmitter = new ParticlePool(400, effectsManager, 0, 0, 0);

        uiCam.enableOrthographic(true);

        // Top HUD group: start lights, touch buttons, place icons and the result light.
        ObjectGroup topGroup = new ObjectGroup(new SceneObject2[]{
                gridCell1,
                centerCounter,
                gridCell3,
                hudButtonB,
                hudButtonA,
                boostPad,
                altHandbrakeButton,
                clutchButton,

                gearButton,
                centerButton,
                controlsAlphaButton,
                hudButtonG,
                hudButtonF,
                boostTwoPad,
                hudButtonJ,
                hudButtonK,
                hudButtonH,
                positionValue,
                brakeIcon,
                gridCell12
        });

        ObjectGroup bottomGroup = new ObjectGroup(new SceneObject2[]{
                gridCell11,
                gridCell4,
                gridCell6,
                gridCell5,
                gridCell7,
                gridCell8,
                gridCell9,
                gridCell10
        });


        // The bottom group is added before the top one.
        uiCam.addObject(bottomGroup);
        uiCam.addObject(topGroup);

        TextLabelGroup trackLabels = new TextLabelGroup(new TextLabel2[]{
            messageText,
                carCountLabel,
                boostButtonB,
                hintLabelA,
                cupStandingsLabel,
                countdownText,
                carSlot1, carSlot2, carSlot3, carSlot4,
                carSlot5, carSlot6, carSlot7, carSlot8,
                playerNameLabel1, playerNameLabel2,
                playerNameLabel3, playerNameLabel4, playerNameLabel5,
                playerNameLabel6, playerNameLabel8, playerNameLabel7,
                trackLabelA, trackLabelB, trackLabelC
        });

        carCountLabel.dirty = true;

        uiCam.addObject(trackLabels);

        uiCam.addObject(speedometer);
        uiCam.addObject(endPos);
        uiCam.addObject(lapClock);
        uiCam.addObject(racerPosition1);
        uiCam.addObject(racerPosition2);
        uiCam.addObject(racerPosition3);
        uiCam.addObject(racerPosition4);
        uiCam.addObject(racerPosition5);
        uiCam.addObject(racerPosition6);
        uiCam.addObject(racerPosition7);
        uiCam.addObject(racerPosition8);

        uiCam.addObject(new AnimationSet(new Animation[]{
            infoLabel1,
            infoLabel2,
            infoLabel3,
            infoLabel4,
                infoLabel7,
                infoLabel8,
                infoLabel5,
                infoLabel6,
                hudOffset,
                brakeButton
        }));

        uiCam.addObject(leftPanel);
        uiCam.addObject(raceEndDialog);
        uiCam.addObject(miniMapPanel);

        // Panels group sprites so the results sequence can slide or hide them as one. The
        // standings panel shows the race order, the cup standings panel the cup points, and
        // hudPanel the racing HUD.
        standingsPanel.sprites = new SceneObject2[]{
                hintLabelA,
                carSlot1, carSlot2, carSlot3,
                carSlot4,
                carSlot5,
                carSlot6,
                carSlot7, carSlot8, racerPosition1,
                racerPosition2, racerPosition3, racerPosition4,
                racerPosition5,
                racerPosition6,
                racerPosition7,
                racerPosition8
        };

        cupStandingsPanel.sprites = new SceneObject2[]{cupStandingsLabel,
                playerNameLabel1,
                playerNameLabel2,
                playerNameLabel3,
                playerNameLabel4,
                playerNameLabel5,
                playerNameLabel6,
                playerNameLabel7,
                playerNameLabel8,

                infoLabel1,
                infoLabel2,
                infoLabel3,
                infoLabel4,
                infoLabel5,
                infoLabel6,
                infoLabel7,
                infoLabel8

        };

        hudPanel.sprites = new SceneObject2[]{
                speedometer,
                endPos,
                lapClock,
                hudOffset,
                positionValue,
                brakeButton,
                brakeIcon,
                gridCell8,
                gridCell11,
                gridCell9,
                gridCell10,
                carCountLabel,
                boostButtonB,
                messageText,
                gridCell4,
                gridCell6,
                gridCell5,
                gridCell7,
                trackLabelA,
                trackLabelB,
                trackLabelC,

                hudButtonB,
                hudButtonA,
                boostPad,
                altHandbrakeButton,
                clutchButton,

                gearButton,
                centerButton,
                controlsAlphaButton,
                hudButtonG,
                hudButtonF,

                boostTwoPad,
                hudButtonJ,
                hudButtonK,
                hudButtonH};

        uiCam.enableOrthographic(true);

        leftTouch = leftCamera.getCamera();
        mapViewport = mapCamera.getCamera();

        // Both 3D views use a 60-degree lens, lighting and the same light rig.
        leftTouch.setWideAngle(60);
        mapViewport.setWideAngle(60);

        // Iluminacao
        leftCamera.enableLighting(true);
        leftCamera.scale2 = 60;
        leftCamera.markProjectionDirty();
        leftCamera.addObject(cameraRigs[0]);

        // Iluminacao
        mapCamera.enableLighting(true);
        mapCamera.scale2 = 60;
        mapCamera.markProjectionDirty();
        mapCamera.addObject(cameraRigs[0]);
        setComponent(0, leftCamera);
        setComponent(1, mapCamera);
        setComponent(2, uiCam);

        // Touch handling starts only after this.
        initialized = true;
    }

    // Rola os textos para cima; ao sair o ultimo, volta para "careerMain".
    private void scrollCredits() {
        // Each of six labels rises 2 pixels per tick. Once above -20% of the height it jumps to
        // the bottom with the next credit line, and currentLap stops advancing at the last line.
        // On a 720-pixel screen, labels wrap at y below -144.
        carSlot1.y -= 2;
        if (carSlot1.y < -GameSettings.screenHeight * 0.2f) {
            carSlot1.y = GameSettings.height;
            carSlot1.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot2.y -= 2;
        if (carSlot2.y < -GameSettings.screenHeight * 0.2f) {
            carSlot2.y = GameSettings.screenHeight;
            carSlot2.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot3.y -= 2;
        if (carSlot3.y < -GameSettings.screenHeight * 0.2f) {
            carSlot3.y = GameSettings.screenHeight;
            carSlot3.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot4.y -= 2;
        if (carSlot4.y < -GameSettings.screenHeight * 0.2f) {
            carSlot4.y = GameSettings.screenHeight;
            carSlot4.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot5.y -= 2;
        if (carSlot5.y < -GameSettings.screenHeight * 0.2f) {
            carSlot5.y = GameSettings.screenHeight;
            carSlot5.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot6.y -= 2;
        // The sixth label wraps only while lines remain. Once they run out it keeps rising, and
        // when it passes above minus the full screen height the career menu is requested.
        if (carSlot6.y < -GameSettings.screenHeight * 0.2f && currentLap < carNames.length - 1) {
            carSlot6.y = GameSettings.screenHeight;
            carSlot6.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        if (carSlot6.y < -GameSettings.screenHeight) {
            host.requestScene("careerMain");
        }
    }

    /**
     * Fills dataBuffer with this side's own car, the one at controller.connectionCount, ready for
     * sendToClient. Fuel is scaled by 128 into one byte, so 0.5 becomes 64.
     */
    private void writePlayerUpdate() {
        // modelo: comando, protocolo, estado, indice do jogador, tempo, posX, posY, posZ,
        // yaw, steer, throttle, brake, speed, fuel, gear

        ((Buffer) playerUpdateWriter).rewind();

        playerUpdateWriter.put(secondCommandByte);
        playerUpdateWriter.put(headerByte);
        playerUpdateWriter.put(lastState);
        playerUpdateWriter.put((byte) controller.connectionCount);

        playerUpdateWriter.putInt((int) lapStartTime);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].x);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].y);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].z);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].speedY);
        playerUpdateWriter.putShort((short) cars[controller.connectionCount].steering);
        playerUpdateWriter.putShort((short) cars[controller.connectionCount].throttle);
        playerUpdateWriter.putShort((short) cars[controller.connectionCount].brakeInput);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].speed);
        playerUpdateWriter.put((byte) (cars[controller.connectionCount].fuel * 128));
        playerUpdateWriter.put((byte) cars[controller.connectionCount].gear);
    }

    /**
     * Parses one player update into aiCars[slot] under the aiCars lock shared with onLoad's blend.
     * Packets with other command or header bytes, or with a slot outside carStates or aiCars, are
     * dropped. When slots 1 to 3 all report state 2, pendingMode becomes 3 and the race may start.
     * The fuel byte is divided by 128, so 64 gives 0.5.
     */
    private void readPlayerUpdate(byte[] dgData) {
        System.arraycopy(dgData, 0, playerUpdateData, 0,
                playerUpdateData.length);
        synchronized (aiCars) {
            playerUpdateReader = ByteBuffer.wrap(playerUpdateData, 0, playerUpdateData.length);
            ((Buffer) playerUpdateReader).rewind();

            byte command = playerUpdateReader.get();
            byte protocol = playerUpdateReader.get();

            if (secondCommandByte == command && protocol == headerByte) {
                byte state = playerUpdateReader.get();
                byte slot = playerUpdateReader.get();

                if (slot < 0 || slot >= carStates.length || slot >= aiCars.length) {
                    return;
                }

                carStates[slot] = state;

                if (carStates[1] == 2 && carStates[2] == 2 && carStates[3] == 2) {
                    pendingMode = (byte) 3;
                }

                int timestamp = playerUpdateReader.getInt();

                if (aiCars[slot] == null) {
                    return;
                }

                // The packet's tick is kept so onLoad can ignore states no newer than its clock.
                aiCars[slot].raceTime = timestamp;

                aiCars[slot].updated = true;

                aiCars[slot].x = playerUpdateReader.getFloat();
                aiCars[slot].y = playerUpdateReader.getFloat();
                aiCars[slot].z = playerUpdateReader.getFloat();
                aiCars[slot].speedY = playerUpdateReader.getFloat();
                aiCars[slot].steering = playerUpdateReader.getShort();
                aiCars[slot].throttle = playerUpdateReader.getShort();
                aiCars[slot].brakeInput = playerUpdateReader.getShort();
                aiCars[slot].speed = playerUpdateReader.getFloat();
                aiCars[slot].fuel = playerUpdateReader.get() / 128.0f;
                aiCars[slot].gear = playerUpdateReader.get();
            }

        }
    }

    // estrutura "modelo": comando, protocolo, modo, tempo, estado de cada carro, hash
    private void prepareSaveData() {
        ((Buffer) fullStateWriter).rewind();

        // Writes pendingMode, the tick clock and, for each of the four aiCars slots, the matching
        // car's position, rotations, controls, speed, fuel and gear: 180 bytes in all. The hash
        // adds each value through a byte compound assignment, which truncates and wraps modulo
        // 256, so adding 300.7 to 0 gives 44.
        fullStateWriter.put(commandByte);
        fullStateWriter.put(headerByte);
        fullStateWriter.put(pendingMode);
        fullStateWriter.putInt((int) lapStartTime);

        byte validationHash = 0;
        for (int j = 0; j < aiCars.length; j++) {

            validationHash += cars[j].x;
            validationHash += cars[j].y;
            validationHash += cars[j].z;

            validationHash += cars[j].speedY;

            validationHash += cars[j].rotationX;
            validationHash += cars[j].rotationY;
            validationHash += cars[j].rotationZ;

            validationHash += (short) cars[j].steering;
            validationHash += (short) cars[j].throttle;
            validationHash += cars[j].fuel;

            fullStateWriter.putFloat(cars[j].x);
            fullStateWriter.putFloat(cars[j].y);
            fullStateWriter.putFloat(cars[j].z);

            fullStateWriter.putFloat(cars[j].speedY);

            fullStateWriter.putFloat(cars[j].rotationX);
            fullStateWriter.putFloat(cars[j].rotationY);
            fullStateWriter.putFloat(cars[j].rotationZ);
            fullStateWriter.putShort((short) cars[j].steering);
            fullStateWriter.putShort((short) cars[j].throttle);
            fullStateWriter.putShort((short) cars[j].brakeInput);

            fullStateWriter.putFloat(cars[j].speed);
            fullStateWriter.putFloat(cars[j].fuel);
            fullStateWriter.put((byte) cars[j].gear);
        }

        // The hash byte goes last, after all car blocks.
        fullStateWriter.put(validationHash);
    }

    /**
     * Parses the host's full state into all four aiCars under the aiCars lock, copying the packet
     * first. It takes pendingMode from the host, stamps every slot with the packet's tick and
     * reads the fields in the order prepareSaveData writes them.
     */
    private void readFullState(byte[] dgData) {
        System.arraycopy(dgData, 0, fullStateData, 0, fullStateData.length);
        synchronized (aiCars) {
            fullStateReader = ByteBuffer.wrap(fullStateData, 0, fullStateData.length);

            ((Buffer) fullStateReader).rewind();

            byte command = fullStateReader.get();
            byte protocol = fullStateReader.get();

            if (commandByte == command && protocol == headerByte) {
                pendingMode = fullStateReader.get();
                int tickCount = fullStateReader.getInt();

                byte validationHash = 0;
                for (int j = 0; j < aiCars.length; j++) {
                    aiCars[j].raceTime = tickCount;

                    aiCars[j].x = fullStateReader.getFloat();

                    aiCars[j].updated = true;

                    aiCars[j].y = fullStateReader.getFloat();
                    aiCars[j].z = fullStateReader.getFloat();

                    aiCars[j].speedY = fullStateReader.getFloat();

                    aiCars[j].rotationX = fullStateReader.getFloat();
                    aiCars[j].rotationY = fullStateReader.getFloat();
                    aiCars[j].rotationZ = fullStateReader.getFloat();

                    aiCars[j].steering = fullStateReader.getShort();
                    aiCars[j].throttle = fullStateReader.getShort();
                    aiCars[j].brakeInput = fullStateReader.getShort();

                    aiCars[j].speed = fullStateReader.getFloat();
                    aiCars[j].fuel = fullStateReader.getFloat();

                    validationHash += aiCars[j].x;
                    validationHash += aiCars[j].y;
                    validationHash += aiCars[j].z;

                    validationHash += aiCars[j].speedY;

                    validationHash += aiCars[j].rotationX;
                    validationHash += aiCars[j].rotationY;
                    validationHash += aiCars[j].rotationZ;

                    validationHash += aiCars[j].steering;
                    validationHash += aiCars[j].throttle;
                    validationHash += aiCars[j].fuel;

                    aiCars[j].gear = fullStateReader.get();
                }

                // hash recebido; lido mas nao conferido
                validationHash = fullStateReader.get();
                return;
            }

        }
    }

   public static Model followCamera;
   private static final String goldAchievedLabel = GameSettings.getString(R.string.race_goldAchieved);
   private static final String[] carNames;
   private static float[] orientationCache;
   private static float[] positionCache;
   private static float[] velocityCache;
   private static float[] rotationCache;
   private static float[] scaleCache;
   /**
    * Cup points by car index across the rounds of a cup. onLoad adds 7, 5, 3, 2 and 1 for places
    * one to five after each round, and resetLapTallies clears them.
    */
   public static final int[] checkpointTimes;
   /**
    * Counts of cup-standing firsts, seconds and thirds by car index. They are added after each
    * round and copied into the cars as ranking tie-breaks.
    */
   private static int[] tallyA;
   private static int[] tallyB;
   private static int[] tallyC;
   /**
    * Set when the local player, or both players in split screen, has finished. It stops touch
    * driving, freezes the player's timer and hands the screen to the results sequence.
    */
   private boolean cellPlayerFlag;
   /**
    * Panel that slides out to the left once the results can be left.
    */
   private SpriteGroup scrollingPanel;
   private float[] projectionPoint = new float[4];
   private float[] velocityScratch1 = new float[3], velocityScratch4 = new float[3], velocityScratch5 = new float[3];
   /**
    * Network phase byte. release sets 4 and readiness sets 2; 3 means everyone is ready and the
    * race clock runs; 5 announces leaving.
    */
   private byte pendingMode;
   private float[] offsetScratch = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
   private float[] velocityScratch3 = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
   private float[] offsetScratch2 = new float[]{0.0F, 0.0F};
   private int scratchIndex = 0;

   /**
    * Per-tick race step. It runs unless paused, and always in network races. Order: network send
    * and start gate, start lights, timers, player input, remote-car blending, labels and per-car
    * AI with skid and dust effects, then particles, collisions and lap timing, ghost replay and
    * recording, shadows, place icons and the results sequence.
    */
   @Override
   public final void onLoad() {
      if (!paused || aiEnabled) {
         ++tickCount;
         // Sending starts after ten ticks: the host broadcasts the full state and a client sends
         // its own update. Until pendingMode is 3 the tick ends here, with lastState 2 reporting
         // readiness.
         if (tickCount > 10L) {
            if (aiEnabled) {
               if (!hasSaveLoaded) {
                  writePlayerUpdate();
                  controller.sendToClient(dataBuffer);
               } else {
                  prepareSaveData();
                  controller.broadcast(rawBuffer);
               }

               if (pendingMode != 3) {
                  lastState = 2;
                  return;
               }
            }

            // lapStartTime counts race ticks locally; network clients instead take it from the
            // host's tick further down.
            if (!aiEnabled || hasSaveLoaded) {
               ++lapStartTime;
            }
         }

         // At tick 10 the tilt calibration dialog opens for control mode 1 on screens taller than
         // 360 pixels, pausing the race; otherwise this side is marked ready.
         if (tickCount == 10L) {
            if (!cellPlayerFlag && GameSettings.screenHeight > 360.0F && controlMode == 1) {
               miniMapPanel.show();
               paused = true;
            } else {
               pendingMode = 2;
            }
         }

         if (introMode && autoReplay) {
            scrollCredits();
         }

         // Speed bar width is speed over top speed times half of gridCell10's width, so half speed
         // on a 200-wide cell gives 50.
         clutchButton.right = (cars[playerIndex].speed / cars[playerIndex].topSpeed) * gridCell10.right * 0.5F;
         if (frameDivisor == 2) {
            fillBar2.right = (cars[opponentIndex].speed / cars[opponentIndex].topSpeed) * gridCell10.right * 0.5F;
         }

         // boostLevel is reused as the distance from the main camera, and turnRate keeps the value
         // it held before. Labels, sound volumes and the engine pitch read both.
         float dt = leftTouch.x - cars[0].x;
         float dx = leftTouch.y - cars[0].y;
         float dy = leftTouch.z - cars[0].z;
         cars[0].turnRate = cars[0].boostLevel;
         cars[0].boostLevel = (float)Math.sqrt((double)(dt * dt + dx * dx + dy * dy));
         dt = leftTouch.x - cars[1].x;
         dx = leftTouch.y - cars[1].y;
         dy = leftTouch.z - cars[1].z;
         cars[1].turnRate = cars[1].boostLevel;
         cars[1].boostLevel = (float)Math.sqrt((double)(dt * dt + dx * dx + dy * dy));

         if (!challengeMode) {
            for(int i = 2; i < cars.length; ++i) {
               dt = leftTouch.x - cars[i].x;
               dx = leftTouch.y - cars[i].y;
               dy = leftTouch.z - cars[i].z;
               cars[i].turnRate = cars[i].boostLevel;
               cars[i].boostLevel = (float)Math.sqrt((double)(dt * dt + dx * dx + dy * dy));
            }
         }

         sortRacePositions();
         // activeSlot counts down the on-screen message; at zero the message and lap clock hide.
         if (activeSlot > 0) {
            --activeSlot;
            if (activeSlot == 0) {
               messageText.visible = false;
               lapClock.visible = false;
            }
         }

         updateOpponents();
         updateEngineSounds();
         if (!autoReplay) {
            // Start sequence in ticks. From 50 the ready panel shows and the engines start; at
            // 150, 200 and 250 one more light turns on with a horn; at 300 all lights turn green
            // at a higher pitch and autoReplay marks the race running. At 30 ticks per second, 300
            // ticks are ten seconds.
            if (lapStartTime >= 50L && lapStartTime < 150L && !gridCell12.visible) {
               gridCell12.clipRegion = this.rightLight;
               gridCell12.visible = true;
               if (!this.engineSound.isPlaying()) {
                  this.engineSound.params.looping = true;
                  this.engineSound.play();
               }

               if (!this.brakeSound.isPlaying()) {
                  this.brakeSound.params.looping = true;
                  this.brakeSound.play();
               }
            }

            if (lapStartTime >= 150L && lapStartTime < 200L && !gridCell1.visible) {
               gridCell12.visible = false;
               this.hornSound.params.pitch = 1.0F;
               this.hornSound.play();
               gridCell1.visible = true;
            }

            if (lapStartTime >= 200L && lapStartTime < 250L && !centerCounter.visible) {
               this.hornSound.params.pitch = 1.0F;
               this.hornSound.play();
               centerCounter.visible = true;
            }

            if (lapStartTime >= 250L && lapStartTime < 300L && !gridCell3.visible) {
               this.hornSound.params.pitch = 1.0F;
               this.hornSound.play();
               gridCell3.visible = true;
            }

            if (lapStartTime >= 300L && !autoReplay) {
               this.hornSound.params.pitch = 1.3F;
               this.hornSound.play();
               gridCell1.clipRegion = this.greenLight;
               centerCounter.clipRegion = this.greenLight;
               gridCell3.clipRegion = this.greenLight;
               autoReplay = true;
            }
         }

         if (autoReplay) {
            if (!this.engineSound.isPlaying()) {
               this.engineSound.params.looping = true;
               this.engineSound.play();
            }

            if (!this.brakeSound.isPlaying()) {
               this.brakeSound.params.looping = true;
               this.brakeSound.play();
            }

            // The player's timer stops once finished, and each opponent's stops after its final
            // lap.
            if (!cellPlayerFlag) {
               this.lapElapsed[0] += frameIntervalMs;
            }

            if (!challengeMode) {
               if (cars[1].currentLap <= totalLaps) {
                  this.lapElapsed[1] += frameIntervalMs;
               }

               if (cars[2].currentLap <= totalLaps) {
                  this.lapElapsed[2] += frameIntervalMs;
               }

               if (cars[3].currentLap <= totalLaps) {
                  this.lapElapsed[3] += frameIntervalMs;
               }

               if (cars[4].currentLap <= totalLaps) {
                  this.lapElapsed[4] += frameIntervalMs;
               }

               if (cars[5].currentLap <= totalLaps) {
                  this.lapElapsed[5] += frameIntervalMs;
               }

               if (cars[6].currentLap <= totalLaps) {
                  this.lapElapsed[6] += frameIntervalMs;
               }

               if (cars[7].currentLap <= totalLaps) {
                  this.lapElapsed[7] += frameIntervalMs;
               }
            }

            // Timer split into minutes, seconds and hundredths: 75,430 ms gives 1, 15 and 43.
            this.speedometer.elapsed = this.lapElapsed[0] / 60000L;
            this.speedometer.endTime = (this.lapElapsed[0] - this.speedometer.elapsed * 60000L) / 1000L;
            this.speedometer.startTime = (this.lapElapsed[0] - this.speedometer.endTime * 1000L - this.speedometer.elapsed * 60000L) / 10L;
            // In single-player, unless controlMode is 2 or manual throttle is set, brakeInput is
            // held at 1. With throttle at 0 the car is then put in reverse by the check below.
            if (frameDivisor != 2 && controlMode != 2) {
               this.brakeInput = 1.0F;
            }

            if (cars[playerIndex].playerControlled) {
               // Touch/button and gamepad trigger inputs are merged with max, so either source can
               // drive throttle and brake.
               this.throttleInput = Math.max(this.throttleInput, this.rightTrigger);
               this.brakeInput = Math.max(this.brakeInput, this.leftTrigger);
               // Brakes apply only when no throttle is held and brake or boost is; each braking
               // tick also counts toward the statistics.
               if (this.throttleInput == 0.0F && (this.brakeInput > 0.0F || this.boostInput > 0.0F)) {
                  cars[playerIndex].applyBrake(1.0F);
                  ++raceResult.brakeTicks;
                  raceResult.brakingTime += frameIntervalMs;
               } else {
                  cars[playerIndex].applyBrake(0.0F);
               }


               cars[playerIndex].applyThrottle(this.throttleInput > 0.0F);
               // Boost puts the car into its drifting mode and counts a turbo tick.
               if (this.boostInput > 0.0F) {
                  ++raceResult.turboTicks;
                  cars[playerIndex].setDrifting(true);
               } else {
                  cars[playerIndex].setDrifting(false);
               }

               // Tilt inside ±0.05 counts as centred, and the on-screen steering is used instead:
               // analog for controlMode 1 or 3, digital otherwise.
               if (!(this.steering > 0.05) && !(this.steering < -0.05)) {
                  if (controlMode != 1 && controlMode != 3) {
                     cars[playerIndex].steer(this.steerInput);
                  } else {
                     cars[playerIndex].steerTo(this.steerInput);
                  }
               } else {
                  cars[playerIndex].steerTo(this.steering);
               }
            }

            // playerTwoId == -2 holds the second player's brake at 1, the same way the first
            // player's is held above.
            if (playerTwoId == -2L) {
               this.brakeInputTwo = 1.0F;
            }

            if (frameDivisor == 2 && cars[opponentIndex].playerControlled) {
               this.throttleInputTwo = Math.max(this.throttleInputTwo, this.rightTriggerTwo);
               this.brakeInputTwo = Math.max(this.brakeInputTwo, this.leftTriggerTwo);
               // Player two follows the same brake, throttle and drift rules without statistics,
               // and uses the stick once it leaves ±0.05.
               if (this.throttleInputTwo == 0.0F && (this.brakeInputTwo > 0.0F || this.boostInputTwo > 0.0F)) {
                  cars[opponentIndex].applyBrake(1.0F);
               } else {
                  cars[opponentIndex].applyBrake(0.0F);
               }

               byte brakeStrength = 0;
               float stickY = this.throttleInputTwo;
               if (stickY > 0.0F) {
                  brakeStrength = 1;
               } else if (stickY == 0.0F) {
                  brakeStrength = 0;
               } else {
                  brakeStrength = -1;
               }

               cars[opponentIndex].applyThrottle(this.throttleInputTwo > 0.0F);
               if (this.boostInputTwo > 0.0F) {
                  cars[opponentIndex].setDrifting(true);
               } else {
                  cars[opponentIndex].setDrifting(false);
               }

               if (!(this.stickSteerTwo > 0.05) && !(this.stickSteerTwo < -0.05)) {
                  cars[opponentIndex].steer(this.steerInputTwo);
               } else {
                  cars[opponentIndex].steerTo(this.stickSteerTwo);
               }
            }

            // The start lights hide at tick 350 unless the player has finished.
            if (!cellPlayerFlag && lapStartTime >= 350L) {
               gridCell1.visible = false;
               centerCounter.visible = false;
               gridCell3.visible = false;
            }
         }

         if (aiEnabled) {
            // Blend the other players' cars towards their latest network state
            synchronized(aiCars) {
               // Each car other than the local one takes 30% of the remote state each tick, once
               // that state's tick is past elapsedTime. A client blends any such slot, and the
               // host only slots flagged updated. Moving from x 10 toward 20 gives 13 on the first
               // tick.
               for(int r = 0; r < aiCars.length; ++r) {
                  if (autoReplay) {
                     cars[r].updateAiDriving(hasSaveLoaded, cellPlayerFlag && playerIndex == r); cars[r].update(true);
                  }

                  cars[r].setRacing(autoReplay);
                  if (r != playerIndex && (!hasSaveLoaded || aiCars[r].updated) && aiCars[r].raceTime > elapsedTime) {
                     cars[r].x = cars[r].x * 0.7F + aiCars[r].x * 0.3F;
                     cars[r].y = cars[r].y * 0.7F + aiCars[r].y * 0.3F;
                     cars[r].z = cars[r].z * 0.7F + aiCars[r].z * 0.3F;
                     cars[r].rotationX = cars[r].rotationX * 0.7F + aiCars[r].rotationX * 0.3F;
                     cars[r].rotationY = cars[r].rotationY * 0.7F + aiCars[r].rotationY * 0.3F;
                     cars[r].rotationZ = cars[r].rotationZ * 0.7F + aiCars[r].rotationZ * 0.3F;
                     cars[r].speedX = aiCars[r].speedX;
                     cars[r].speedY = aiCars[r].speedY;
                     cars[r].speedZ = aiCars[r].speedZ;
                     cars[r].steering = aiCars[r].steering;
                     cars[r].throttle = aiCars[r].throttle;
                     cars[r].brakeInput = aiCars[r].brakeInput;
                     cars[r].fuel = aiCars[r].fuel;
                     cars[r].rotate(0.0F, 0.0F, 0.0F);
                  }
               }

               // The clock follows slot 0's newest tick, and a client also adopts it as
               // lapStartTime.
               if (aiCars[0].raceTime > elapsedTime) {
                  elapsedTime = aiCars[0].raceTime;
                  if (!hasSaveLoaded) {
                     lapStartTime = elapsedTime;
                  }
               }
            }
         }

         leftCamera.update();
         mapCamera.update();

         // Each car's label is projected from the point above its roof. A z below 0 means behind
         // the camera, and labels also stay hidden before tick 150, in the intro and after the
         // finish.
         for(int i = 0; i < cars.length; ++i) {
            this.projectionPoint[0] = cars[i].x;
            this.projectionPoint[1] = cars[i].y + cars[i].maxY;
            this.projectionPoint[2] = cars[i].z;
            this.projectionPoint[3] = 1.0F;
            leftCamera.project(this.projectionPoint);
            mapCamera.project(this.projectionPoint);
            carLabels[i].x = this.projectionPoint[0];
            carLabels[i].y = this.projectionPoint[1];
            carLabels[i].z = 1.0F;
            if (!(this.projectionPoint[2] < 0.0F) && lapStartTime >= 150L && !introMode && !cellPlayerFlag) {
               carLabels[i].visible = carVisible[i];
            } else {
               carLabels[i].visible = false;
            }

            carLabels[i].alignment = 2;
            // Labels fade and shrink with camera distance: at distance 10 the opacity is 0.7 and
            // the size factor 0.8.
            carLabels[i].opacity = Math.max(0.0F, 1.0F - cars[i].boostLevel * 0.03F);
            carLabels[i].setScale(GameSettings.screenWidth * 0.03F * (1.0F - cars[i].boostLevel * 0.02F));
            // In challenges only car 0 runs its physics here, because car 1 is the replayed ghost.
            // Once the race runs, local races drive each car through updateAi; network races did
            // this in the blend block.
            if (!challengeMode || i <= 0) {
               if (!aiEnabled) {
                  if (autoReplay) {
                     cars[i].updateAi(); cars[i].update(true);
                  }

                  cars[i].setRacing(autoReplay);
               }

               boolean emitTrail = false;
               float f1x = 0.0F;
               float f1y = 0.0F;
               float f1z = 0.0F;
               float f2x = 0.0F;
               float f2y = 0.0F;
               float f2z = 0.0F;
               // Skid marks need drifting above 10% of top speed or skid frames, plus a frameCount
               // below 2. Ground contact in updateRacers resets frameCount, so airborne cars leave
               // none.
               if ((cars[i].drifting && (cars[i].speed / cars[i].topSpeed) > 0.1F || cars[i].skidFrames > 0) && cars[i].frameCount < 2) {
                  emitTrail = true;
                  // The front-right and rear-right wheel centres are rotated by the car's angles
                  // into world offsets.
                  TrigMath.rotateEulerDegrees(cars[i].speedX, cars[i].speedY, cars[i].speedZ, cars[i].frontRightWheel.centerX, cars[i].frontRightWheel.centerY, cars[i].frontRightWheel.centerZ, this.offsetScratch);
                  f1x = this.offsetScratch[0] + cars[i].x;
                  f1y = this.offsetScratch[1] + cars[i].y;
                  f1z = this.offsetScratch[2] + cars[i].z;
                  particleEmitter.spawn(6, f1x, f1y, f1z);
                  TrigMath.rotateEulerDegrees(cars[i].speedX, cars[i].speedY, cars[i].speedZ, cars[i].rearRightWheel.centerX, cars[i].rearRightWheel.centerY, cars[i].rearRightWheel.centerZ, this.offsetScratch);
                  f2x = this.offsetScratch[0] + cars[i].x;
                  f2y = this.offsetScratch[1] + cars[i].y;
                  f2z = this.offsetScratch[2] + cars[i].z;
                  particleEmitter.spawn(6, f2x, f2y, f2z);
                  // Only the start of a slide counts, when no trail was running the tick before.
                  if (i == playerIndex && !cars[i].hasSkidTrail) {
                     ++raceResult.slides;
                  }
                  if (cars[i].hasSkidTrail) {
                     // Fill the gap since the last frame with evenly spaced skid particles
                     float dx1 = f2x - cars[i].lastRearSkidX;
                     float dy1 = f2y - cars[i].lastRearSkidY;
                     float dz1 = f2z - cars[i].lastRearSkidZ;
                     float dx2 = f1x - cars[i].lastFrontSkidX;
                     float dy2 = f1y - cars[i].lastFrontSkidY;
                     float dz2 = f1z - cars[i].lastFrontSkidZ;
                     // Distance over 0.1 gives the number of fill steps. A 0.55 move gives 5,
                     // placing particles at 1/5 to 4/5 of the way back, with opacity rising with
                     // the fraction. Below detail 3 the count is halved; when it is 0 the loop
                     // does not run.
                     int INTERP_DIV = (int)(Math.sqrt((double)(dx1 * dx1 + dy1 * dy1 + dz1 * dz1)) / (double)0.1F);
                     int INTERP_DIV2 = (int)(Math.sqrt((double)(dx2 * dx2 + dy2 * dy2 + dz2 * dz2)) / (double)0.1F);
                     if (raceProgress.detail < 3) {
                        INTERP_DIV /= 2;
                        INTERP_DIV2 /= 2;
                     }

                     double INTERP_INV = 1.0F / INTERP_DIV;
                     double INTERP_INV2 = 1.0F / INTERP_DIV2;

                     for(int ix = 1; ix < INTERP_DIV; ++ix) {
                        float iLerp = (float)((double)ix * INTERP_INV);
                        Particle trail = particleEmitter.spawn(6, f2x - iLerp * dx1, f2y - iLerp * dy1, f2z - iLerp * dz1);
                        if (trail != null) {
                           trail.opacity = iLerp;
                        }
                     }

                     for(int ix = 1; ix < INTERP_DIV2; ++ix) {
                        float iLerp = (float)((double)ix * INTERP_INV2);
                        Particle trail = particleEmitter.spawn(6, f1x - iLerp * dx2, f1y - iLerp * dy2, f1z - iLerp * dz2);
                        if (trail != null) {
                           trail.opacity = iLerp;
                        }
                     }
                  }

                  cars[i].lastRearSkidX = f2x;
                  cars[i].lastRearSkidY = f2y;
                  cars[i].lastRearSkidZ = f2z;
                  cars[i].lastFrontSkidX = f1x;
                  cars[i].lastFrontSkidY = f1y;
                  cars[i].lastFrontSkidZ = f1z;
                  cars[i].hasSkidTrail = true;
               } else {
                  cars[i].hasSkidTrail = false;
               }

               // Skid sound volume is 0.6, or 0.4 for other cars in single screen, scaled by speed
               // over top speed. Priority falls as the car gets farther from the camera, and the
               // sound follows the car while it plays.
               if (cars[i].skidFrames > 0) {
                  if (!skidSounds[i].isPlaying()) {
                     float volume = 0.6F;
                     if (frameDivisor == 1 && i != playerIndex) {
                        volume = 0.4F;
                     }

                     skidSounds[i].volume = volume * (cars[i].speed / cars[i].topSpeed);
                     skidSounds[i].priority = (int)(50.0F - cars[i].boostLevel * 2.0F);
                     skidSounds[i].playAt(cars[i].x, cars[i].y, cars[i].z);
                  }

                  SoundParams instance = skidSounds[i].params;
                  if (instance != null) {
                     instance.posX = cars[i].x;
                     instance.posY = cars[i].y;
                     instance.posZ = cars[i].z;
                     float volume = 0.6F;
                     if (frameDivisor == 1 && i != playerIndex) {
                        volume = 0.4F;
                     }

                     skidSounds[i].volume = volume * (cars[i].speed / cars[i].topSpeed);
                  }

                  // Dust needs detail above 0. It reuses the skid positions when a trail was made
                  // this tick, and otherwise computes them with the reversed rotation.
                  if (raceProgress.detail > 0) {
                     if (!emitTrail) {
                        TrigMath.rotateEulerReversed(cars[i].speedX, cars[i].speedY, cars[i].speedZ, cars[i].frontRightWheel.centerX, cars[i].frontRightWheel.centerY, cars[i].frontRightWheel.centerZ, this.offsetScratch);
                        f1x = cars[i].x + this.offsetScratch[0];
                        f1y = this.offsetScratch[1] + cars[i].y;
                        f1z = this.offsetScratch[2] + cars[i].z;
                     }

                     particleEmitter.spawn(0, f1x, f1y, f1z);
                     if (!emitTrail) {
                        TrigMath.rotateEulerReversed(cars[i].speedX, cars[i].speedY, cars[i].speedZ, cars[i].rearRightWheel.centerX, cars[i].rearRightWheel.centerY, cars[i].rearRightWheel.centerZ, this.offsetScratch);
                        f2x = this.offsetScratch[0] + cars[i].x;
                        f2y = this.offsetScratch[1] + cars[i].y;
                        f2z = this.offsetScratch[2] + cars[i].z;
                     }

                     particleEmitter.spawn(0, f2x, f2y, f2z);
                     if (cars[i].hasDustTrail) {
                        // Fill the gap since the last frame with evenly spaced dust particles
                        float dx1 = f2x - cars[i].lastRearDustX;
                        float dy1 = f2y - cars[i].lastRearDustY;
                        float dz1 = f2z - cars[i].lastRearDustZ;
                        float dx2 = f1x - cars[i].lastFrontDustX;
                        float dy2 = f1y - cars[i].lastFrontDustY;
                        float dz2 = f1z - cars[i].lastFrontDustZ;
                        int INTERP_DIV = (int)(Math.sqrt((double)(dx1 * dx1 + dy1 * dy1 + dz1 * dz1)) / (double)0.1F);
                        int INTERP_DIV2 = (int)(Math.sqrt((double)(dx2 * dx2 + dy2 * dy2 + dz2 * dz2)) / (double)0.1F);
                        if (raceProgress.detail < 3) {
                           INTERP_DIV /= 2;
                           INTERP_DIV2 /= 2;
                        }

                        double INTERP_INV = 1.0F / INTERP_DIV;
                        double INTERP_INV2 = 1.0F / INTERP_DIV2;

                        for(int ix = 1; ix < INTERP_DIV; ++ix) {
                           float lerpFactor = (float)((double)ix * INTERP_INV);
                           Particle taillightP = particleEmitter.spawn(0, f2x - lerpFactor * dx1, f2y - lerpFactor * dy1, f2z - lerpFactor * dz1);
                           if (taillightP != null) {
                              taillightP.opacity = lerpFactor;
                           }
                        }

                        for(int ix = 1; ix < INTERP_DIV2; ++ix) {
                           float lerpFactor = (float)((double)ix * INTERP_INV2);
                           Particle taillightP = particleEmitter.spawn(0, f1x - lerpFactor * dx2, f1y - lerpFactor * dy2, f1z - lerpFactor * dz2);
                           if (taillightP != null) {
                              taillightP.opacity = lerpFactor;
                           }
                        }
                     }

                     cars[i].lastRearDustX = f2x;
                     cars[i].lastRearDustY = f2y;
                     cars[i].lastRearDustZ = f2z;
                     cars[i].lastFrontDustX = f1x;
                     cars[i].lastFrontDustY = f1y;
                     cars[i].lastFrontDustZ = f1z;
                     cars[i].hasDustTrail = true;
                  } else {
                     cars[i].hasDustTrail = false;
                  }
               } else {
                  cars[i].hasDustTrail = false;
                  SoundParams instance = skidSounds[i].params;
                  if (instance != null) {
                     skidSounds[i].volume = 0.0F;
                  }

                  skidSounds[i].stop();
               }
            }
         }

         // Particles move first; then cars and walls, ground and laps are resolved; then block
         // heights are marked.
         particleEmitter.update(this.leftTouch);
         updateRacers();
         markCarsInBlock();
         if (autoReplay && challengeMode && !cellPlayerFlag) {
            // The ghost car replays the best lap, stored as one frame every fifth tick
            if (lapIndex < 1799 && this.lapData2 != null && lapIndex < bestLap.lapDataSize) {
               // The ghost interpolates between stored frames. At frameCount 7, f is 0.4, so the
               // position is 60% frame lapIndex and 40% the next one. lapIndex stays below 1799 so
               // the next frame exists.
               float f = (float)(frameCount % 5) / 5.0F;
               dt = 1.0F - f;
               dx = (this.lapData2[lapIndex + 1].px - this.lapData2[lapIndex].px) * 0.1F;
               dy = (this.lapData2[lapIndex + 1].py - this.lapData2[lapIndex].py) * 0.1F;
               float dz = (this.lapData2[lapIndex + 1].pz - this.lapData2[lapIndex].pz) * 0.1F;
               cars[1].speed = (float)Math.sqrt((double)(dx * dx + dz * dz + dy * dy));
               cars[1].x = this.lapData2[lapIndex].px * dt + this.lapData2[lapIndex + 1].px * f;
               cars[1].y = this.lapData2[lapIndex].py * dt + this.lapData2[lapIndex + 1].py * f;
               cars[1].z = this.lapData2[lapIndex].pz * dt + this.lapData2[lapIndex + 1].pz * f;
               cars[1].speedX = this.lapData2[lapIndex].rx * dt + this.lapData2[lapIndex + 1].rx * f;
               cars[1].speedY = this.lapData2[lapIndex].ry * dt + this.lapData2[lapIndex + 1].ry * f;
               cars[1].speedZ = this.lapData2[lapIndex].rz * dt + this.lapData2[lapIndex + 1].rz * f;
               cars[1].rotate(0.0F, 0.0F, 0.0F);
               cars[1].opacity = 0.5F;
               cars[1].ghostMode = true;
               cars[1].visible = true;
            } else {
               cars[1].visible = false;
               hudSprites[1].visible = false;
            }

            // Record the player's lap for a later ghost
            if ((activeSession == null || activeSession.selectedCar <= 0) && frameCount % 5 == 0 && lapIndex < 1800) {
               // Frames are created here when load did not make them: at most 1800, one every five
               // ticks.
               if (this.lapData == null) {
                  this.lapData = new CarPose[1800];

                  for(int i = 0; i < this.lapData.length; ++i) {
                     this.lapData[i] = new CarPose();
                  }
               }

               this.lapData[lapIndex].px = cars[0].x;
               this.lapData[lapIndex].py = cars[0].y;
               this.lapData[lapIndex].pz = cars[0].z;
               this.lapData[lapIndex].rx = cars[0].speedX;
               this.lapData[lapIndex].ry = cars[0].speedY;
               this.lapData[lapIndex].rz = cars[0].speedZ;
            }

            ++frameCount;
            if (frameCount % 5 == 0) {
               ++lapIndex;
            }
         }

         if (raceProgress.detail > 0) {
            // Shadow quad from the four wheel corners, pushed along the light direction
            for(int dim = 0; dim < cars.length; ++dim) {
               // In challenges only cars 0 and 1 get shadows.
               if (!challengeMode || dim <= 1) {
                  float shadowRayLen = 2.1F;
                  hudSprites[dim].speedX = -cars[dim].pitchAngle;
                  hudSprites[dim].speedY = cars[dim].speedY;
                  hudSprites[dim].speedZ = cars[dim].rollAngle;
                  // The shadow starts at the lower of the car's height and the ground height found
                  // under it (ghostBlend), so it stays on the ground while the car is in the air.
                  float shadowYmin = cars[dim].y;
                  float shadowYmax = shadowYmin + (cars[dim].maxY - cars[dim].minY);
                  float shadowWatermark = cars[dim].ghostBlend;
                  if (!(shadowYmin < shadowWatermark)) {
                     shadowYmin = shadowWatermark;
                  }

                  float shadowRx = hudSprites[dim].speedX;
                  float shadowRy = cars[dim].speedY;
                  float shadowRz = hudSprites[dim].speedZ;
                  float shadowDist = (shadowYmax - shadowYmin) * 0.25F;
                  float hitFL = cars[dim].frontLeftWheel.centerY * shadowRayLen - shadowYmin;
                  float hitFR = cars[dim].frontRightWheel.centerY * shadowRayLen - shadowYmin;
                  float hitRL = cars[dim].rearLeftWheel.centerY * shadowRayLen - shadowYmin;
                  float hitRR = cars[dim].rearRightWheel.centerY * shadowRayLen - shadowYmin;
                  TrigMath.rotateEulerDegrees(shadowRx, shadowRy, shadowRz, cars[dim].frontLeftWheel.centerX * shadowRayLen, cars[dim].frontLeftWheel.centerY * shadowRayLen, cars[dim].frontLeftWheel.centerZ * shadowRayLen, this.velocityScratch1);
                  TrigMath.rotateEulerDegrees(shadowRx, shadowRy, shadowRz, cars[dim].rearLeftWheel.centerX * shadowRayLen, cars[dim].rearLeftWheel.centerY * shadowRayLen, cars[dim].rearLeftWheel.centerZ * shadowRayLen, this.velocityScratch3);
                  TrigMath.rotateEulerDegrees(shadowRx, shadowRy, shadowRz, cars[dim].frontRightWheel.centerX * shadowRayLen, cars[dim].frontRightWheel.centerY * shadowRayLen, cars[dim].frontRightWheel.centerZ * shadowRayLen, this.velocityScratch4);
                  TrigMath.rotateEulerDegrees(shadowRx, shadowRy, shadowRz, cars[dim].rearRightWheel.centerX * shadowRayLen, cars[dim].rearRightWheel.centerY * shadowRayLen, cars[dim].rearRightWheel.centerZ * shadowRayLen, this.velocityScratch5);
                  // The four corners are the rotated wheel centres scaled by 2.1. They are shifted
                  // along the light direction by a quarter of the car's height span and lifted
                  // 0.01 above the surface.
                  float rearRightX = cars[dim].x + this.velocityScratch5[0] - SceneObject.lightDirection[0] * shadowDist;
                  float rearRightY = this.velocityScratch5[1] - hitRR + 0.01F;
                  float rearRightZ = cars[dim].z + this.velocityScratch5[2] + SceneObject.lightDirection[2] * shadowDist;
                  float frontRightX = cars[dim].x + this.velocityScratch4[0] - SceneObject.lightDirection[0] * shadowDist;
                  float frontRightY = this.velocityScratch4[1] - hitFR + 0.01F;
                  float frontRightZ = cars[dim].z + this.velocityScratch4[2] + SceneObject.lightDirection[2] * shadowDist;
                  float rearLeftX = cars[dim].x + this.velocityScratch3[0] - SceneObject.lightDirection[0] * shadowDist;
                  float rearLeftY = this.velocityScratch3[1] - hitRL + 0.01F;
                  float rearLeftZ = cars[dim].z + this.velocityScratch3[2] + SceneObject.lightDirection[2] * shadowDist;
                  float frontLeftX = cars[dim].x + this.velocityScratch1[0] - SceneObject.lightDirection[0] * shadowDist;
                  float frontLeftY = this.velocityScratch1[1] - hitFL + 0.01F;
                  float frontLeftZ = shadowDist * SceneObject.lightDirection[2] + (cars[dim].z + this.velocityScratch1[2]);
                  // Two triangles: rear-right, front-right, front-left, then rear-right,
                  // front-left, rear-left.
                  hudSprites[dim].vertices[0] = rearRightX;
                  hudSprites[dim].vertices[1] = rearRightY;
                  hudSprites[dim].vertices[2] = rearRightZ;
                  hudSprites[dim].vertices[3] = frontRightX;
                  hudSprites[dim].vertices[4] = frontRightY;
                  hudSprites[dim].vertices[5] = frontRightZ;
                  hudSprites[dim].vertices[6] = frontLeftX;
                  hudSprites[dim].vertices[7] = frontLeftY;
                  hudSprites[dim].vertices[8] = frontLeftZ;
                  hudSprites[dim].vertices[9] = rearRightX;
                  hudSprites[dim].vertices[10] = rearRightY;
                  hudSprites[dim].vertices[11] = rearRightZ;
                  hudSprites[dim].vertices[12] = frontLeftX;
                  hudSprites[dim].vertices[13] = frontLeftY;
                  hudSprites[dim].vertices[14] = frontLeftZ;
                  hudSprites[dim].vertices[15] = rearLeftX;
                  hudSprites[dim].vertices[16] = rearLeftY;
                  hudSprites[dim].vertices[17] = rearLeftZ;
               }
            }
         }

         if (!challengeMode && !cellPlayerFlag) {
            // The place icon and Racer.targetGear follow which ranked reference the player's car
            // currently is.
            if (cars[playerIndex] == this.firstRacer) {
               Racer.targetGear = 1;
               positionValue.clipRegion = this.firstPlaceIcon;
            } else if (cars[playerIndex] == this.playerCar1) {
               Racer.targetGear = 2;
               positionValue.clipRegion = this.bestTimer;
            } else if (cars[playerIndex] == this.playerCar2) {
               Racer.targetGear = 3;
               positionValue.clipRegion = this.thirdPlaceIcon;
            } else if (cars[playerIndex] == this.fourthRacer) {
               Racer.targetGear = 4;
               positionValue.clipRegion = this.fourthPlaceIcon;
            } else if (cars[playerIndex] == this.fifthRacer) {
               Racer.targetGear = 5;
               positionValue.clipRegion = this.fifthPlaceIcon;
            } else if (cars[playerIndex] == this.playerCar5) {
               Racer.targetGear = 6;
               positionValue.clipRegion = this.sixthPlaceIcon;
            } else if (cars[playerIndex] == this.playerCar6) {
               Racer.targetGear = 7;
               positionValue.clipRegion = this.seventhPlaceIcon;
            } else if (cars[playerIndex] == this.eighthRacer) {
               Racer.targetGear = 8;
               positionValue.clipRegion = this.eighthPlaceIcon;
            }

            if (frameDivisor == 2) {
               if (cars[opponentIndex] == this.firstRacer) {
                  brakeIcon.clipRegion = this.firstPlaceIcon;
               } else if (cars[opponentIndex] == this.playerCar1) {
                  brakeIcon.clipRegion = this.bestTimer;
               } else if (cars[opponentIndex] == this.playerCar2) {
                  brakeIcon.clipRegion = this.thirdPlaceIcon;
               } else if (cars[opponentIndex] == this.fourthRacer) {
                  brakeIcon.clipRegion = this.fourthPlaceIcon;
               } else if (cars[opponentIndex] == this.fifthRacer) {
                  brakeIcon.clipRegion = this.fifthPlaceIcon;
               } else if (cars[opponentIndex] == this.playerCar5) {
                  brakeIcon.clipRegion = this.sixthPlaceIcon;
               } else if (cars[opponentIndex] == this.playerCar6) {
                  brakeIcon.clipRegion = this.seventhPlaceIcon;
               } else if (cars[opponentIndex] == this.eighthRacer) {
                  brakeIcon.clipRegion = this.eighthPlaceIcon;
               }
            }
         }

         // Results sequence after the finish. Every 250 ticks, or sooner when a confirm sets the
         // timer to 250, the stage advances. A single race goes from race end to standings to
         // leaving; a cup adds the cup standings; a challenge goes from race end straight to
         // leaving.
         if (cellPlayerFlag) {
            ++this.autoResetTimer;
            if (this.autoResetTimer > 250) {
               if (!challengeMode) {
                  if (autoThrottle) {
                     autoThrottle = false;
                     autoBoost = true;
                  } else if (autoBoost && hasMultipleTracks) {
                     autoNitro = true;
                     autoBoost = false;
                  } else if (autoBoost && !hasMultipleTracks) {
                     canAdvanceTrack = true;
                     this.scrollingPanel = this.standingsPanel;
                     autoBoost = false;
                  } else if (autoNitro) {
                     autoNitro = false;
                     this.scrollingPanel = this.cupStandingsPanel;
                     canAdvanceTrack = true;
                  }
               } else if (autoThrottle) {
                  this.scrollingPanel = this.hudPanel;
                  autoThrottle = false;
                  canAdvanceTrack = true;
               }

               this.autoResetTimer = 0;
            }

            if (autoNitro && !finishShown) {
               finishShown = true;
               // Cup points for this round by place: 7, 5, 3, 2 and 1 for places one to five, none
               // below. Winning all four rounds gives 28.
               int tempPts = 7;
               int tempT = 5;
               int tempMR = 3;
               int tempSR = 2;
               int tempTone4 = 0;
               int tempTone5 = 0;
               int tempTone6 = 0;
               if (hasMultipleTracks) {
                  for(int i = 0; i < checkpointTimes.length; ++i) {
                     if (this.firstRacer.carId == i) {
                        checkpointTimes[i] += tempPts;
                     }

                     if (this.playerCar1.carId == i) {
                        checkpointTimes[i] += tempT;
                     }

                     if (this.playerCar2.carId == i) {
                        checkpointTimes[i] += tempMR;
                     }

                     if (this.fourthRacer.carId == i) {
                        checkpointTimes[i] += tempSR;
                     }

                     if (this.fifthRacer.carId == i) {
                        ++checkpointTimes[i];
                     }

                     if (this.playerCar5.carId == i) {
                        checkpointTimes[i] += tempTone4;
                     }

                     if (this.playerCar6.carId == i) {
                        checkpointTimes[i] += tempTone5;
                     }

                     if (this.eighthRacer.carId == i) {
                        checkpointTimes[i] += tempTone6;
                     }
                  }

                  // Totals and podium counts are copied into the cars before carList is sorted by
                  // Racer's own ordering, which gives the cup order.
                  for(int i = 0; i < checkpointTimes.length; ++i) {
                     cars[i].rankLap = checkpointTimes[i];
                     cars[i].rankCheckpoint = tallyA[i];
                     cars[i].rankSegment = tallyB[i];
                     cars[i].rankTime = tallyC[i];
                  }

                  Collections.sort(this.carList);
                  this.lapSlotOne = (Racer)this.carList.get(0);
                  this.lapSlotTwo = (Racer)this.carList.get(1);
                  this.lapSlotThree = (Racer)this.carList.get(2);
                  this.lapSlotFour = (Racer)this.carList.get(3);
                  this.lapSlotFive = (Racer)this.carList.get(4);
                  this.lapSlotSix = (Racer)this.carList.get(5);
                  this.lapSlotSeven = (Racer)this.carList.get(6);
                  this.carList.get(7);
                  this.playerNameLabel1.setText("1- " + ((Racer)this.carList.get(0)).driverName);
                  // The top three of the cup order each add one to their podium tally.
                  ++tallyA[((Racer)this.carList.get(0)).carId];
                  this.playerNameLabel2.setText("2- " + ((Racer)this.carList.get(1)).driverName);
                  ++tallyB[((Racer)this.carList.get(1)).carId];
                  this.playerNameLabel3.setText("3- " + ((Racer)this.carList.get(2)).driverName);
                  ++tallyC[((Racer)this.carList.get(2)).carId];
                  this.playerNameLabel4.setText("4- " + ((Racer)this.carList.get(3)).driverName);
                  this.playerNameLabel5.setText("5- " + ((Racer)this.carList.get(4)).driverName);
                  this.playerNameLabel6.setText("6- " + ((Racer)this.carList.get(5)).driverName);
                  this.playerNameLabel7.setText("7- " + ((Racer)this.carList.get(6)).driverName);
                  this.playerNameLabel8.setText("8- " + ((Racer)this.carList.get(7)).driverName);
                  this.infoLabel1.timestamp = ((Racer)this.carList.get(0)).rankLap;
                  this.infoLabel2.timestamp = ((Racer)this.carList.get(1)).rankLap;
                  this.infoLabel3.timestamp = ((Racer)this.carList.get(2)).rankLap;
                  this.infoLabel4.timestamp = ((Racer)this.carList.get(3)).rankLap;
                  this.infoLabel5.timestamp = ((Racer)this.carList.get(4)).rankLap;
                  this.infoLabel6.timestamp = ((Racer)this.carList.get(5)).rankLap;
                  this.infoLabel7.timestamp = ((Racer)this.carList.get(6)).rankLap;
                  this.infoLabel8.timestamp = ((Racer)this.carList.get(7)).rankLap;
               }
            }

            // Once leaving is allowed, the panel slides left by margin each tick until it is two
            // screen widths out, and then the continue prompt shows.
            if (canAdvanceTrack) {
               gridCell12.visible = false;
               if (this.scrollingPanel != null && this.scrollingPanel.offsetX > -GameSettings.screenWidth * 2.0F) {
                  this.scrollingPanel.move(-this.margin, 0.0F);
               } else {
                  countdownText.visible = true;
               }
            }

            if (autoNitro) {
               if (this.hudPanel.visible) {
                  this.hudPanel.hide();
               }

               if (!this.cupStandingsPanel.visible) {
                  this.cupStandingsPanel.show();
               }

               // Race standings and cup standings slide together until they are two screen widths
               // out.
               if (this.standingsPanel.offsetX > -GameSettings.screenWidth * 2.0F) {
                  this.standingsPanel.move(-this.margin, 0.0F);
                  this.cupStandingsPanel.move(-this.margin, 0.0F);
               }
            }

            if (autoBoost) {
               gridCell12.visible = false;
               if (!this.standingsPanel.visible) {
                  this.standingsPanel.show();
               }

               // The HUD slides out by one width while the standings come in. Names are rewritten
               // on first show and on any order change.
               if (this.hudPanel.offsetX > -GameSettings.screenWidth) {
                  this.hudPanel.move(-this.margin, 0.0F);
                  this.standingsPanel.move(-this.margin, 0.0F);
               } else {
                  this.hudPanel.hide();
               }

               if (!resultsShown || orderChanged) {
                  orderChanged = false;
                  resultsShown = true;
                  this.carSlot1.setText("1- " + this.firstRacer.driverName);
                  this.carSlot2.setText("2- " + this.playerCar1.driverName);
                  this.carSlot3.setText("3- " + this.playerCar2.driverName);
                  this.carSlot4.setText("4- " + this.fourthRacer.driverName);
                  // Network races list four places only.
                  if (aiEnabled && controller != null) {
                     this.carSlot5.visible = false;
                     this.carSlot6.visible = false;
                     this.carSlot7.visible = false;
                     this.carSlot8.visible = false;
                  } else {
                     this.carSlot5.visible = true;
                     this.carSlot6.visible = true;
                     this.carSlot7.visible = true;
                     this.carSlot8.visible = true;
                     this.carSlot5.setText("5- " + this.fifthRacer.driverName);
                     this.carSlot6.setText("6- " + this.playerCar5.driverName);
                     this.carSlot7.setText("7- " + this.playerCar6.driverName);
                     this.carSlot8.setText("8- " + this.eighthRacer.driverName);
                  }
               }

               this.carSlot1.color = this.firstRacer.color;
               this.carSlot2.color = this.playerCar1.color;
               this.carSlot3.color = this.playerCar2.color;
               this.carSlot4.color = this.fourthRacer.color;
               this.carSlot5.color = this.fifthRacer.color;
               this.carSlot6.color = this.playerCar5.color;
               this.carSlot7.color = this.playerCar6.color;
               this.carSlot8.color = this.eighthRacer.color;
               if (aiEnabled && controller != null) {
                  this.racerPosition5.visible = false;
                  this.racerPosition6.visible = false;
                  this.racerPosition7.visible = false;
                  this.racerPosition8.visible = false;
                  return;
               }

               this.racerPosition5.visible = true;
               this.racerPosition6.visible = true;
               this.racerPosition7.visible = true;
               this.racerPosition8.visible = true;
            }
         }

         return;
      }
   }





	private static float[] scratchValues;


	/**
	 * Ranked references: firstRacer, playerCar1, playerCar2, fourthRacer, fifthRacer, playerCar5,
	 * playerCar6 and eighthRacer hold places one to eight. release seeds them in grid order, and
	 * sortRacePositions swaps them.
	 */
	private Racer firstRacer;
	private Racer playerCar1;
	private Racer playerCar2;
	private Racer playerCar5;
	private Racer playerCar6;
	/**
	 * True once the start lights go green; the race timers run only while it is set.
	 */
	private boolean autoReplay;
	

	/**
	 * Scratch for the rotated surface values from which roll and pitch are derived.
	 */
	private final float[] cameraOffset = { 0, 0, 0 };






	/**
	 * The credits race run after the ending: no player control, a fixed track, scrolling text and
	 * a cycling camera.
	 */
	private boolean introMode;


	/**
	 * Update engine and brake sound volume and pitch.
	 */
	private final void updateEngineSounds() {
		// Pitch is the change in camera distance times 0.8, plus speed times 2, plus 0.5, so with
		// no change in distance a speed of 0.3 gives 1.1. In the intro the sound follows a car
		// chosen from the tick: tick 1300 gives 2, which maps to car 5.
		if (this.engineSound.isPlaying()) {
			Racer racer = this.cars[this.playerIndex];
			if (this.introMode) {
				int ndx = (int) (this.lapStartTime / 600.0);
				ndx %= this.cars.length;
				if (ndx > 0) {
					ndx = 7 - ndx;
				}
				racer = this.cars[ndx];
			}
			float rate = (racer.turnRate - racer.boostLevel)
					* 0.8f + racer.speed * 2;
			rate += 0.5f;
			this.engineSound.setRate(rate);
			float volume = 0;

			//volume rating
			float ax = this.cars[0].speed;
			// Volume is speed over baseGrip clamped to 0.3..1, times (15 - distance) / 15, times
			// 0.9, so a ratio of 0.6 at distance 5 gives 0.36. At distance 15 or more the product
			// is not positive, and the volume is 0.
			float ay = this.cars[0].baseGrip;
			ax = ax / ay;
			if (ax < 0.3f) {
				ax = 0.3f;
			}
			if (ax > 1.0f) {
				ax = 1.0f;
			}
			ax *= (15.0f - this.cars[0].boostLevel) / 15.0f;

			if (ax > 0) {
				volume += ax;
			}
			this.engineSound.setVolume(volume * 0.9f);
		} //end if playing
		if (this.brakeSound.isPlaying()) {
			float rate = 0;
			float volume;

			// average over the opponents that are within audible range
			float volumeSum = 0;
			int count = 0;

			// Only cars strictly between distance 0 and 15 count. Two cars at 3 and 12 give
			// volumes 0.8 and 0.2, averaging 0.5, which is scaled to 0.3.
			volume = (15.0f - this.cars[1].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[1].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[2].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[2].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[3].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[3].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[4].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[4].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[5].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[5].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[6].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[6].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[7].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[7].speed * 2;
				count++;
			}

			// The max with 1 keeps an empty set from dividing by zero, leaving volume 0 and rate
			// 0.5.
			volumeSum /= Math.max(count, 1);
			volumeSum *= 0.6f;
			this.brakeSound.setVolume(volumeSum);

			rate /= Math.max(count, 1);
			rate *= 0.8f;
			rate += 0.5f;
			this.brakeSound.setRate(rate);
		}
	}

	/**
	 * Position the race cameras and the sound listener.
	 */
	private final void updateOpponents()
	{
		// Places each viewport's camera, one per frameDivisor, and records the car's camera
		// distance; then moves the sound listener to the player. Viewport 0 follows the player
		// with cameraIndex, and viewport 1 follows player two with cameraIndexAlt.
		Racer o;
		int ndx;
		int lapNdx = 0;
		Racer[] list = this.cars;
		int index4 = this.playerIndex;
		if (this.introMode) {
			lapNdx = (int) (this.lapStartTime / 600.0);
			lapNdx %= this.cars.length;
			// Only this last value is kept: the tick within a 600-tick cycle, used by the intro's
			// close-up.
			lapNdx = (int) (this.lapStartTime % 600);
			if (lapNdx > 0) {
				list = this.cars;
			} else {
				list = this.cars;
			}
		}
		// The renderers are switched off here and turned on again only by the branches that enable
		// them.
		this.leftCamera.setEnabled(false);
		this.mapCamera.setEnabled(false);
		int viewportNdx = this.cameraIndex;
		for (int viewports = 0; viewports < frameDivisor; viewports++) {

			Frustum viewport = null;
			if (viewports == 0) {
				viewport = this.leftTouch;
				o = this.cars[this.playerIndex];
				viewportNdx = this.cameraIndex;
			} else {
				viewport = this.mapViewport;
				o = this.cars[this.opponentIndex];
				viewportNdx = this.cameraIndexAlt;
			}

			// Before the race runs and before tick 150, the camera sweeps in: up by -0.8 - t / 200
			// and forward by 0.4 + t / 450, so at tick 100 that is -1.3 and about 0.62.
			if (this.autoReplay || this.lapStartTime >= 150) {
				// While the car's raceStarted flag is clear, outside the intro, the chosen chase
				// view applies; otherwise the scene cuts to track cameras.
				if (!this.introMode && !o.raceStarted) {
					if (viewportNdx == 1) {
						viewport.copyPosition(o);
						viewport.setPerspective(true);
						// The chase direction comes from the history entry after historyIndex,
						// wrapping to 0. The three views differ in pitch, forward and up offsets.
						ndx = o.historyIndex + 1;
						if (ndx >= o.historyLength) {
							ndx = 0;
						}
						viewport.setDirection(
								o.throttleHistory[ndx], -0.25f,
								o.steerHistory[ndx]);
						viewport.moveForward(o.radius * 0.5f);
						viewport.moveUp(-0.8f);
					} else if (viewportNdx == 0) {
						viewport.copyPosition(o);
						viewport.setPerspective(true);
						ndx = o.historyIndex + 1;
						if (ndx >= o.historyLength) {
							ndx = 0;
						}
						viewport.setDirection(
								o.throttleHistory[ndx], -0.15f,
								o.steerHistory[ndx]);
						viewport.moveForward(0.6f);
						viewport.moveUp(-1.6f);
					} else if (viewportNdx == 2) {
						viewport.copyPosition(o);
						viewport.setPerspective(true);
						ndx = o.historyIndex + 1;
						if (ndx >= o.historyLength) {
							ndx = 0;
						}
						viewport.setDirection(
								o.throttleHistory[ndx], -0.4f,
								o.steerHistory[ndx]);
						viewport.moveForward(0.9f);
						viewport.moveUp(-3.5f);
					}  else if (viewportNdx == 0xFFFF) {
						float mx = o.speed
								* o.forwardX;
						float my = o.speed
								* o.forwardY;
						float mz = o.speed
								* o.forwardZ;
						viewport.setPosition(o.x + mx,
								o.y + my, o.z + mz);

						viewport.setDirection(
								o.forwardX, -o.forwardY,
								o.forwardZ);

						viewport.setPerspective(true);

						//chase camera
						viewport.moveUp(o.radius);
						viewport.moveForward(o.radius * 0.5f);
					}
				} else {
					this.leftCamera.setEnabled(true);
					this.mapCamera.setEnabled(true);
					// Intro close-up for the first 500 ticks of each 600-tick cycle, creeping
					// forward and looking at the car.
					if (this.introMode && lapNdx < 500) {
						viewport.setPosition(o.x + o.frontBodyPos[0] + o.rotationX,
								o.y + o.frontBodyPos[1], o.z + o.frontBodyPos[2] + o.rotationZ);
						viewport.setPerspective(true);
						ndx = o.historyIndex;
						int ndx2 = o.historyLength;
						viewport.setDirection(
								o.forwardX, o.forwardY, o.forwardZ);
						viewport.moveUp(1.5f);
						viewport.moveForward(0.1f + (lapNdx / 1200.0f));
						viewport.lookAt(o);
					} else if (this.staticMeshesC.length > 0) {
						// pick the track camera nearest to the car
						float rx = o.x;
						// Squared distance in x and z to each camera's centre. The nearest camera
						// wins, and its squared distance is kept in the car's downforce field.
						float rz = o.z;
						float dz2 = 0;
						float minDist = Float.MAX_VALUE;
						TriangleMesh tri = null;
						for (int cameraNdx = 0; cameraNdx < this.staticMeshesC.length; cameraNdx++) {
							tri = this.staticMeshesC[cameraNdx];
							MeshPart mat =
									tri.getMaterial();
							float recordX = mat.halfWidth;
							float recordY = mat.halfDepth;
							float carXDelta = rx - recordX;
							float carYDelta = rz - recordY;
							float carDistance = carYDelta * carYDelta +
									carXDelta * carXDelta;
							float carDelta = carDistance;
							if (minDist > carDelta) {
								minDist = carDelta;
								dz2 = cameraNdx;
							}
						}
						o.downforce = minDist;
						viewportNdx = (int) dz2;
						TriangleMesh mesh = this.staticMeshesC[viewportNdx];
						MeshPart material =
								mesh.getMaterial();
						viewport.setPosition(material.halfWidth,
								material.halfHeight, material.halfDepth);
						viewport.setPerspective(true);

						viewport.lookAt(o);

						// A fixed camera rises 4 above its spot and looks at the car. A riding one
						// starts at the car and drops by 1 plus 0.006 times the squared distance,
						// which is 1.6 at distance 10.
						if (mesh.flags == 1) {
							viewport.moveUp(4.0f);
						} else {
							viewport.copyPosition(o);
							viewport.moveUp(-1.0f +
									(o.downforce * -0.006f));
						}

					} else if (this.staticMeshesC.length == 0) {
						// With no track cameras, the view leads the car by its speed along its
						// forward vector.
						float reference = o.speed;
						reference *= o.forwardX;
						float mz = o.speed;
						mz *= o.forwardY;
						float mx = o.speed * o.forwardZ;
						viewport.setPosition(reference + o.x,
								mz + o.y, mx + o.z);
						viewport.setPerspective(true);

						viewport.offsetX = 0; viewport.offsetY = 1.5f; viewport.offsetZ = 0;
						viewport.moveUp(
								-o.radius * 3);
						if (o.forwardY > 0) {
							viewport.moveForward(0.5f + o.forwardY);
						} else {
							viewport.moveForward(0.5f
									+ (o.forwardY * -2));
						}
						viewport.offsetY -= 0.4f;
					}
				}
			} else {
				this.leftCamera.setEnabled(true);
				viewport.copyPosition(o);
				viewport.setPerspective(true);
				viewport.offsetX = 0; viewport.offsetY = 1.2f; viewport.offsetZ = 0;
				if (this.introMode) {
					viewport.moveUp(-2.5f);
				} else {
					viewport.moveUp(-0.8f - this.lapStartTime / 200.0f);
				}
				viewport.moveForward(0.4f + this.lapStartTime / 450.0f);
				viewport.offsetY -= 0.2f;
			}

			// No camera goes below the track's lower limit.
			if (viewport.y < currentTrack.lowerLimit) {
				viewport.y = currentTrack.lowerLimit;
			}

			float dx = viewport.x - o.x;
			float dy = viewport.y - o.y;
			float dz = viewport.z - o.z;
			// The distance is stored in both boostLevel and turnRate.
			o.boostLevel = (float) Math.sqrt((dx * dx)
					+ (dy * dy) + (dz * dz));
			o.turnRate = o.boostLevel;

		}

		o = this.cars[this.playerIndex];
		// The sound listener sits on player one's car, with pan taken from the main view.
		SoundManager.listenerX = o.x;
		SoundManager.listenerY = o.y;
		SoundManager.listenerZ = o.z;
		SoundManager.panFactor = this.leftTouch.speedY;
		SoundManager.updateSpatialVolumes();
	}

	/**
	 * Sort all racers.
	 */
	private final void sortRacePositions() {
		// One pass of neighbour swaps over the eight ranked references, top to bottom. Between
		// unfinished cars the higher rankScore goes first, and between two finished cars the lower
		// lapStartTime does; a finished car never swaps with an unfinished car below it. In one
		// pass a car can fall many places but rise only one, and onLoad runs a pass every tick.
		Racer temp;
		if (!this.firstRacer.pitDone &&
				this.firstRacer.rankScore <
				this.playerCar1.rankScore) {
			temp = this.firstRacer;
			this.firstRacer = this.playerCar1;
			this.playerCar1 = temp;
			orderChanged =
					true;
		}

		if (this.firstRacer.pitDone &&
				this.playerCar1.pitDone &&
				this.firstRacer.lapStartTime >
				this.playerCar1.lapStartTime)
		{
			temp = this.firstRacer;
			this.firstRacer = this.playerCar1;
			this.playerCar1 =
					temp;
			orderChanged = true;
		}

		if (!this.playerCar1.pitDone &&
				this.playerCar1.rankScore <
				this.playerCar2.rankScore) {
			temp = this.playerCar1;
			this.playerCar1 = this.playerCar2;
			this.playerCar2 = temp;
			orderChanged =
					true;
		}

		if (this.playerCar1.pitDone &&
				this.playerCar2.pitDone &&
				this.playerCar1.lapStartTime >
				this.playerCar2.lapStartTime)
		{
			temp = this.playerCar1;
			this.playerCar1 = this.playerCar2;
			this.playerCar2 =
					temp;
			orderChanged = true;
		}

		if (!this.playerCar2.pitDone && this.playerCar2.rankScore <
				this.fourthRacer.rankScore)
		{
			temp = this.playerCar2;
			this.playerCar2 = this.fourthRacer;
			this.fourthRacer = temp;
			orderChanged =
					true;
		}

		if (this.playerCar2.pitDone &&
				this.fourthRacer.pitDone &&
				this.playerCar2.lapStartTime >
				this.fourthRacer.lapStartTime)
		{
			temp = this.playerCar2;
			this.playerCar2 = this.fourthRacer;
			this.fourthRacer = temp;
			orderChanged = true;
		}

		// Network races rank only the first four places; places five to eight and the place
		// numbers in gear are updated only in other races.
		if (!aiEnabled || controller == null) {
			if (!this.fourthRacer.pitDone &&
					this.fourthRacer.rankScore <
					this.fifthRacer.rankScore)
			{
				temp = this.fourthRacer;
				this.fourthRacer = this.fifthRacer;
				this.fifthRacer = temp;
				orderChanged = true;
			}

			if (this.fourthRacer.pitDone &&
					this.fifthRacer.pitDone &&
					this.fourthRacer.lapStartTime >
					this.fifthRacer.lapStartTime)
			{
				temp = this.fourthRacer;
				this.fourthRacer =
						this.fifthRacer;
				this.fifthRacer = temp;
				orderChanged = true;
			}

			if (!this.fifthRacer.pitDone &&
					this.fifthRacer.rankScore <
					this.playerCar5.rankScore)
			{
				temp = this.fifthRacer;
				this.fifthRacer = this.playerCar5;
				this.playerCar5 = temp;
				orderChanged = true;
			}

			if (this.fifthRacer.pitDone &&
					this.playerCar5.pitDone &&
					this.fifthRacer.lapStartTime >
					this.playerCar5.lapStartTime)
			{
				temp = this.fifthRacer;
				this.fifthRacer = this.playerCar5;
				this.playerCar5 = temp;
				orderChanged = true;
			}

			if (!this.playerCar5.pitDone &&
					this.playerCar5.rankScore <
					this.playerCar6.rankScore)
			{
				temp = this.playerCar5;
				this.playerCar5 = this.playerCar6;
				this.playerCar6 = temp;
				orderChanged =
						true;
			}

			if (this.playerCar5.pitDone &&
					this.playerCar6.pitDone &&
					this.playerCar5.lapStartTime >
					this.playerCar6.lapStartTime)
			{
				temp = this.playerCar5;
				this.playerCar5 = this.playerCar6;
				this.playerCar6 = temp;
				orderChanged = true;
			}

			if (!this.playerCar6.pitDone &&
					this.playerCar6.rankScore <
					this.eighthRacer.rankScore)
			{
				temp = this.playerCar6;
				this.playerCar6 = this.eighthRacer;
				this.eighthRacer = temp;
				orderChanged = true;
			}
			if (this.playerCar6.pitDone &&
					this.eighthRacer.pitDone &&
					this.playerCar6.lapStartTime >
					this.eighthRacer.lapStartTime)
			{
				temp = this.playerCar6;
				this.playerCar6 = this.eighthRacer;
				this.eighthRacer = temp;
				orderChanged = true;
			}

			// Each car's gear field receives its place number.
			this.firstRacer.gear = 1;
			this.playerCar1.gear = 2;
			this.playerCar2.gear = 3;
			this.fourthRacer.gear = 4;
			this.fifthRacer.gear = 5;
			this.playerCar5.gear = 6;
			this.playerCar6.gear = 7;
			this.eighthRacer.gear = 8;
		}
	}





	private final static String cleanRaceBonusLabel = GameSettings.getString(R.string.race_cleanRaceBonus);
	private final static String challengeAchievedLabel = GameSettings.getString(R.string.race_challengeAchieved);
	private final static String challenge10Label = GameSettings.getString(R.string.race_challenge10);
	private final static String slowerLapText;
	private final static String fasterLapText;


	private static float[] scratchA;
	private static float[] scratchC;
	public static CarSetup carSetup;
	public static int totalLaps;

	private long bestLapMillis;
	private long currentLapMillis;


	private int finishedCars;

	private float[] scratchB = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	private float[] bestDistance = new float[] { 0, 0 };
	private float[] velocityScratch = new float[] { 0, 0 };
	private float[] velocityScratch2 = new float[] { 0, 0 };






	private float[] positionScores;



	/**
	 * Resolves one tick of contact for the active cars: car-to-car pushes, ground height and
	 * landing, turbo pads, walls, and checkpoint and lap crossings with lap timing. The active
	 * cars are car 0 alone in challenges, the four network slots in network races, and all eight
	 * otherwise.
	 */
	private void updateRacers() {
		int maxCars = challengeMode ? 1 : cars.length;
		if (aiEnabled) {
			maxCars = aiCars.length;
		}
		// More than three ticks off the ground counts as air time for the player.
		if (cars[playerIndex].frameCount > 3) {
			if(raceResult != null)
				raceResult.airTicks++;
		}
		for (int index = 0; index < maxCars; index++) {
			cars[index].crashed = false;
		}
		// push overlapping cars apart and exchange momentum, up to three passes
		int collisionLimit = 3;
		// A pass that finds no contact ends the loop early.
		boolean collided = true;
		while (collided && collisionLimit > 0) {
			collided = false;
			collisionLimit--;
			for (int first = 0; first < maxCars; first++) {
				cars[first].debugFlag = false;
				cars[first].stuck = false;
				cars[first].bestLap = 0;
				cars[first].wallHits = 0;
				cars[first].longG = -3.4028235E38f;
				if (raceProgress.detail >= 3) {
					if (first == 0) {
						cars[0].updateNearestPart(obstacleZones);
					} else {
						cars[first].updateNearestPart(obstacleZones);
					}
				}
				Racer racer = cars[first];
				for (int second = first + 1; second < maxCars; second++) {

					Racer racer2 = cars[second];
					float reach = racer.radius + racer2.radius;
					float halfReach = 0.5f * reach;
					float quarterReach = 0.5f * halfReach;
					float dx = racer.x - racer2.x;
					float dz = racer.z - racer2.z;
					float dy = racer.y - racer2.y;
					// A cheap box test on x, z and half the height runs before the circle test;
					// the body-point tests below then decide.
					if (!(dx > reach) && !(dx < -reach) && !(dz > reach) && !(dz < -reach) && !(dy < -halfReach) && !(dy > halfReach)
							&& (float) Math.sqrt(dx * dx + dz * dz) < reach) {
						collided = true;
						float frontFrontX = racer.x + racer.frontBodyPos[0] - (racer2.x + racer2.frontBodyPos[0]);
						float frontFrontZ = racer.z + racer.frontBodyPos[2] - (racer2.z + racer2.frontBodyPos[2]);
						float frontRearX = racer.x + racer.frontBodyPos[0] - (racer2.x + racer2.rearBodyPos[0]);
						float frontRearZ = racer.z + racer.frontBodyPos[2] - (racer2.z + racer2.rearBodyPos[2]);
						float rearFrontX = racer.x + racer.rearBodyPos[0] - (racer2.x + racer2.frontBodyPos[0]);
						float rearFrontZ = racer.z + racer.rearBodyPos[2] - (racer2.z + racer2.frontBodyPos[2]);
						float rearRearX = racer.x + racer.rearBodyPos[0] - (racer2.x + racer2.rearBodyPos[0]);
						float rearRearZ = racer.z + racer.rearBodyPos[2] - (racer2.z + racer2.rearBodyPos[2]);
						float frontFront = (float) Math.sqrt(frontFrontX * frontFrontX + frontFrontZ * frontFrontZ);
						float frontRear = (float) Math.sqrt(frontRearX * frontRearX + frontRearZ * frontRearZ);
						float rearFront = (float) Math.sqrt(rearFrontX * rearFrontX + rearFrontZ * rearFrontZ);
						float rearRear = (float) Math.sqrt(rearRearX * rearRearX + rearRearZ * rearRearZ);
						float contactRadius = racer.lateralGrip + racer2.lateralGrip;
						// When none of the four front and rear point pairs is within the two
						// half-widths, the inner loop ends for this first car.
						if (!(frontFront < contactRadius) && !(frontRear < contactRadius) && !(rearFront < contactRadius)
								&& !(rearRear < contactRadius)) {
							break;
						}
						// pick the closest pair of contact points
						float overlap;
						if (frontFront < frontRear) {
							if (frontFront < rearFront) {
								if (frontFront < rearRear) {
									overlap = contactRadius - frontFront;
									bestDistance[0] = frontFrontX;
									bestDistance[1] = frontFrontZ;
								} else {
									overlap = contactRadius - rearRear;
									bestDistance[0] = rearRearX;
									bestDistance[1] = rearRearZ;
								}
							} else {
								if (rearFront < rearRear) {
									overlap = contactRadius - rearFront;
									bestDistance[0] = rearFrontX;
									bestDistance[1] = rearFrontZ;
								} else {
									bestDistance[0] = rearRearX;
									bestDistance[1] = rearRearZ;
									overlap = contactRadius - rearRear;
								}
							}
						} else {
							if (frontRear < rearFront) {
								if (frontRear < rearRear) {
									bestDistance[0] = frontRearX;
									bestDistance[1] = frontRearZ;
									overlap = contactRadius - frontRear;
								} else {
									bestDistance[0] = rearRearX;
									bestDistance[1] = rearRearZ;
									overlap = contactRadius - rearRear;
								}
							} else {
								if (rearFront < rearRear) {
									bestDistance[0] = rearFrontX;
									bestDistance[1] = rearFrontZ;
									overlap = contactRadius - rearFront;
								} else {
									bestDistance[0] = rearRearX;
									bestDistance[1] = rearRearZ;
									overlap = contactRadius - rearRear;
								}
							}
						}
						// Contacts involving a player car count toward the clean-lap and hits
						// bonuses.
						if (racer.playerControlled || racer2.playerControlled) {
							collisionCount++;
						}
						// Both cars move by the full overlap along the unit normal, in opposite
						// directions. With half-widths summing to 1.6 and the closest pair at 1.2,
						// each moves 0.4.
						TrigMath.normalize2D(bestDistance);
						racer.x += bestDistance[0] * overlap;
						racer.z += bestDistance[1] * overlap;
						racer2.x -= bestDistance[0] * overlap;
						racer2.z -= bestDistance[1] * overlap;
						racer.crashed = true;
						racer2.crashed = true;
						velocityScratch[0] = racer.rotationX;
						velocityScratch[1] = racer.rotationZ;
						velocityScratch2[0] = racer2.rotationX;
						velocityScratch2[1] = racer2.rotationZ;
						// Elastic exchange along the normal, weighted by massFactor, on the planar
						// motion held in rotationX and rotationZ. Equal masses of 1 with normal
						// speeds -1 and 0 give an impulse of -1, which swaps them.
						float impulse = 2.0f * (TrigMath.dotProduct(velocityScratch, bestDistance) - TrigMath.dotProduct(velocityScratch2, bestDistance))
								/ (racer.massFactor + racer2.massFactor);
						velocityScratch[0] -= impulse * racer2.massFactor * bestDistance[0];
						velocityScratch[1] -= impulse * racer2.massFactor * bestDistance[1];
						velocityScratch2[0] += impulse * racer.massFactor * bestDistance[0];
						velocityScratch2[1] += impulse * racer.massFactor * bestDistance[1];
						racer2.rotationX = velocityScratch2[0];
						racer2.rotationZ = velocityScratch2[1];
						racer.rotationX = velocityScratch[0];
						racer.rotationZ = velocityScratch[1];
						// Throttle is cut by how far the new motion points against each car's
						// heading.
						float damping2 = -TrigMath.dot2D(velocityScratch2[0], velocityScratch2[1], racer2.forwardX, racer2.forwardZ);
						float damping1 = -TrigMath.dot2D(velocityScratch[0], velocityScratch[1], racer.forwardX, racer.forwardZ);
						racer2.throttle *= 1.0f - damping2;
						racer.throttle *= 1.0f - damping1;
						// Bump sound at most once per 30 frameTimer ticks, with volume 2 * overlap
						// / quarterReach clamped to 0.2..1.
						if (racer.frameTimer > 30) {
							racer.frameTimer = 0;
							float volume = 2.0f * (overlap / quarterReach);
							if (volume > 1.0f) {
								volume = 1.0f;
							}
							if (volume < 0.2f) {
								volume = 0.2f;
							}
							bumpSounds[first].priority = (int) (50.0f - 2.0f * (0.5f * (racer.boostLevel + racer2.boostLevel)));
							bumpSounds[first].rightVolume = volume;
							bumpSounds[first].leftVolume = 1.0f;
							bumpSounds[first].playAt(0.5f * (racer.x + racer2.x), 0.5f * (racer.y + racer2.y), 0.5f * (racer.z + racer2.z));
						}
						collided = true;
					}
				}
			}
		}
		// ground contact
		for (int carIndex = 0; carIndex < maxCars; carIndex++) {
			Racer racer = cars[carIndex];
			cars[carIndex].debugFlag = false;
			cars[carIndex].bestLap = 0;
			cars[carIndex].wallHits = 0;
			cars[carIndex].longG = -3.4028235E38f;
			float posX = racer.x;
			float posZ = racer.z;
			float posY = racer.y;
			float lastX = racer.lastX;
			float lastZ = racer.lastZ;
			// The fallback probe starts at last tick's position, raised by the wheel centre
			// height.
			float probeY = racer.lastY + racer.wheelOffsetB;
			for (int zoneIndex = 0; zoneIndex < startZones.length; zoneIndex++) {
				TriangleMesh zone = startZones[zoneIndex];
				if (posX >= zone.minX && posX <= zone.maxX && posZ >= zone.minZ && posZ <= zone.maxZ) {
					float reach = 0.5f;
					// The ray reaches 0.5, or further when the car falls faster than that per
					// tick.
					if (racer.rotationY < 0.0f && -racer.rotationY > 0.5f) {
						reach = -racer.rotationY;
					}
					Model hit = zone.raycastSegment(posX, posY, posZ, reach, hitBuffer);
					if (hit == null) {
						// No hit within reach: only the highest surface below the previous
						// position is noted, for the shadow and tilt.
						if (zone.raycastFirst(lastX, probeY, lastZ, scratchB) != null && scratchB[0] > racer.longG) {
							racer.ghostBlend = scratchB[0];
							racer.longG = racer.ghostBlend;
							TrigMath.rotateYAxis(-racer.speedY, scratchB[1], scratchB[2], scratchB[3], cameraOffset);
							racer.rollAngle = TrigMath.atan2Degrees(cameraOffset[2], cameraOffset[1]) - 90.0f;
							racer.pitchAngle = TrigMath.atan2Degrees(cameraOffset[0], cameraOffset[1]) - 90.0f;
						}
					} else {
						int handle = hit.handle;
						float gap = racer.y - hitBuffer[0];
						if (hitBuffer[0] > racer.longG) {
							racer.ghostBlend = hitBuffer[0];
							racer.longG = racer.ghostBlend;
							TrigMath.rotateYAxis(-racer.speedY, hitBuffer[1], hitBuffer[2], hitBuffer[3], cameraOffset);
							racer.rollAngle = TrigMath.atan2Degrees(cameraOffset[2], cameraOffset[1]) - 90.0f;
							racer.pitchAngle = TrigMath.atan2Degrees(cameraOffset[0], cameraOffset[1]) - 90.0f;
						}
						// Landing: the car is on the surface or within reach below it.
						if (gap <= 0.0f && gap > -reach) {
							String description = hit.description;
							// Surfaces described w1 cap the car's checkpointIndex at the surface's
							// frame, and w2 raise it to at least that value.
							if (description.startsWith("w1") && racer.checkpointIndex > hit.frame) {
								racer.checkpointIndex = hit.frame;
							}
							if (description.startsWith("w2") && racer.checkpointIndex < hit.frame) {
								racer.checkpointIndex = hit.frame;
							}
							String name = hit.name;
							if (name.startsWith("floor")) {
								racer.landFrames++;
							}
							racer.y = hitBuffer[0];
							// Landing sound when falling faster than 0.2 per tick, at most once
							// per 15 frameTimer ticks.
							if (racer.rotationY < -0.2f && autoReplay && racer.frameTimer > 15) {
								racer.frameTimer = 0;
								groundSounds[carIndex].priority = (int) (50.0f - 2.0f * racer.boostLevel);
								groundSounds[carIndex].leftVolume = 1.0f;
								groundSounds[carIndex].playAt(racer.x, racer.y, racer.z);
							}
							// Vertical speed becomes the rise since offsetY, capped at 0.2.
							racer.rotationY = racer.y - racer.offsetY;
							if (racer.rotationY > 0.2f) {
								racer.rotationY = 0.2f;
							}
							if (carIndex == playerIndex && racer.frameCount > 3) {
								raceResult.jumps++;
							}
							racer.frameCount = 0;
							cars[carIndex].finished = false;
							racer.setMode(1);
							TrigMath.rotateYAxis(-racer.speedY, hitBuffer[1], hitBuffer[2], hitBuffer[3], cameraOffset);
							float roll = TrigMath.atan2Degrees(cameraOffset[2], cameraOffset[1]) - 90.0f;
							float pitch = TrigMath.atan2Degrees(cameraOffset[0], cameraOffset[1]) - 90.0f;
							// Pitch and roll move 20% toward the surface angles on each landing
							// tick.
							racer.speedZ = 0.2f * roll + 0.8f * racer.speedZ;
							racer.speedX = 0.2f * pitch + 0.8f * racer.speedX;
						}
						// Two surface hits in one tick end the search for this car.
						racer.bestLap++;
						if (racer.bestLap > 1) {
							break;
						}
					}
				}
			}
		}
		for (int zoneIndex = 0; zoneIndex < finishZones.length; zoneIndex++) {
			TriangleMesh zone = finishZones[zoneIndex];
			for (int carIndex = 0; carIndex < maxCars; carIndex++) {
				Racer racer = cars[carIndex];
				float posX = racer.x;
				float posZ = racer.z;
				if (posX >= zone.minX && posX <= zone.maxX && posZ >= zone.minZ && posZ <= zone.maxZ) {
					// Turbo pads give 50 boost frames and full throttle to any car whose x and z
					// lie inside.
					racer.boostFrames = 50;
					racer.throttle = 1.0f;
				}
			}

		}
		// wall hits
		for (int zoneIndex = 0; zoneIndex < boostZones.length; zoneIndex++) {
			TriangleMesh zone = boostZones[zoneIndex];
			for (int carIndex = 0; carIndex < maxCars; carIndex++) {
				Racer racer = cars[carIndex];
				// A car takes at most two wall hits per tick, and switch walls only affect a car
				// whose current checkpoint equals the wall's id.
				if (racer.wallHits >= 2 || zone.index == TriangleMesh.nextId && zone.id != racer.currentCheckpoint) {
					continue;
				}
				float relX = racer.x - racer.scaleX;
				float relY = racer.y - racer.scaleY;
				float relZ = racer.z - racer.scaleZ;
				float frontX = racer.frontBodyPos[0] + relX;
				float frontZ = racer.frontBodyPos[2] + relZ;
				float fromX = racer.scaleX;
				float fromY = racer.scaleY;
				float fromZ = racer.scaleZ;
				float radius = racer.radius * 0.5f;
				// Bounding test expanded by the half radius, and by 0.6 of it vertically.
				if (relX + radius < zone.minX || relX - radius > zone.maxX || 0.6f * radius + relY < zone.minY || relY - 0.6f * radius > zone.maxY || relZ + radius < zone.minZ || relZ - radius > zone.maxZ) {
					continue;
				}
				// A sphere at the nose, sized 0.9 of the half-width, is tested first, then the
				// body sphere.
				boolean frontHit = zone.collideSphere(frontX, relY, frontZ, fromX, fromY, fromZ, 0.9f * racer.lateralGrip, hitBuffer);
				boolean bodyHit = false;
				if (!frontHit) {
					bodyHit = zone.collideSphere(relX, relY, relZ, fromX, fromY, fromZ, radius, hitBuffer);
				}
				if (frontHit || bodyHit) {
					// finishedCars counts the player's wall hits since the last lap, for the
					// clean-lap check.
					if (racer.playerControlled) {
						finishedCars++;
					}
					racer.targetOffsetX = hitBuffer[4];
					racer.targetOffsetZ = hitBuffer[6];
					racer.stuck = true;
					// The car is pushed out by the depth along the normal.
					float pushX = hitBuffer[4] * hitBuffer[3];
					float pushY = hitBuffer[5] * hitBuffer[3];
					float pushZ = hitBuffer[6] * hitBuffer[3];
					racer.x += pushX;
					racer.y += pushY;
					racer.z += pushZ;
					float sparkVelX = 0.3f * racer.rotationX + 0.1f * racer.speed * hitBuffer[4];
					float sparkVelY = 0.3f * racer.rotationY + 0.1f * racer.speed * hitBuffer[5];
					float sparkVelZ = 0.3f * racer.rotationZ + 0.1f * racer.speed * hitBuffer[6];
					// The motion is mirrored about the wall and kept at 70%, so heading straight
					// in at -1 along the normal comes out at 0.7.
					float approach = hitBuffer[4] * -racer.rotationX + hitBuffer[5] * -racer.rotationY + hitBuffer[6] * -racer.rotationZ;
					float approachX = approach * hitBuffer[4];
					float approachZ = approach * hitBuffer[6];
					racer.rotationX = 0.7f * (racer.rotationX + approachX * 2.0f);
					racer.rotationZ = 0.7f * (racer.rotationZ + approachZ * 2.0f);
					float damping = -TrigMath.dot2D(hitBuffer[4], hitBuffer[6], racer.forwardX, racer.forwardZ);
					racer.throttle *= 1.0f - damping;
					// More sparks at higher speed: 2 above 0.1, 4 above 0.15, 6 above 0.3 and 8
					// above 0.35.
					if (racer.speed > 0.1f) {
						particleEmitter.spawnWithVelocity(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
						particleEmitter.spawnWithVelocity(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
						if (racer.speed > 0.15f) {
							particleEmitter.spawnWithVelocity(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
							particleEmitter.spawnWithVelocity(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);

							if (racer.speed > 0.3f) {
								particleEmitter.spawnWithVelocity(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
								particleEmitter.spawnWithVelocity(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);

								if (racer.speed > 0.35f) {
									particleEmitter.spawnWithVelocity(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
									particleEmitter.spawnWithVelocity(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
								}
							}
						}
					}
					racer.wallHits++;
					// Wall sound at most once per 10 frameTimer ticks, louder with speed over
					// baseGrip.
					if (racer.frameTimer > 10) {
						racer.frameTimer = 0;
						bumpSounds[carIndex].priority = (int) (50.0f - 2.0f * racer.boostLevel);
						bumpSounds[carIndex].rightVolume = racer.speed / racer.baseGrip;
						bumpSounds[carIndex].leftVolume = 1.0f;
						bumpSounds[carIndex].playAt(hitBuffer[0], hitBuffer[1], hitBuffer[2]);
					}
				}
			}
		}

		// checkpoints and lap counting
		int carIndex = 0;
		while (true) {
			if (carIndex >= maxCars) {
				break;
			}
			Racer racer = cars[carIndex];
			// Each car tests its current target sector ahead and the one before it behind,
			// wrapping at both ends of the carCount sectors.
			int sector = racer.currentCheckpoint;
			int previous = sector - 1;
			int next = sector + 1;
			if (previous < 0) {
				previous = carCount - 1;
			}
			if (next >= carCount) {
				next = 0;
			}
			TriangleMesh mesh = checkpointZones[sector];
			TriangleMesh backMesh = checkpointZones[previous];
			float x = racer.x;
			float y = racer.y;
			float z = racer.z;
			float fromX = racer.scaleX;
			float fromY = racer.scaleY;
			float fromZ = racer.scaleZ;
			float radius = racer.radius;
			// Tested at the current position and at the position less scaleX and scaleZ, each
			// within one unit of the sector's box.
			if ((x >= mesh.minX - 1.0f && x <= mesh.maxX + 1.0f && z >= mesh.minZ - 1.0f && z <= mesh.maxZ + 1.0f || x - fromX >= mesh.minX - 1.0f && x - fromX <= mesh.maxX + 1.0f
					&& z - fromZ >= mesh.minZ - 1.0f && z - fromZ <= mesh.maxZ + 1.0f) && mesh.isSphereBlocked(x, y, z, fromX, fromY, fromZ, radius, hitBuffer)) {
				// A positive [7] advances the target sector.
				if (hitBuffer[7] > 0.0f) {
					racer.currentCheckpoint = next;
				}
				// Completes a lap. Cars start with the last sector as their target, so the first
				// crossing records lapTimes entry 0, and entry totalLaps is recorded on crossing
				// number totalLaps + 1.
				if (next == 0) {
					racer.currentLap++;
					racer.checkpointIndex = 0;
					racer.driftCharge += 0.3f;
					if (racer.driftCharge > 1.0f) {
						racer.driftCharge = 1.0f;
					}
					racer.checkpointCount = 0;
					// Each lap is timed once, and positionIndex wraps to 0 at 100.
					if (racer.positionIndex < racer.currentLap) {
						int lap = racer.positionIndex;
						racer.positionIndex++;
						if (racer.positionIndex >= 100) {
							racer.positionIndex = 0;
						}
						// The part of this tick after the crossing comes off the lap: distance 0.1
						// at speed 0.4 in a 33.3 ms tick is about 8 ms.
						long lateTime = (long) (frameIntervalMs * (hitBuffer[3] / racer.speed));
						lapElapsed[carIndex] -= lateTime;
						if (!challengeMode) {
							long lapTime = lapElapsed[carIndex];
							lapTimes[lap][carIndex] = lapTime;
							lapElapsed[carIndex] = 0;

							// Minutes, seconds and hundredths: 83,456 ms gives 1, 23 and 45.
							long minutes = lapTime / 60000;
							long wholeMillis = 60000 * minutes;
							long seconds = (lapTime - wholeMillis) / 1000;
							wholeMillis += 1000 * seconds;
							long hundredths = (lapTime - wholeMillis) / 10;
							if (hundredths < 0) {
								hundredths = 0;
							}
							// In split screen, when either player is already done, this player's
							// crossing ends their race too.
							if (racer.playerControlled && lap != totalLaps && (cars[opponentIndex].doneRacing || cars[playerIndex].doneRacing)) {
								cellPlayerFlag = true;
								autoThrottle = true;
								cameraIndex = 5;
								racer.playerControlled = false;
								racer.doneRacing = true;
							}
							// Single screen only: the lap clock shows the lap, green with the
							// faster text when it beats the best lap, or with the finish text on
							// the last crossings.
							if (carIndex == playerIndex && frameDivisor == 1) {
								lapClock.elapsed = minutes;
								lapClock.endTime = seconds;
								lapClock.startTime = hundredths;
								lapClock.dirty = true;
								lapClock.visible = true;
								lapClock.color = Color.WHITE;
								messageText.setColor2(Color.WHITE);
								messageText.visible = true;
								if (lap < totalLaps - 1 && !racer.pitDone) {
									if (lapTimes[lap][carIndex] < bestLapMillis) {
										messageText.setText(fasterLapText);
										lapClock.color = Color.LIGHT_GREEN;
									} else {
										messageText.setText(slowerLapText);
									}
									messageText.dirty = true;
									activeSlot = 120;
								} else {
									messageText.dirty = true;
									messageText.setText(raceFinished);
									activeSlot = 120;
								}
							}
							// Final-lap notice in cream at the start of the last lap.
							if ((carIndex == playerIndex || carIndex == playerIndex && frameDivisor == 2) && lap == totalLaps - 1 && !racer.pitDone && !cellPlayerFlag) {
								messageText.setText(lastLapText);
								messageText.setColor2(Color.CREAM);
								messageText.dirty = true;
								messageText.visible = true;
								activeSlot = 120;
							}
							if (carIndex == playerIndex) {
								if (firstRacer == racer) {
									raceResult.ledAllLaps = true;
								}
								// A lap is clean when the player had no wall hits and no new car
								// contacts during it.
								int newCollisions = collisionCount - lastCollisionCount;
								lastCollisionCount = collisionCount;
								raceResult.bumps += newCollisions;
								if (finishedCars == 0 && newCollisions == 0) {
									raceResult.cleanLaps++;
								}
								finishedCars = 0;
							}
							// Best lap of the race, which also lowers the track record when it is
							// lower or unset.
							if ((lapTimes[lap][carIndex] < bestLapMillis || bestLapMillis == 0) && !cellPlayerFlag && carIndex == playerIndex) {
								bestLapMillis = lapTimes[lap][carIndex];
								endPos.elapsed = minutes;
								endPos.endTime = seconds;
								endPos.startTime = hundredths;
								if (currentTrack.bestLapTime > bestLapMillis || currentTrack.bestLapTime == 0) {
									currentTrack.bestLapTime = bestLapMillis;
								}
							}
							// A car finishing sums all its lap entries into its total, split into
							// minutes, seconds and hundredths.
							if (lap == totalLaps && !cars[carIndex].pitDone) {
								cars[carIndex].pitDone = true;
								cars[carIndex].totalTime = 0;
								for (int lapIndex = 0; lapIndex <= totalLaps; lapIndex++) {
									cars[carIndex].totalTime += lapTimes[lapIndex][carIndex];
								}
								long totalMinutes = cars[carIndex].totalTime / 60000;
								long totalWholeMillis = 60000 * totalMinutes;
								long totalSeconds = (cars[carIndex].totalTime - totalWholeMillis) / 1000;
								totalWholeMillis += 1000 * totalSeconds;
								long totalHundredths = (cars[carIndex].totalTime - totalWholeMillis) / 10;
								cars[carIndex].timeA = totalHundredths;
								cars[carIndex].timeB = totalSeconds;
								cars[carIndex].timeC = totalMinutes;
							}
							if (carIndex == playerIndex) {
								if (racer.positionIndex <= totalLaps) {
									hudOffset.timestamp = racer.positionIndex + 1;
								}
								// The player's finish. In single screen, or when player two is
								// already done, the results sequence starts; the total goes into
								// the track's best time, and control passes to the AI with camera
								// 5.
								if (lap == totalLaps && !cellPlayerFlag) {
									if (frameDivisor == 1 || cars[opponentIndex].doneRacing) {
										cellPlayerFlag = true;
										autoThrottle = true;
									}
									raceResult.distance += totalLaps;
									gridCell12.clipRegion = leftLight;
									gridCell12.dirty = true;
									for (int lapIndex = 0; lapIndex <= lap; lapIndex++) {
										currentLapMillis += lapTimes[lapIndex][carIndex];
									}
									if (currentTrack.bestTime > currentLapMillis || currentTrack.bestTime == 0) {
										currentTrack.bestTime = currentLapMillis;
									}
									cameraIndex = 5;
									cars[playerIndex].playerControlled = false;
									cars[playerIndex].doneRacing = true;
								}
							}
							// Player two's finish mirrors the player's, using cameraIndexAlt.
							if (carIndex == opponentIndex && frameDivisor == 2) {
								if (racer.positionIndex <= totalLaps) {
									brakeButton.timestamp = racer.positionIndex + 1;
								}
								if (lap == totalLaps && !cellPlayerFlag) {
									if (cars[playerIndex].doneRacing) {
										cellPlayerFlag = true;
										autoThrottle = true;
									}
									gridCell12.clipRegion = leftLight;
									gridCell12.dirty = true;
									for (int lapIndex = 0; lapIndex <= lap; lapIndex++) {
										currentLapMillis += lapTimes[lapIndex][carIndex];
									}
									if (currentTrack.bestTime > currentLapMillis || currentTrack.bestTime == 0) {
										currentTrack.bestTime = currentLapMillis;
									}
									cameraIndexAlt = 5;
									cars[opponentIndex].playerControlled = false;
									cars[opponentIndex].doneRacing = true;
								}
							}
						} else {
							// Time challenge: the lap time is the running lapElapsed. In ghost
							// mode it is reset every lap, so the best single lap is the score;
							// otherwise it runs for the whole race.
							if (carIndex == playerIndex) {
								if (lap == totalLaps - 1 && !racer.pitDone) {
									messageText.setText(lastLapText);
									messageText.dirty = true;
									messageText.visible = true;
									activeSlot = 120;
								}
								if (racer.positionIndex <= totalLaps) {
									hudOffset.timestamp = racer.positionIndex + 1;
								}
								lapTimes[lap][carIndex] = lapElapsed[carIndex];
								if ((lapTimes[lap][carIndex] < bestLapMillis || bestLapMillis == 0) && ghostMode && !cellPlayerFlag) {
									bestLapMillis = lapTimes[lap][carIndex];
									// Targets that are met turn their labels sage.
									if (bestLapMillis <= activeSession.timeA) {
										trackLabelA.color = Color.SAGE;
									}
									if (bestLapMillis <= activeSession.timeB) {
										trackLabelB.color = Color.SAGE;
									}
									if (bestLapMillis <= activeSession.timeC) {
										trackLabelC.color = Color.SAGE;
									}
									endPos.elapsed = bestLapMillis / 60000;
									endPos.endTime = (bestLapMillis - endPos.elapsed * 60000) / 1000;
									endPos.startTime = (bestLapMillis - endPos.elapsed * 60000 - endPos.endTime * 1000) / 10;
									if (endPos.startTime < 0) {
										endPos.startTime = 0;
									}
									if (currentTrack.bestLapTime > bestLapMillis || currentTrack.bestLapTime == 0) {
										currentTrack.bestLapTime = bestLapMillis;
									}
								}
								// End of the challenge: the total becomes lastTouchTime, and a
								// better time than the stored one sets cellEnabled and the class
								// record on the track.
								if (lap == totalLaps && !cellPlayerFlag) {
									lastTouchTime = lapElapsed[carIndex];
									if(activeSession != null && !ghostMode) {
										if (lastTouchTime <= activeSession.timeA) {
											trackLabelA.color = Color.SAGE;
										}
										if (lastTouchTime <= activeSession.timeB) {
											trackLabelB.color = Color.SAGE;
										}
										if (lastTouchTime <= activeSession.timeC) {
											trackLabelC.color = Color.SAGE;
										}
									}
									cellPlayerFlag = true;
									raceResult.distance += totalLaps;
									autoThrottle = true;
									gridCell12.clipRegion = leftLight;
									gridCell12.dirty = true;
									if (bestLapTime > lastTouchTime || bestLapTime == 0) {
										cellEnabled = true;
										bestLap.bestTime = lastTouchTime;
										if ("A".equals(playerModel.label)) {
											currentTrack.bestLapTimeTTA = lastTouchTime;
										}
										if ("B".equals(playerModel.label)) {
											currentTrack.bestLapTimeTTB = lastTouchTime;
										}
										if ("C".equals(playerModel.label)) {
											currentTrack.bestLapTimeTTC = lastTouchTime;
										}

									}
									if (GameApp.isOnlineReady() && GameEngine.getGameServiceActivity() != null) {
										GameEngine.getGameServiceActivity();
									}
									cameraIndex = 5;
									cars[playerIndex].playerControlled = false;
									cars[playerIndex].doneRacing = true;
								}
								if (ghostMode) {
									lapElapsed[carIndex] = 0;
								}
							}
						}
					}
				}
			}
			// driving backwards over the checkpoint
			if ((x >= backMesh.minX - 1.0f && x <= backMesh.maxX + 1.0f && z >= backMesh.minZ - 1.0f && z <= backMesh.maxZ + 1.0f || x - fromX >= backMesh.minX - 1.0f && x - fromX <= backMesh.maxX + 1.0f
					&& z - fromZ >= backMesh.minZ - 1.0f && z - fromZ <= backMesh.maxZ + 1.0f) && backMesh.isSphereBlocked(x, y, z, fromX, fromY, fromZ, radius, hitBuffer) && hitBuffer[7] < 0.0f) {
				// A negative [7] on the sector behind steps the target back, and leaving
				// checkpoint 0 backwards also takes a lap away.
				if (racer.currentCheckpoint == 0) {
					racer.currentLap--;
				}
				racer.currentCheckpoint = previous;
			}

			carIndex++;
		}
	}


/**
 * Race scene. Handles keyboard, gamepad and touch input for one or two players.
 */

    // Touch bounds of player one's buttons.

    // Touch bounds of player two's buttons.

    private boolean initialized;

    /**
     * Gamepad triggers as 0 or 1, merged with the pedal inputs by max in onLoad.
     */
    private float leftTrigger;
    private float rightTrigger;
    /**
     * Which steer button or key is held, so releasing one can fall back to the other.
     */
    private float rightSteerInput;
    private float leftSteerInput;

    private float brakeInputTwo;
    /**
     * Player two's stick x; onLoad prefers it over the buttons beyond ±0.05.
     */
    private float stickSteerTwo;
    private float leftTriggerTwo;
    private float rightTriggerTwo;
    private float rightSteerTwoInput;
    private float leftSteerTwoInput;


    // Bounds of the touch steering dial.


    // Results screen steps; a confirm press skips ahead while the timer is past 50.

    // Pointer ids currently holding each button, -1 when free.
    private int rightPointerId;
    private int leftPointerId;
    private int brakePointerId;
    private int boostPointerId;
    private int throttlePointerId;
    private int cameraPointerId;
    private int dialPointerId;
    private int rightPointerIdTwo;
    private int leftPointerIdTwo;
    private int brakePointerIdTwo;
    private int boostPointerIdTwo;
    private int throttlePointerIdTwo;

    /**
     * Last dial touch, read by applySteering.
     */
    private int dialTouchX;
    private int dialTouchY;
    /**
     * Wheel angle in degrees from the last accepted dial touch.
     */
    private float steerAngle;
    private boolean steerButtonsDisabled;
    private PooledSound[] carSounds;

    /**
     * Marks every car that stands on one of the block meshes and stores the surface height under it.
     */
    private void markCarsInBlock() {
        // Cars already marked are skipped, so where blocks overlap, the earliest block in
        // obstacleZones sets the height. This method never clears onBlock.
        for (int zone = 0; zone < obstacleZones.length; zone++) {
            TriangleMesh block = obstacleZones[zone];
            int count = cars.length;
            for (int slot = 0; slot < count; slot++) {
                Racer candidate = cars[slot];
                if (!candidate.onBlock) {
                    float carX = candidate.x;
                    float carZ = candidate.z;
                    // Inside the block's bounds, on its surface, and no more than one unit above or two below it.
                    if (carX >= block.minX && carX <= block.maxX && carZ >= block.minZ && carZ <= block.maxZ
                            && block.findSurfaceAt(carX, carZ, hitBuffer) != null
                            && hitBuffer[0] + 1.0F > candidate.y && hitBuffer[0] < candidate.y + 2.0F) {
                        // ghostBlend is the height onLoad uses for the car's shadow.
                        candidate.ghostBlend = hitBuffer[0];
                        candidate.onBlock = true;
                    }
                }
            }
        }
    }

    /**
     * Key release clears the matching input. Player one's branch takes any device in single
     * screen, and player two's takes only playerTwoId in split screen.
     */
    @Override
    public final void onEventReleased(KeyEventData evt) {
        int code = evt.getKeyCode();
        int action = evt.getAction();
        if (evt.getDeviceId() == playerOneId || frameDivisor == 1) {
            if (action == KeyEvent.ACTION_UP) {
                switch (code) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_A:
                        // Releasing either steer key also zeroes steerInput.
                        leftSteerInput = 0;
                        steerInput = 0;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_D:
                        rightSteerInput = 0;
                        steerInput = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R2:
                    case KeyEvent.KEYCODE_BUTTON_R1:
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_SHIFT_LEFT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_1:
                        throttleInput = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X:
                    case KeyEvent.KEYCODE_SPACE:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_3:
                        boostInput = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_L2:
                    case KeyEvent.KEYCODE_BUTTON_L1:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_CTRL_LEFT:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_6:
                        brakeInput = 0;
                        break;
                }
            }
        }
        if (evt.getDeviceId() == playerTwoId && frameDivisor == 2) {
            if (action == KeyEvent.ACTION_UP) {
                switch (code) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_A:
                        leftSteerTwoInput = 0;
                        steerInputTwo = 0;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_D:
                        rightSteerTwoInput = 0;
                        steerInputTwo = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R2:
                    case KeyEvent.KEYCODE_BUTTON_R1:
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_SHIFT_LEFT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_1:
                        throttleInputTwo = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X:
                    case KeyEvent.KEYCODE_SPACE:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_3:
                        boostInputTwo = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_L2:
                    case KeyEvent.KEYCODE_BUTTON_L1:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_6:
                        brakeInputTwo = 0;
                        break;
                }
            }
        }
    }

    /**
     * Key press handler. Sets the inputs onEventReleased clears, cycles the camera, moves the
     * results sequence on and pauses or resumes. Driving keys are ignored while the steering wheel
     * control is shown.
     */
    @Override
    public final void onPurchaseCompleted(KeyEventData evt) {
        int code = evt.getKeyCode();
        int action = evt.getAction();
        if (evt.getDeviceId() == playerOneId || frameDivisor == 1) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (!centerButton.visible && (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_A)) {
                    leftSteerInput = 1.0F;
                    steerInput = 1.0F;
                    rightSteerInput = 0.0F;
                } else if (!centerButton.visible && (code == KeyEvent.KEYCODE_DPAD_RIGHT || code == KeyEvent.KEYCODE_D)) {
                    rightSteerInput = 1.0F;
                    steerInput = -1.0F;
                    leftSteerInput = 0.0F;
                } else if (!centerButton.visible && (code == KeyEvent.KEYCODE_BUTTON_R2 || code == KeyEvent.KEYCODE_BUTTON_R1
                        || code == KeyEvent.KEYCODE_BUTTON_A || code == KeyEvent.KEYCODE_SHIFT_LEFT
                        || code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_1)) {
                    throttleInput = 1.0F;
                } else if (!centerButton.visible && (code == KeyEvent.KEYCODE_BUTTON_X || code == KeyEvent.KEYCODE_SPACE
                        || code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_3)) {
                    boostInput = 1.0F;
                } else if (!centerButton.visible && (code == KeyEvent.KEYCODE_BUTTON_L2 || code == KeyEvent.KEYCODE_BUTTON_L1
                        || code == KeyEvent.KEYCODE_BUTTON_B || code == KeyEvent.KEYCODE_DPAD_DOWN
                        || code == KeyEvent.KEYCODE_6)) {
                    brakeInput = 1.0F;
                } else if (code == KeyEvent.KEYCODE_5 || code == KeyEvent.KEYCODE_7
                        || code == KeyEvent.KEYCODE_BUTTON_SELECT || code == KeyEvent.KEYCODE_BUTTON_Y) {
                    // Camera keys cycle from 0 to cameraCount - 1.
                    cameraIndex++;
                    if (cameraIndex >= cameraCount) {
                        cameraIndex = 0;
                    }
                }
            }
        }
        // Same mapping as player one, applied to the player two fields and cameraIndexAlt.
        if (evt.getDeviceId() == playerTwoId && frameDivisor == 2) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (!centerButton.visible && (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_A)) {
                    leftSteerTwoInput = 1.0F;
                    steerInputTwo = 1.0F;
                    rightSteerTwoInput = 0.0F;
                } else if (!centerButton.visible && (code == KeyEvent.KEYCODE_DPAD_RIGHT || code == KeyEvent.KEYCODE_D)) {
                    rightSteerTwoInput = 1.0F;
                    steerInputTwo = -1.0F;
                    leftSteerTwoInput = 0.0F;
                } else if (!centerButton.visible && (code == KeyEvent.KEYCODE_BUTTON_R2 || code == KeyEvent.KEYCODE_BUTTON_R1
                        || code == KeyEvent.KEYCODE_BUTTON_A || code == KeyEvent.KEYCODE_SHIFT_LEFT
                        || code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_1)) {
                    throttleInputTwo = 1.0F;
                } else if (!centerButton.visible && (code == KeyEvent.KEYCODE_BUTTON_X || code == KeyEvent.KEYCODE_SPACE
                        || code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_3)) {
                    boostInputTwo = 1.0F;
                } else if (!centerButton.visible && (code == KeyEvent.KEYCODE_BUTTON_L2 || code == KeyEvent.KEYCODE_BUTTON_L1
                        || code == KeyEvent.KEYCODE_BUTTON_B || code == KeyEvent.KEYCODE_DPAD_DOWN
                        || code == KeyEvent.KEYCODE_6)) {
                    brakeInputTwo = 1.0F;
                } else if (code == KeyEvent.KEYCODE_5 || code == KeyEvent.KEYCODE_7
                        || code == KeyEvent.KEYCODE_BUTTON_SELECT || code == KeyEvent.KEYCODE_BUTTON_Y) {
                    cameraIndexAlt++;
                    if (cameraIndexAlt >= cameraCount) {
                        cameraIndexAlt = 0;
                    }
                }
            }
        }
        // Confirm keys skip through the results screens and move on to the next track.
        if (code == KeyEvent.KEYCODE_BUTTON_A || code == KeyEvent.KEYCODE_BUTTON_X || code == KeyEvent.KEYCODE_1
                || code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_BUTTON_START
                || code == KeyEvent.KEYCODE_ENTER) {
            // A confirm after tick 50 of a stage jumps to the next stage; earlier presses are
            // ignored.
            if (autoThrottle && autoResetTimer > 50) {
                autoResetTimer = 250;
            }
            if (autoBoost && autoResetTimer > 50) {
                autoResetTimer = 250;
            }
            if (autoNitro && autoResetTimer > 50) {
                autoResetTimer = 250;
            }
            if (canAdvanceTrack) {
                if (hasMultipleTracks) {
                    // trackSave.tracks must hold an entry for every index up to 3; once the track
                    // at index 3 is done, confirm calls finishRace.
                    if (trackIndex < 3) {
                        trackIndex++;
                        currentTrack = trackSave.tracks[trackIndex];
                        host.requestScene("racing");
                    } else {
                        finishRace();
                    }
                } else {
                    finishRace();
                }
            }
        }
        // Back and menu always pause; start and enter toggle the pause dialog.
        if ((code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_BUTTON_START
                || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_MENU) && !cellPlayerFlag) {
            if (code != KeyEvent.KEYCODE_BUTTON_START && code != KeyEvent.KEYCODE_ENTER || !leftPanel.dirty) {
                engineSound.pause();
                brakeSound.pause();
                for (int i = 0; i < cars.length; i++) {
                    // skidSounds is indexed by the car loop, so it needs at least as many entries
                    // as cars; only active sounds are paused, and the resume loop uses the same
                    // test.
                    if (skidSounds[i].isPlaying()) {
                        skidSounds[i].pause();
                    }
                }
                // Outside network races this flag stops onLoad.
                paused = true;
                leftPanel.show();
                return;
            }
            leftPanel.hide();
            engineSound.resume();
            brakeSound.resume();
            for (int i = 0; i < cars.length; i++) {
                if (skidSounds[i].isPlaying()) {
                    skidSounds[i].resume();
                }
            }
            paused = false;
        }
    }

    /**
     * Reads the gamepad stick and triggers.
     *
     * @param evt gamepad motion event.
     */
    @Override
    @SuppressLint("NewApi")
    public final void onUnhandledMessage(MotionEventData evt) {
        // With one player, any device drives player one; player two needs a matching device id and
        // a frameDivisor of 2.
        if (evt.getDeviceId() == playerOneId || frameDivisor == 1) {
            // Stick x is negated into steering, which onLoad prefers over the buttons beyond
            // ±0.05. Triggers count as pressed above 0.1 and are merged with the pedal inputs by
            // max.
            if (evt.getSource() == InputDevice.SOURCE_GAMEPAD
                    || evt.getSource() == InputDevice.SOURCE_JOYSTICK) {
                steering = -evt.getAxisValue(MotionEvent.AXIS_X);
                float rightPress = evt.getAxisValue(MotionEvent.AXIS_RTRIGGER);
                rightTrigger = (rightPress > 0.1F) ? 1 : 0;
                float leftPress = evt.getAxisValue(MotionEvent.AXIS_LTRIGGER);
                leftTrigger = (leftPress > 0.1F) ? 1 : 0;
            }
        }
        if (evt.getDeviceId() == playerTwoId && frameDivisor == 2) {
            if (evt.getSource() == InputDevice.SOURCE_GAMEPAD
                    || evt.getSource() == InputDevice.SOURCE_JOYSTICK) {
                stickSteerTwo = -evt.getAxisValue(MotionEvent.AXIS_X);
                float rightPress = evt.getAxisValue(MotionEvent.AXIS_RTRIGGER);
                rightTriggerTwo = (rightPress > 0.1F) ? 1 : 0;
                float leftPress = evt.getAxisValue(MotionEvent.AXIS_LTRIGGER);
                leftTriggerTwo = (leftPress > 0.1F) ? 1 : 0;
            }
        }
    }

    /**
     * Touch input handler.
     *
     * @param evt multi-touch event.
     */
    @Override
    public final void onMessage(MotionEventData evt) {
        // Touch input, ignored until initialize has run and while a game controller is attached.
        // Down events press the first zone that contains the point, checking player one's zones,
        // then player two's, then the camera and dial; up and cancel release the pointer's button.
        if (initialized && !GameEngine.hasController) {
            if (!cellPlayerFlag) {
                try {
                    // The action's low byte is the action and bits 8 to 15 the pointer index, so
                    // 0x0105 is a second finger (index 1) going down.
                    int touchEvent = evt.getAction() & MotionEvent.ACTION_MASK;
                    int pointerIndex = evt.getAction() >> 8 & 0xff;
                    int pointerId = (evt.event != null) ? evt.event.getPointerId(pointerIndex) : com.bda.controller.s.b();
                    int x = (int) ((evt.event != null) ? evt.event.getX(pointerIndex) : evt.controller.b(pointerIndex));
                    int y = (int) ((evt.event != null) ? evt.event.getY(pointerIndex) : evt.controller.c(pointerIndex));
                    if (touchEvent == MotionEvent.ACTION_DOWN || touchEvent == MotionEvent.ACTION_POINTER_DOWN) {
                        // Zones by field: stick* is player one's right-steer zone and pedal* the
                        // left-steer zone; nitro* is the brake, gear* the boost, and steerTopY
                        // with brakeX bounds the throttle.
                        if (y >= stickLeftY && y < stickRightY && x > stickLeftX && x < stickRightX && !steerButtonsDisabled) {
                            steerInput = -1.0F;
                            rightSteerInput = 1.0F;
                            rightPointerId = pointerId;
                            hudButtonB.color = Color.GRAY;
                        } else if (y >= pedalLeftY && y < pedalRightY && x > 0.0F && x < pedalRightX && !steerButtonsDisabled) {
                            steerInput = 1.0F;
                            leftSteerInput = 1.0F;
                            leftPointerId = pointerId;
                            hudButtonA.color = Color.GRAY;
                        } else if (y >= nitroTopY && y < nitroBottomY && x > nitroX && x < nitroEndX) {
                            brakeInput = 1.0F;
                            brakePointerId = pointerId;
                            altHandbrakeButton.color = Color.GRAY;
                        } else if (y >= gearTopY && y < gearBottomY && x > gearX && x < gearEndX) {
                            boostInput = 1.0F;
                            boostPointerId = pointerId;
                            boostPad.color = Color.GRAY;
                        } else if (y >= steerTopY && y < steerBottomY && x > brakeX && x < brakeEndX) {
                            throttleInput = 1.0F;
                            throttlePointerId = pointerId;
                            gearButton.color = Color.GRAY;
                        } else if (y >= stickLeftY2 && y < stickRightY2 && x > stickLeftX2 && x < stickRightX2) {
                            steerInputTwo = -1.0F;
                            rightSteerTwoInput = 1.0F;
                            rightPointerIdTwo = pointerId;
                            hudButtonG.color = Color.GRAY;
                        } else if (y >= pedalLeftY2 && y < pedalRightY2 && x > pedalLeftX2 && x < pedalRightX2) {
                            steerInputTwo = 1.0F;
                            leftSteerTwoInput = 1.0F;
                            leftPointerIdTwo = pointerId;
                            hudButtonF.color = Color.GRAY;
                        } else if (y >= nitroTopY2 && y < nitroBottomY2 && x > nitroX2 && x < nitroEndX2) {
                            brakeInputTwo += 0.003;
                            brakePointerIdTwo = pointerId;
                            hudButtonJ.color = Color.GRAY;
                        } else if (y >= gearTopY2 && y < gearBottomY2 && x > gearX2 && x < gearEndX2) {
                            boostInputTwo = 1.0F;
                            boostPointerIdTwo = pointerId;
                            boostTwoPad.color = Color.GRAY;
                        } else if (y >= steerTopY2 && y < steerBottomY2 && x > brakeX2 && x < brakeEndX2) {
                            throttleInputTwo = 1.0F;
                            throttlePointerIdTwo = pointerId;
                            hudButtonH.color = Color.GRAY;
                        } else if (x >= controlsAlphaButton.x && x < controlsAlphaButton.x + controlsAlphaButton.right
                                && y >= controlsAlphaButton.y && y < controlsAlphaButton.y + controlsAlphaButton.top) {
                            cameraPointerId = pointerId;
                            controlsAlphaButton.color = Color.GRAY;
                        } else if (x >= steerAreaLeft && x < steerAreaRight && y >= steerAreaTop && y < steerAreaBottom) {
                            dialPointerId = pointerId;
                            dialTouchX = x;
                            dialTouchY = y;
                            // In tilt mode, touching the wheel opens the calibration dialog and
                            // pauses; in touch-wheel mode it steers.
                            if (controlMode == 1) {
                                miniMapPanel.show();
                                paused = true;
                            }
                            if (controlMode == 3) {
                                applySteering();
                            }
                        }
                    }
                    if (touchEvent == MotionEvent.ACTION_UP || touchEvent == MotionEvent.ACTION_CANCEL
                            || touchEvent == MotionEvent.ACTION_POINTER_UP) {
                        releasePointer(pointerId);
                    }
                    // A moving pointer is released once it leaves its button; a free one may press the button under it.
                    if (touchEvent == MotionEvent.ACTION_MOVE) {
                        if (pointerId == rightPointerId) {
                            if (y < stickLeftY || y > stickRightY || x < stickLeftX || x > stickRightX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == leftPointerId) {
                            if (y < pedalLeftY || y > pedalRightY || x < 0.0F || x > pedalRightX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == boostPointerId) {
                            if (y < gearTopY || y > gearBottomY || x < gearX || x > gearEndX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == throttlePointerId) {
                            if (y < steerTopY || y > steerBottomY || x < brakeX || x > brakeEndX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == brakePointerId) {
                            if (y < nitroTopY || y > nitroBottomY || x < nitroX || x > nitroEndX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == rightPointerIdTwo) {
                            if (y < stickLeftY2 || y > stickRightY2 || x < stickLeftX2 || x > stickRightX2) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == leftPointerIdTwo) {
                            if (y < pedalLeftY2 || y > pedalRightY2 || x < pedalLeftX2 || x > pedalRightX2) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == boostPointerIdTwo) {
                            if (y < gearTopY2 || y > gearBottomY2 || x < gearX2 || x > gearEndX2) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == throttlePointerIdTwo) {
                            if (y < steerTopY2 || y > steerBottomY2 || x < brakeX2 || x > brakeEndX2) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == brakePointerIdTwo) {
                            if (y < nitroTopY2 || y > nitroBottomY2 || x < nitroX2 || x > nitroEndX2) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == cameraPointerId) {
                            if (x < controlsAlphaButton.x || x >= controlsAlphaButton.x + controlsAlphaButton.right
                                    || y < controlsAlphaButton.y || y > controlsAlphaButton.y + controlsAlphaButton.top) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == dialPointerId) {
                            if (x >= steerAreaLeft && x < steerAreaRight && y >= steerAreaTop && y < steerAreaBottom) {
                                dialTouchX = x;
                                dialTouchY = y;
                                if (controlMode == 3) {
                                    applySteering();
                                }
                            } else {
                                releasePointer(pointerId);
                            }
                        } else if (y >= stickLeftY && y < stickRightY && x > stickLeftX && x < stickRightX && !steerButtonsDisabled) {
                            steerInput = -1.0F;
                            rightSteerInput = 1.0F;
                            rightPointerId = pointerId;
                            hudButtonB.color = Color.GRAY;
                        } else if (y >= pedalLeftY && y < pedalRightY && x > 0.0F && x < pedalRightX && !steerButtonsDisabled) {
                            steerInput = 1.0F;
                            leftSteerInput = 1.0F;
                            leftPointerId = pointerId;
                            hudButtonA.color = Color.GRAY;
                        } else if (y >= nitroTopY && y < nitroBottomY && x > nitroX && x < nitroEndX) {
                            brakeInput = 1.0F;
                            brakePointerId = pointerId;
                            altHandbrakeButton.color = Color.GRAY;
                        } else if (y >= gearTopY && y < gearBottomY && x > gearX && x < gearEndX) {
                            boostInput = 1.0F;
                            boostPointerId = pointerId;
                            boostPad.color = Color.GRAY;
                        } else if (y >= steerTopY && y < steerBottomY && x > brakeX && x < brakeEndX) {
                            throttleInput = 1.0F;
                            throttlePointerId = pointerId;
                            gearButton.color = Color.GRAY;
                        } else if (x >= controlsAlphaButton.x && x < controlsAlphaButton.x + controlsAlphaButton.right
                                && y >= controlsAlphaButton.y && y < controlsAlphaButton.y + controlsAlphaButton.top) {
                            cameraPointerId = pointerId;
                            controlsAlphaButton.color = Color.GRAY;
                        } else if (y >= stickLeftY2 && y < stickRightY2 && x > stickLeftX2 && x < stickRightX2) {
                            steerInputTwo = -1.0F;
                            rightSteerTwoInput = 1.0F;
                            rightPointerIdTwo = pointerId;
                            hudButtonG.color = Color.GRAY;
                        } else if (y >= pedalLeftY2 && y < pedalRightY2 && x > pedalLeftX2 && x < pedalRightX2) {
                            steerInputTwo = 1.0F;
                            leftSteerTwoInput = 1.0F;
                            leftPointerIdTwo = pointerId;
                            hudButtonF.color = Color.GRAY;
                        } else if (y >= nitroTopY2 && y < nitroBottomY2 && x > nitroX2 && x < nitroEndX2) {
                            brakeInputTwo += 0.003;
                            brakePointerIdTwo = pointerId;
                            hudButtonJ.color = Color.GRAY;
                        } else if (y >= gearTopY2 && y < gearBottomY2 && x > gearX2 && x < gearEndX2) {
                            boostInputTwo = 1.0F;
                            boostPointerIdTwo = pointerId;
                            boostTwoPad.color = Color.GRAY;
                        } else if (y >= steerTopY2 && y < steerBottomY2 && x > brakeX2 && x < brakeEndX2) {
                            throttleInputTwo = 1.0F;
                            throttlePointerIdTwo = pointerId;
                            hudButtonH.color = Color.GRAY;
                        } else if (x >= controlsAlphaButton.x && x < controlsAlphaButton.x + controlsAlphaButton.right
                                && y >= controlsAlphaButton.y && y < controlsAlphaButton.y + controlsAlphaButton.top) {
                            cameraPointerId = pointerId;
                            controlsAlphaButton.color = Color.GRAY;
                        } else if (x >= steerAreaLeft && x < steerAreaRight && y >= steerAreaTop && y < steerAreaBottom) {
                            dialPointerId = pointerId;
                            dialTouchX = x;
                            dialTouchY = y;
                            if (controlMode == 3) {
                                applySteering();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("OnTouch", "Error: " + e);
                }
            } else {
                // After the race a lifted finger skips through the results screens.
                int currAction = evt.getAction();
                if (autoThrottle && currAction == MotionEvent.ACTION_UP && autoResetTimer > 50) {
                    autoResetTimer = 250;
                }
                if (autoBoost && currAction == MotionEvent.ACTION_UP && autoResetTimer > 50) {
                    autoResetTimer = 250;
                }
                if (autoNitro && currAction == MotionEvent.ACTION_UP && autoResetTimer > 50) {
                    autoResetTimer = 250;
                }
                if (canAdvanceTrack && currAction == MotionEvent.ACTION_UP) {
                    if (hasMultipleTracks) {
                        if (trackIndex < 3) {
                            trackIndex++;
                            currentTrack = trackSave.tracks[trackIndex];
                            host.requestScene("racing");
                        } else {
                            finishRace();
                        }
                    } else {
                        finishRace();
                    }
                }
            }
        }
    }

    /**
     * Turns the touch position on the steering dial into a steering angle, if it lies within reach of the dial's center.
     */
    private void applySteering() {
        // Angle from the wheel centre to the touch, plus 90. steerInput is -angle / 90, so 90
        // degrees round gives full lock. Touches farther than a quarter of the screen height are
        // ignored and leave the last angle.
        float x = dialTouchX - wheelCenterX;
        float y = dialTouchY - wheelCenterY;
        // Points on or below the center count as just above it.
        if (y >= 0.0F) {
            y = -1.0F;
        }
        if (Math.sqrt(x * x + y * y) < GameSettings.screenHeight * 0.25F) {
            steerAngle = TrigMath.atan2Degrees(x, y) + 90.0F;
            centerButton.rotation = steerAngle;
            steerInput = -(steerAngle / 90.0F);
        }
    }

    /**
     * Releases the button held by a pointer and resets its input.
     *
     * @param pointerId id of the lifted or departed pointer.
     */
    private void releasePointer(int pointerId) {
        // Only the matching button resets. Releasing one steer button while the other is still
        // held steers fully to the held side instead of centring.
        if (pointerId == rightPointerId) {
            if (leftSteerInput > 0.0F) {
                steerInput = 1.0F;
            } else {
                steerInput = 0.0F;
            }
            rightPointerId = -1;
            rightSteerInput = 0.0F;
            hudButtonB.color = Color.WHITE;
        } else if (pointerId == leftPointerId) {
            if (rightSteerInput > 0.0F) {
                steerInput = -1.0F;
            } else {
                steerInput = 0.0F;
            }
            leftPointerId = -1;
            leftSteerInput = 0.0F;
            hudButtonA.color = Color.WHITE;
        } else if (pointerId == boostPointerId) {
            boostPointerId = -1;
            boostInput = 0.0F;
            boostPad.color = Color.WHITE;
        } else if (pointerId == throttlePointerId) {
            throttlePointerId = -1;
            throttleInput = 0.0F;
            gearButton.color = Color.WHITE;
        } else if (pointerId == brakePointerId) {
            brakePointerId = -1;
            brakeInput = 0.0F;
            altHandbrakeButton.color = Color.WHITE;
        } else if (pointerId == rightPointerIdTwo) {
            if (leftSteerTwoInput > 0.0F) {
                steerInputTwo = 1.0F;
            } else {
                steerInputTwo = 0.0F;
            }
            rightPointerIdTwo = -1;
            rightSteerTwoInput = 0.0F;
            hudButtonG.color = Color.WHITE;
        } else if (pointerId == leftPointerIdTwo) {
            if (rightSteerTwoInput > 0.0F) {
                steerInputTwo = -1.0F;
            } else {
                steerInputTwo = 0.0F;
            }
            leftPointerIdTwo = -1;
            leftSteerTwoInput = 0.0F;
            hudButtonF.color = Color.WHITE;
        } else if (pointerId == boostPointerIdTwo) {
            boostPointerIdTwo = -1;
            boostInputTwo = 0.0F;
            boostTwoPad.color = Color.WHITE;
        } else if (pointerId == throttlePointerIdTwo) {
            throttlePointerIdTwo = -1;
            throttleInputTwo = 0.0F;
            hudButtonH.color = Color.WHITE;
        } else if (pointerId == brakePointerIdTwo) {
            brakePointerIdTwo = -1;
            brakeInputTwo = 0.0F;
            hudButtonJ.color = Color.WHITE;
        } else if (pointerId == cameraPointerId) {
            // The camera button acts on release, advancing cameraIndex and wrapping it.
            cameraPointerId = -1;
            cameraIndex++;
            if (cameraIndex >= cameraCount) {
                cameraIndex = 0;
            }
            controlsAlphaButton.color = Color.WHITE;
        } else if (pointerId == dialPointerId) {
            // Returning the touch just above the center recenters the steering.
            dialPointerId = -1;
            dialTouchX = wheelCenterX;
            dialTouchY = wheelCenterY + 10;
            applySteering();
        }
    }

    /**
     * Clears every steering, pedal and trigger input of both players and frees every pointer, so a
     * new race starts with nothing held.
     */
    private void resetInput() {
        steerInput = throttleInput = brakeInput = boostInput = 0.0F;
        rightSteerInput = leftSteerInput = leftTrigger = rightTrigger = 0.0F;
        steerInputTwo = throttleInputTwo = brakeInputTwo = boostInputTwo = 0.0F;
        rightSteerTwoInput = leftSteerTwoInput = stickSteerTwo = leftTriggerTwo = rightTriggerTwo = 0.0F;
        rightPointerId = leftPointerId = brakePointerId = boostPointerId = throttlePointerId = cameraPointerId = dialPointerId = -1;
        rightPointerIdTwo = leftPointerIdTwo = brakePointerIdTwo = boostPointerIdTwo = throttlePointerIdTwo = -1;
    }


	
	private CarPose[] lapData;
	

	private AchievementTracker raceResult2;

	/**
	 * Cup order after the last round, places one to seven, used by finishRace for the cup medal
	 * and endTier.
	 */
	private Racer lapSlotOne;
	private Racer lapSlotTwo;
	private Racer lapSlotThree;
	private Racer lapSlotFour;
	private Racer lapSlotFive;
	private Racer lapSlotSix;
	private Racer lapSlotSeven;


	private static final String silverAchievedLabel = GameSettings.getString(R.string.race_silverAchieved);
	private static final String carUnlockedText = GameSettings.getString(R.string.race_carUnlocked);
	private static final String keepTryingText = GameSettings.getString(R.string.race_keepTrying);

	/**
	 * The cup being played; its tracks array gives the rounds, and it stores cup medals and a
	 * star.
	 */
	public static CupBase trackSave;

	/**
	 * Second split-screen player's place. It stays 8 unless frameDivisor is 2 and the car is found
	 * in places one to seven.
	 */
	public static int finishIndex;

	private GameProgress raceProgress;
	/**
	 * Contacts involving a player car over the whole race; lastCollisionCount lets each lap count
	 * only its own.
	 */
	private int collisionCount;
	private int lastCollisionCount;
	public static boolean recordGhost;
	


	

	@Override
    public final void onEnter() {
    }
    
    /**
     * Clears cup points and podium counts and returns to the first cup track, so a new cup starts
     * from zero.
     */
    public static void resetLapTallies() {
    	trackIndex = 0;
    	for(int i = 0; i < RaceScreen.checkpointTimes.length; i++) {
    		RaceScreen.checkpointTimes[i] = 0;
    		RaceScreen.tallyB[i] = 0;
    		RaceScreen.tallyC[i] = 0;
    		RaceScreen.tallyA[i] = 0;
    	}
    }
    /**
     * Leaves the race early: marks it skipped and saves, then goes to the career menu, to the main
     * menu or, in a network race, hands the link to the multiplayer scene. In the network case the
     * host also sends one last full state carrying pendingMode 5, which makes clients leave.
     */
    private void launchNextScreen() {
		raceResult.skipped = true;
		
		saveProgress();
    	if (careerMode) {
    		career.races++;
    		host.requestScene("careerMain");
    	} else {
			if ("multiplayer".equals(gameMode) && controller != null) {
				pendingMode = 5;
			} else {
	    		host.requestScene("menu");
	    		return;
    		}
			if (RaceScreen.hasSaveLoaded) {
				prepareSaveData();
				controller.broadcast(rawBuffer);
			}
			// Every listener on the link is switched to the multiplayer scene before that scene is
			// requested.
			ConnectionListener handler = (ConnectionListener) host.getScene("multiplayer");
			controller.setClientListener(handler);
			controller.setUdpListener(handler);
    		controller.startChannels();
    		for (int i=0; i<controller.connections.length;i++) {
    			controller.connections[i].setListener(handler);
    		}
    		host.requestScene(gameMode);
    	}    	
    }

	// Stores placings and medals, pays out career rewards and opens the race-over screen.
	private void finishRace() {
		// 3 = gold, 2 = silver, 1 = bronze, 0 = none
		int raceMedal;
		// The race medal comes from the race order and the cup medal from the cup order, each 3
		// for first down to 0 below third.
		if (firstRacer == cars[playerIndex]) {
			raceMedal = 3;
		} else if (cars[playerIndex] == playerCar1) {
			raceMedal = 2;
		} else if (cars[playerIndex] == playerCar2) {
			raceMedal = 1;
		} else {
			raceMedal = 0;
		}
		int cupMedal;
		if (lapSlotOne == cars[playerIndex]) {
			cupMedal = 3;
		} else if (cars[playerIndex] == lapSlotTwo) {
			cupMedal = 2;
		} else if (cars[playerIndex] == lapSlotThree) {
			cupMedal = 1;
		} else {
			cupMedal = 0;
		}

		// Clean when no car contacts involved the player.
		raceResult.cleanRace = raceResult.bumps == 0;
		raceResult.difficulty = careerMode ? RaceScreen.activeSession.laps : raceProgress.dificulty;
		if (raceResult.distance == currentTrack.laps + 1) {
			raceResult.skipped = false;
		}
		
		finishTier = 8;
		endTier = 8;

		// 28 cup points means seven for each of four round wins, which earns the cup its star.
		if (RaceScreen.checkpointTimes[0] == 28 && trackSave != null) {
			trackSave.star = 1;
		}

		if (raceMedal==3) {
			finishTier = 1;
		} else if (raceMedal==2) {
			finishTier = 2;
		} else if (raceMedal==1) {
			finishTier = 3;
		} else if (cars[playerIndex] == fourthRacer) {
			finishTier = 4;
		} else if (cars[playerIndex] == fifthRacer) { 
			finishTier = 5;
		} else if (cars[playerIndex] == playerCar5) { 
			finishTier = 6;
		} else if (cars[playerIndex] == playerCar6) {
			finishTier = 7;
		}
		raceResult.position = finishTier;

		finishIndex = 8;
		// The opponent's place is only looked up when frameDivisor is 2; otherwise finishIndex stays
		// at 8.
		if (frameDivisor == 2) {
			if (cars[opponentIndex] == firstRacer) {
				finishIndex = 1;
			} else if (cars[opponentIndex] == playerCar1) {
				finishIndex = 2;
			} else if (cars[opponentIndex] == playerCar2) {
				finishIndex = 3;
			} else if (cars[opponentIndex] == fourthRacer) {
				finishIndex = 4;
			} else if (cars[opponentIndex] == fifthRacer) {
				finishIndex = 5;
			} else if (cars[opponentIndex] == playerCar5) {
				finishIndex = 6;
			} else if (cars[opponentIndex] == playerCar6) {
				finishIndex = 7;
			}
		}
		
		if (cupMedal==3) {
			endTier = 1;
		} else if (cupMedal==2) {
			endTier = 2;
		} else if (cupMedal==1) {
			endTier = 3;
		} else if (cars[playerIndex] == lapSlotFour) {
			endTier = 4;
		} else if (cars[playerIndex] == lapSlotFive) {
			endTier = 5;
		} else if (cars[playerIndex] == lapSlotSix) {
			endTier = 6;
		} else if (cars[playerIndex] == lapSlotSeven) {
			endTier = 7;
		}
		if (cars[opponentIndex] != lapSlotOne && cars[opponentIndex] != lapSlotTwo && cars[opponentIndex] != lapSlotThree && cars[opponentIndex] != lapSlotFour && cars[opponentIndex] != lapSlotFive && cars[opponentIndex] != lapSlotSix) {
			// no effect beyond the array lookups
		}

		// The cup tally and the hard-cup flag are only updated when hasMultipleTracks is set.
		if (hasMultipleTracks) {
			raceResult.cupWon = endTier == 1;
			
			if (raceResult.cupWon) {
				raceResult2.cupProgress[cupIndex]++;
				raceResult2.hardCupWon = raceResult2.hardCupWon || raceProgress.dificulty == 2;
			}
		}
		
		// Medal records are only raised, never lowered. Winning on a harder difficulty also raises
		// the records for every easier difficulty. Cup records change only when hasMultipleTracks is
		// set.
		if (raceProgress.dificulty==0) {
			if (currentTrack.eMedal < raceMedal) {
				currentTrack.eMedal = raceMedal;
			}
    		if (hasMultipleTracks) {
    			if (trackSave.eMedal < cupMedal) {
    				trackSave.eMedal = cupMedal;
    			}
    		}
		}
		if (raceProgress.dificulty==1) {
			if (currentTrack.mMedal < raceMedal) {
				currentTrack.mMedal = raceMedal;
			}
    		if (hasMultipleTracks) {
    			if (trackSave.mMedal < cupMedal) {
    				trackSave.mMedal = cupMedal;
    			}
    		}
			if (currentTrack.eMedal < raceMedal) {
				currentTrack.eMedal = raceMedal;
			}
    		if (hasMultipleTracks) {
    			if (trackSave.eMedal < cupMedal) {
    				trackSave.eMedal = cupMedal;
    			}
    		}
		}
		if (raceProgress.dificulty==2) {
			if (currentTrack.hMedal < raceMedal) {
				currentTrack.hMedal = raceMedal;
			}
    		if (hasMultipleTracks) {
    			if (trackSave.hMedal < cupMedal) {
    				trackSave.hMedal = cupMedal;
    			}
    		}
			if (currentTrack.mMedal < raceMedal) {
				currentTrack.mMedal = raceMedal;
			}
    		if (hasMultipleTracks) {
    			if (trackSave.mMedal < cupMedal) {
    				trackSave.mMedal = cupMedal;
    			}
    		}
			if (currentTrack.eMedal < raceMedal) {
				currentTrack.eMedal = raceMedal;
			}
    		if (hasMultipleTracks) {
    			if (trackSave.eMedal < cupMedal) {
    				trackSave.eMedal = cupMedal;
    			}
    		}
		}
		placedFlag = false;
		countdown = 0;
		RaceOverScreen.earningsLines.clear();
		RaceOverScreen.unlockLines.clear();
		// Career payout. Time challenges compare the best lap (replayed sessions) or lastTouchTime
		// with three targets; placing races compare the finishing place with three goals. Each
		// level met adds its cash, so gold also pays bronze and silver: ticks of 100, 200 and 400
		// give 700.
		if (careerMode && activeSession != null && career != null) {
			long xpBonus = 0;
			long cashWon = 0;
			String goalLabel = "";
			if (activeSession.mode == Challenge.STATE_OPEN ) {
				long score = activeSession.completed ? bestLapMillis : lastTouchTime;
				long aTime = activeSession.timeA;
				long bTime = lastTouchTime;
				if (score <= activeSession.timeC) {
					cashWon += activeSession.tickC;
					career.thirdPlaces++;
					goalLabel = bronzeAchievedLabel;
					placedFlag = true;
					countdown = 1;
					if (activeSession.stars <= 0) {
						activeSession.stars = 1;
					}
				}
				if (score <= activeSession.timeB) {
					cashWon += activeSession.tickB;
					career.secondPlaces++;
					goalLabel = silverAchievedLabel;
					placedFlag = true;
					countdown = 2;
					if (activeSession.stars < 2) {
						activeSession.stars = 2;
					}
				}
				if (score <= activeSession.timeA) {
					cashWon += activeSession.tickA;
					career.firstPlaces++;
					goalLabel = goldAchievedLabel;
					placedFlag = true;
					countdown = 3;
					if (activeSession.stars < 3) {
						activeSession.stars = 3;
					}
				}
			}
			if (activeSession.mode != Challenge.STATE_OPEN ) {
				if (finishTier <= activeSession.goal3) {
					cashWon += activeSession.tickC;
					career.thirdPlaces++;
					goalLabel = bronzeAchievedLabel;
					placedFlag = true;
					countdown = 1;
					if (activeSession.stars <= 0) {
						activeSession.stars = 1;
					}
				}
				if (finishTier <= activeSession.goal2) {
					cashWon += activeSession.tickB;
					career.secondPlaces++;
					goalLabel = silverAchievedLabel;
					placedFlag = true;
					countdown = 2;
					if (activeSession.stars < 2) {
						activeSession.stars = 2;
					}
				}
				if (finishTier <= activeSession.goal1) {
					cashWon += activeSession.tickA;
					career.firstPlaces++;
					goalLabel = goldAchievedLabel;
					placedFlag = true;
					countdown = 3;
					if (activeSession.stars < 3) {
						activeSession.stars = 3;
					}
				}
			}
			if (placedFlag) {
				RaceOverScreen.earningsLines.add(goalLabel);
			}
			long xpGained;
			// Experience by medal: gold gives the full session index, marks the track in
			// tracksLock and counts a gold; silver gives 70%, bronze 30% and none 10%. An index of
			// 1000 with silver gives 700.
			if (countdown == 3) {
				int indexLocked = GameProgress.indexOfTrack(activeSession.track);
    			raceProgress.tracksLock[indexLocked] = true;
    			GameProgress.updateTrackLocks(raceProgress);
    			raceResult2.goldCount++;
    			xpGained = activeSession.index;
			} else if (countdown == 2) {
				xpGained = (long) (activeSession.index * 0.7f);
			} else if (countdown == 1) {
				xpGained = (long) (activeSession.index * 0.3f);
			} else {
				xpGained = (long) (activeSession.index * 0.1f);
			}
			// Clean-lap bonus is 5% of the cash per clean lap: 700 with 3 clean laps gives 105.
			long lapBonus = (long) (cashWon * (raceResult.cleanLaps * 0.05f));
			// Placing races also pay for fewer than five contacts: with 2 contacts and tickA 400,
			// 3 * 0.02 * 400 adds 24, plus 5% of the experience.
			long cleanRaceHits = 5 - collisionCount;
			if (cleanRaceHits < 0) {
				cleanRaceHits = 0;
			}
			if (cleanRaceHits > 0 && activeSession.mode != Challenge.STATE_OPEN) {
				lapBonus += cleanRaceHits * 0.02 * activeSession.tickA;
				RaceOverScreen.earningsLines.add(cleanRaceBonusLabel + " (" + hitsLabel + ": " + collisionCount + ")");
				xpBonus = (long) (xpGained * 0.05);
			}
			if (raceResult.cleanLaps > 0) {
				RaceOverScreen.earningsLines.add(cleanLapBonusLabel + " (" + lapsLabel + ": " + raceResult.cleanLaps + ")");
			}
			// Each newly unlocked challenge adds 10% of the cash and 5% of the experience, and
			// each newly unlocked car adds 5% of the experience.
			if (placedFlag) {
				RaceOverScreen.raceName = challengeAchievedLabel;
				if (activeSession.carA > 0 && !career.challenges[activeSession.carA].unlocked) {
					Challenge challenge10 = career.challenges[activeSession.carA];
					challenge10.unlocked = true;
					RaceOverScreen.unlockLines.add(challengeUnlockedText);
					RaceOverScreen.unlockLines.add("       " + challenge10.textA);
					lapBonus += cashWon * 0.1f;
					RaceOverScreen.earningsLines.add(challenge10Label);
					xpBonus += xpGained * 0.05;
				}
				if (activeSession.carB > 0 && !career.challenges[activeSession.carB].unlocked) {
					Challenge challenge20 = career.challenges[activeSession.carB];
					challenge20.unlocked = true;
					RaceOverScreen.unlockLines.add(challengeUnlockedText);
					RaceOverScreen.unlockLines.add("       " + challenge20.textA);
					lapBonus += cashWon * 0.1f;
					RaceOverScreen.earningsLines.add(challenge20Text);
					xpBonus += xpGained * 0.05;
				}
				if (activeSession.carC > 0 && !career.challenges[activeSession.carC].unlocked) {
					Challenge challenge30 = career.challenges[activeSession.carC];
					challenge30.unlocked = true;
					RaceOverScreen.unlockLines.add(challengeUnlockedText);
					RaceOverScreen.unlockLines.add("       " + challenge30.textA);
					lapBonus += cashWon * 0.1f;
					RaceOverScreen.earningsLines.add(challenge30Label);
					xpBonus += xpGained * 0.05;
				}
				if (activeSession.carD > 0 && !raceProgress.carsLock[activeSession.carD]) {
					CarModel car1 = GameProgress.allCars[activeSession.carD];
					raceProgress.carsLock[activeSession.carD] = true;
					car1.locked = false;
					RaceOverScreen.unlockLines.add(carUnlockedText);
					RaceOverScreen.unlockLines.add("       " + car1.name);
					xpBonus += xpGained * 0.05;
				}
				if (activeSession.carE > 0 && !raceProgress.carsLock[activeSession.carE]) {
					CarModel car2 = GameProgress.allCars[activeSession.carE];
					raceProgress.carsLock[activeSession.carE] = true;
					car2.locked = false;
					RaceOverScreen.unlockLines.add(carUnlockedText);
					RaceOverScreen.unlockLines.add("       " + car2.name);
					xpBonus += xpGained * 0.05;
				}
				if (activeSession.carF > 0 && !raceProgress.carsLock[activeSession.carF]) {
					CarModel car3 = GameProgress.allCars[activeSession.carF];
					raceProgress.carsLock[activeSession.carF] = true;
					car3.locked = false;
					RaceOverScreen.unlockLines.add(carUnlockedText);
					RaceOverScreen.unlockLines.add("       " + car3.name);
					xpBonus += xpGained * 0.05;
				}
			} else {
				RaceOverScreen.raceName = keepTryingText;
			}
			long totalWon = cashWon + lapBonus;
			raceResult.credits = totalWon;
			career.money += totalWon;
			// Money is capped at 10,000,000.
			if (career.money > 10000000) {
				career.money = 10000000;
			}
			career.races++;
			RaceOverScreen.totalEarnings2 = totalWon;
			RaceOverScreen.bestScore = lapBonus;
			career.xp += xpGained + xpBonus;
			if (career.level > CareerSave.xpThresholds.length) {
				career.xp = 0;
			}
			// Levels up while the experience exceeds the current level's threshold, subtracting
			// the threshold each time. With thresholds 500 and 800, 1400 at level 1 becomes 900 at
			// level 2 and then 100 at level 3.
			while (career.level < CareerSave.xpThresholds.length && career.xp > CareerSave.xpThresholds[(int)(career.level - 1)]) {
				career.xp -= CareerSave.xpThresholds[(int)(career.level - 1)];
				career.level++;
				levelUpPending = true;
			}
			if (career.level > CareerSave.xpThresholds.length) {
				career.xp = 0;
			}
			// May mark the career complete once all three challenge groups have stars.
			checkChallenges();
		}
		saveProgress();
		POGameServiceActivity gameService = GameEngine.getGameServiceActivity();
		// Score upload needs a session with a description, a connected game service and a
		// signed-in player. Ghost races submit the best lap, challenges lastTouchTime and other
		// races the summed laps.
		if (activeSession != null && gameService != null && POGameServiceActivity.isConnected() && raceProgress.signedin) {
			if (activeSession.description != null && activeSession.description.length() > 0) {
				if (ghostMode) {
					POGameServiceActivity.submitScore(activeSession.description,bestLapMillis);
				} else if (challengeMode){ 
					POGameServiceActivity.submitScore(activeSession.description,lastTouchTime);
				} else {
					POGameServiceActivity.submitScore(activeSession.description,currentLapMillis);
				}
			}
		}
    	
		host.requestScene("raceOver");
	}
	
	private void saveProgress() {
		// Saves the progress, then adds this race to the statistics and saves them unless the
		// ending is showing. Failures only print a trace.
		try {
			Log.e("OM", "Saving");
			ObjectLoader.saveWithWriter(GameApp.getPrimaryKey(), null, GameApp.getSyncLock(), raceProgress);
			if (!endingShown) {
				raceResult2.addRecord(raceResult);
				ObjectLoader.saveWithWriter(GameApp.getSecondaryKey(), null, raceResult2, raceResult2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A ghost is written only for a non-career challenge race where cellPlayerFlag and
		// cellEnabled (a new best time) are both set.
		if (careerMode || !challengeMode || !cellPlayerFlag || !cellEnabled) {
			return;
		}
		TimeRecord record = new TimeRecord();
		// The ghost's car index is found by name, and a later match overrides an earlier one.
		for (int i=0; i< GameProgress.allCars.length; i++) {
			if (playerModel.name.equals(GameProgress.allCars[i].name)) {
				record.carModel = i;
			}
		}
		record.lapData = lapData; 
		record.color = carPaint.color;
		record.material = carPaint.material;
		record.playerName = raceProgress.playerName;
		record.trackIndex = trackIndex;
		record.bestTime = lastTouchTime;
		record.version = currentTrack.version;
		// lapDataSize is the number of five-tick frames recorded; the replay stops at it.
		record.lapDataSize = lapIndex;
		record.cellplayer = true;
		record.computeCrc();
		try {
			ObjectLoader.saveObject("n_"+playerModel.label+"_"+currentTrack.ghostFile, "/Android/data/net.po.pequenosvelozes/files/", record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}





	/**
	 * Player one's pedal zones: brakeX/brakeEndX with steerTopY/steerBottomY bound the throttle
	 * zone, gear* the boost zone and nitro* the brake zone. onStop sets them and onMessage tests
	 * them.
	 */
	private float brakeX;
	private float brakeEndX;
	private float steerTopY;
	private float steerBottomY;
	private float gearX;
	private float gearEndX;
	private float gearTopY;
	private float gearBottomY;
	private float nitroX;
	private float nitroEndX;
	private float nitroTopY;
	private float nitroBottomY;

	// touch zones of the second player
	private float stickLeftX2;
	private float stickRightX2;
	private float stickLeftY2;
	private float stickRightY2;
	private float pedalLeftX2;
	private float pedalRightX2;
	private float pedalLeftY2;
	private float pedalRightY2;
	private float brakeX2;
	private float brakeEndX2;
	private float steerTopY2;
	private float steerBottomY2;
	private float nitroX2;
	private float nitroEndX2;
	private float gearTopY2;
	private float gearBottomY2;
	private float gearX2;
	private float gearEndX2;
	private float nitroTopY2;
	private float nitroBottomY2;

	/**
	 * Slide step of the results panels, 5% of the width per tick; at 1280 pixels a panel covers
	 * one width in 20 ticks.
	 */
	private float margin;
	/**
	 * After onStop, the steering per degree of tilt: the reciprocal of the mapped setting.
	 */
	private float sensitivity;
	/**
	 * After onStop, the tilt dead zone in degrees: 0.07 of the mapped setting.
	 */
	private float toqueSpeed;
	/**
	 * Index of the next credit line that scrollCredits shows.
	 */
	private int currentLap = 0;

	private SceneObject2 fillBar2;

	/**
	 * Recomputes the cameras, every touch zone and every HUD position from GameSettings.width and
	 * height, so it must run again whenever those change. It reads raceProgress, frameDivisor,
	 * controlMode and introMode, and it dereferences every camera, dialog and label, so all of them
	 * must be set before the first call.
	 */
	@Override
	public final void onStop() {
		// split screen: each camera renders one half of the display
		if (frameDivisor == 2) {
			// Split screen halves the display: each view gets half the width and a vertical range
			// of ±4.25, with a horizontal half-width of 8.5 * height / width, about 4.78 at 1280
			// by 720.
			float orthoHalfWidth = 8.5f * GameSettings.height / GameSettings.width;
			leftCamera.orthoBottom = -4.25f;
			leftCamera.orthoTop = 4.25f;
			mapCamera.orthoBottom = -4.25f;
			mapCamera.orthoTop = 4.25f;
			leftCamera.orthoLeft = -orthoHalfWidth;
			leftCamera.orthoRight = orthoHalfWidth;
			mapCamera.orthoLeft = -orthoHalfWidth;
			mapCamera.orthoRight = orthoHalfWidth;
			leftCamera.setViewport(0, 0, (int) (GameSettings.screenWidth * 0.5f), (int) GameSettings.screenHeight);
			mapCamera.setViewport((int) (GameSettings.screenWidth * 0.5f), 0, (int) GameSettings.screenWidth, (int) GameSettings.screenHeight);
			GameSettings.aspectRatio = GameSettings.width * 0.5f / GameSettings.height;
			// mapCamera renders only in split screen; the single-player branch switches it off.
			mapCamera.dirty = true;
		} else {
			float orthoHalfWidth = 8.5f * GameSettings.height / GameSettings.width;
			leftCamera.orthoBottom = -8.5f;
			leftCamera.orthoTop = 8.5f;
			mapCamera.orthoBottom = -8.5f;
			mapCamera.orthoTop = 8.5f;
			leftCamera.orthoLeft = -orthoHalfWidth;
			leftCamera.orthoRight = orthoHalfWidth;
			mapCamera.orthoLeft = -orthoHalfWidth;
			mapCamera.orthoRight = orthoHalfWidth;
			leftCamera.setViewport(0, 0, (int) GameSettings.screenWidth, (int) GameSettings.screenHeight);
			GameSettings.aspectRatio = (float) GameSettings.screenWidth / GameSettings.screenHeight;
			mapCamera.dirty = false;
		}
		// Both cameras are marked even when only one is active, so mapCamera's new bounds apply as
		// soon as split screen turns it on.
		leftCamera.markProjectionDirty();
		mapCamera.markProjectionDirty();

		// Tilt settings 3, 2 and 1 map to 30, 50 and 80; anything else maps to 100. The dead zone
		// is 7% of that and sensitivity its reciprocal, so setting 2 gives a 3.5-degree dead zone
		// and 1/50 of steering per degree.
		sensitivity = raceProgress.sensitivity;
		if (sensitivity == 3.0f) {
			sensitivity = 30.0f;
		} else if (sensitivity == 2.0f) {
			sensitivity = 50.0f;
		} else if (sensitivity == 1.0f) {
			sensitivity = 80.0f;
		} else {
			sensitivity = 100.0f;
		}
		toqueSpeed = sensitivity * 0.07f;
		sensitivity = 1.0f / sensitivity;

		// One opacity setting for every on-screen control.
		float controlsAlpha = raceProgress.controlsAlpha;
		controlsAlphaButton.opacity = controlsAlpha;
		boostPad.opacity = controlsAlpha;
		altHandbrakeButton.opacity = controlsAlpha;
		gearButton.opacity = controlsAlpha;
		hudButtonB.opacity = controlsAlpha;
		hudButtonA.opacity = controlsAlpha;
		boostTwoPad.opacity = controlsAlpha;
		hudButtonJ.opacity = controlsAlpha;
		hudButtonH.opacity = controlsAlpha;
		hudButtonG.opacity = controlsAlpha;
		hudButtonF.opacity = controlsAlpha;
		centerButton.opacity = controlsAlpha;

		boolean swapControls = (raceProgress.invertButtons == 1);
		boolean closeControls = (raceProgress.closeButtons == 1);

		// Modes other than 2, 3, 5 and 6 use half-screen bands: the steer zones sit in the bottom
		// quarter and the throttle and boost zones in the quarter above. The brake zone is empty.
		if (controlMode != 2 && controlMode != 5 && controlMode != 6 && controlMode != 3) {
			// Button size is 80% of buttonSize, capped at a quarter of the height, then kept
			// within 40% of buttonSize and 20% of the width. A buttonSize of 200 on 1280 by 720
			// gives 160.
			float defaultBtnSize = GameSettings.buttonSize * 0.8f;
			float maxBtnSize = Math.min(GameSettings.height * 0.25f, defaultBtnSize);
			if (maxBtnSize < GameSettings.buttonSize * 0.4f) {
				maxBtnSize = GameSettings.buttonSize * 0.4f;
			}
			if (maxBtnSize > GameSettings.width * 0.2f) {
				maxBtnSize = GameSettings.width * 0.2f;
			}

			stickLeftX = GameSettings.width * 0.5f;
			stickRightX = stickLeftX + GameSettings.width * 0.5f;
			stickLeftY = GameSettings.height * 0.75f;
			stickRightY = stickLeftY + GameSettings.height * 0.25f;

			pedalLeftX = 0.0f;
			pedalRightX = 0.0f + GameSettings.width * 0.5f;
			pedalLeftY = GameSettings.height * 0.75f;
			pedalRightY = pedalLeftY + GameSettings.height * 0.25f;

			hudButtonA.right = maxBtnSize;
			hudButtonA.top = GameSettings.height * 0.25f;
			hudButtonA.x = hudButtonA.right * 0.5f;
			hudButtonA.y = GameSettings.height - hudButtonA.top;

			hudButtonB.right = maxBtnSize;
			hudButtonB.top = GameSettings.height * 0.25f;
			hudButtonB.x = GameSettings.width - hudButtonB.right * 1.5f;
			hudButtonB.y = GameSettings.height - hudButtonB.top;

			gearButton.right = maxBtnSize;
			gearButton.top = GameSettings.height * 0.25f;
			gearButton.y = GameSettings.height - hudButtonA.top * 2.0f;

			boostPad.right = maxBtnSize;
			boostPad.top = GameSettings.height * 0.25f;
			boostPad.y = GameSettings.height - hudButtonA.top * 2.0f;

			steerTopY = GameSettings.height * 0.5f;
			steerBottomY = steerTopY + GameSettings.height * 0.25f;
			nitroTopY = 0.0f;
			nitroBottomY = 0.0f;
			gearTopY = GameSettings.height * 0.5f;
			gearBottomY = gearTopY + GameSettings.height * 0.25f;

			// Swapped controls put throttle on the right half and boost on the left.
			if (swapControls) {
				brakeX = GameSettings.width * 0.5f;
				brakeEndX = brakeX + GameSettings.width * 0.5f;
				gearX = 0.0f;
				gearEndX = gearX + GameSettings.width * 0.5f;

				gearButton.x = GameSettings.width - gearButton.right * 1.5f;
				boostPad.x = hudButtonA.right * 0.5f;
			} else {
				gearX = GameSettings.width * 0.5f;
				gearEndX = gearX + GameSettings.width * 0.5f;
				brakeX = 0.0f;
				brakeEndX = brakeX + GameSettings.width * 0.5f;

				boostPad.x = GameSettings.width - boostPad.right * 1.5f;
				gearButton.x = hudButtonA.right * 0.5f;
			}
		} else {
			// Modes 2, 3, 5 and 6 place small buttons along the bottom, with the steer buttons on
			// the left and the pedal buttons on the right. Each touch zone reaches a little beyond
			// its button, and split screen halves the sizes and x positions to fit player one's
			// half.
			float defaultBtnSize = GameSettings.buttonSize * 0.8f;
			float maxBtnSize = Math.min(GameSettings.width * 0.145f, defaultBtnSize);
			if (maxBtnSize < GameSettings.buttonSize * 0.4f) {
				maxBtnSize = GameSettings.buttonSize * 0.4f;
			}
			if (maxBtnSize > GameSettings.width * 0.2f) {
				maxBtnSize = GameSettings.width * 0.2f;
			}

			float xScale;
			if (frameDivisor == 2) {
				maxBtnSize = 0.5f * maxBtnSize;
				xScale = 0.5f;
			} else {
				xScale = 1.0f;
			}

			hudButtonA.right = maxBtnSize;
			hudButtonA.top = GameSettings.height * 0.25f;
			hudButtonA.x = hudButtonA.right * 0.25f;
			hudButtonA.y = GameSettings.height - GameSettings.height * 0.27f;

			hudButtonB.right = maxBtnSize;
			hudButtonB.top = GameSettings.height * 0.25f;
			hudButtonB.y = GameSettings.height - GameSettings.height * 0.27f;

			pedalLeftX = 0.0f;
			pedalRightX = 0.0f + GameSettings.width * 0.25f * xScale;
			pedalLeftY = GameSettings.height - GameSettings.height * 0.27f;
			pedalRightY = pedalLeftY + GameSettings.height * 0.25f;

			stickLeftY = GameSettings.height - GameSettings.height * 0.27f;
			stickRightY = stickLeftY + GameSettings.height * 0.25f;

			// Close controls pack the two steer buttons side by side at the left.
			if (closeControls) {
				hudButtonB.x = hudButtonA.x + hudButtonA.right + hudButtonA.right * 0.2f;
				pedalRightX = hudButtonB.x - hudButtonA.right * 0.1f;
				stickLeftX = pedalRightX + hudButtonA.right * 0.2f;
				stickRightX = stickLeftX + pedalRightX;
			} else {
				hudButtonB.x = GameSettings.width * 0.5f * xScale - hudButtonB.right * 1.25f;
				stickLeftX = GameSettings.width * 0.25f * xScale;
				stickRightX = stickLeftX + GameSettings.width * 0.25f * xScale;
			}

			gearButton.right = maxBtnSize;
			gearButton.top = GameSettings.height * 0.25f;
			gearButton.y = GameSettings.height - GameSettings.height * 0.27f;

			// In mode 2 the brake button takes the lower of the two right-hand slots and boost the
			// upper; other modes swap them.
			SceneObject2 gearLevel2Button;
			if (controlMode == 2) {
				gearLevel2Button = altHandbrakeButton;
			} else {
				gearLevel2Button = boostPad;
			}

			SceneObject2 gearLevel3Button;
			if (controlMode == 2) {
				gearLevel3Button = boostPad;
			} else {
				gearLevel3Button = altHandbrakeButton;
			}

			gearLevel3Button.right = maxBtnSize;
			gearLevel3Button.top = GameSettings.height * 0.25f;
			gearLevel3Button.y = GameSettings.height - GameSettings.height * 0.52f;

			gearLevel2Button.right = maxBtnSize;
			gearLevel2Button.top = GameSettings.height * 0.25f;
			gearLevel2Button.y = GameSettings.height - GameSettings.height * 0.27f;

			steerTopY = GameSettings.height - GameSettings.height * 0.27f;
			steerBottomY = steerTopY + GameSettings.height * 0.25f;
			float secondPairTopY = GameSettings.height - GameSettings.height * 0.27f;
			float secondPairBottomY = GameSettings.height * 0.25f + secondPairTopY;
			float thirdPairTopY = GameSettings.height - GameSettings.height * 0.52f;
			float thirdPairBottomY = GameSettings.height * 0.25f + thirdPairTopY;
			if (controlMode == 2) {
				nitroTopY = secondPairTopY;
				nitroBottomY = secondPairBottomY;
				gearTopY = thirdPairTopY;
				gearBottomY = thirdPairBottomY;
			} else {
				gearTopY = secondPairTopY;
				gearBottomY = secondPairBottomY;
				nitroTopY = thirdPairTopY;
				nitroBottomY = thirdPairBottomY;
			}

			if (swapControls) {
				gearButton.x = GameSettings.width * xScale - gearButton.right * 1.25f;
				brakeX = gearButton.x - gearButton.right * 0.1f;
				brakeEndX = GameSettings.width * xScale;

				if (closeControls) {
					gearLevel2Button.x = gearButton.x - gearButton.right - gearButton.right * 0.2f;
					nitroX = gearLevel2Button.x - gearLevel2Button.right * 0.1f;
					nitroEndX = brakeX;
				} else {
					gearLevel2Button.x = GameSettings.width * xScale * 0.5f + gearLevel2Button.right * 0.25f;
					nitroX = gearLevel2Button.x - gearLevel2Button.right * 0.1f;
					nitroEndX = GameSettings.width * xScale * 0.75f;
					brakeX = nitroEndX;
				}
			} else {
				gearLevel2Button.x = GameSettings.width * xScale - gearLevel2Button.right * 1.25f;
				nitroX = gearLevel2Button.x - gearLevel2Button.right * 0.1f;
				nitroEndX = GameSettings.width * xScale;

				if (closeControls) {
					gearButton.x = gearLevel2Button.x - gearLevel2Button.right - gearLevel2Button.right * 0.2f;
					brakeX = gearButton.x - gearButton.right * 0.1f;
					brakeEndX = nitroX;
				} else {
					gearButton.x = GameSettings.width * xScale * 0.5f + gearButton.right * 0.25f;
					brakeX = gearButton.x - gearButton.right * 0.1f;
					brakeEndX = GameSettings.width * xScale * 0.75f;
					nitroX = brakeEndX;
				}
			}

			// In mode 2 the boost zone starts between the two lower buttons and runs to the right
			// edge. Otherwise it takes the brake zone's x span in the bottom row, and the brake
			// zone sits in the row above.
			if (controlMode == 2) {
				gearLevel3Button.x = (gearLevel2Button.x + gearButton.x) * 0.5f;
				gearX = (gearLevel2Button.x + gearButton.x) * 0.5f;
				gearEndX = gearX + (GameSettings.width - gearX);
			} else {
				gearX = nitroX;
				gearEndX = nitroEndX;
			}

			// Player two mirrors player one shifted by half the screen. Nothing in this block
			// depends on controlMode: the gear zone is always in the bottom row, the nitro zone
			// above it, and hudButtonJ is centred as in mode 2.
			if (frameDivisor == 2) {
				// second player's controls sit on the right half of the screen
				float rightHalfX = GameSettings.width * 0.5f;

				// Player two's buttons start at rightHalfX, half the screen width.
				hudButtonF.right = maxBtnSize;
				hudButtonF.top = GameSettings.height * 0.25f;
				hudButtonF.x = hudButtonF.right * 0.25f + rightHalfX;
				hudButtonF.y = GameSettings.height - GameSettings.height * 0.27f;

				hudButtonG.right = maxBtnSize;
				hudButtonG.top = GameSettings.height * 0.25f;
				hudButtonG.y = GameSettings.height - GameSettings.height * 0.27f;

				pedalLeftX2 = 0.0f + rightHalfX;
				pedalRightX2 = pedalLeftX2 + GameSettings.width * 0.25f * xScale;
				pedalLeftY2 = GameSettings.height - GameSettings.height * 0.27f;
				pedalRightY2 = pedalLeftY2 + GameSettings.height * 0.25f;

				stickLeftY2 = GameSettings.height - GameSettings.height * 0.27f;
				stickRightY2 = stickLeftY2 + GameSettings.height * 0.25f;

				if (closeControls) {
					hudButtonG.x = hudButtonF.x + hudButtonF.right + hudButtonF.right * 0.2f;
					pedalRightX2 = hudButtonG.x - hudButtonF.right * 0.1f;
					stickLeftX2 = pedalRightX2 + hudButtonF.right * 0.2f;
					stickRightX2 = stickLeftX2 + (pedalRightX2 - pedalLeftX2);
				} else {
					hudButtonG.x = GameSettings.width * 0.5f * xScale - hudButtonG.right * 1.25f + rightHalfX;
					stickLeftX2 = GameSettings.width * 0.25f * xScale + rightHalfX;
					stickRightX2 = stickLeftX2 + GameSettings.width * 0.25f * xScale;
				}

				hudButtonH.right = maxBtnSize;
				hudButtonH.top = GameSettings.height * 0.25f;
				hudButtonH.y = GameSettings.height - GameSettings.height * 0.27f;

				boostTwoPad.right = maxBtnSize;
				boostTwoPad.top = GameSettings.height * 0.25f;
				boostTwoPad.y = GameSettings.height - GameSettings.height * 0.27f;

				hudButtonJ.right = maxBtnSize;
				hudButtonJ.top = GameSettings.height * 0.25f;
				hudButtonJ.y = GameSettings.height - GameSettings.height * 0.52f;

				steerTopY2 = GameSettings.height - GameSettings.height * 0.27f;
				steerBottomY2 = steerTopY + GameSettings.height * 0.25f;
				gearTopY2 = GameSettings.height - GameSettings.height * 0.27f;
				gearBottomY2 = gearTopY2 + GameSettings.height * 0.25f;
				nitroTopY2 = GameSettings.height - GameSettings.height * 0.52f;
				nitroBottomY2 = nitroTopY2 + GameSettings.height * 0.25f;

				if (swapControls) {
					hudButtonH.x = GameSettings.width * xScale - hudButtonH.right * 1.25f + rightHalfX;
					brakeX2 = hudButtonH.x - hudButtonH.right * 0.1f;
					brakeEndX2 = GameSettings.width * xScale + rightHalfX;

					if (closeControls) {
						boostTwoPad.x = hudButtonH.x - hudButtonH.right - hudButtonH.right * 0.2f;
						nitroX2 = boostTwoPad.x - boostTwoPad.right * 0.1f;
						nitroEndX2 = brakeX2;
					} else {
						boostTwoPad.x = GameSettings.width * xScale * 0.5f + boostTwoPad.right * 0.25f + rightHalfX;
						nitroX2 = boostTwoPad.x - boostTwoPad.right * 0.1f;
						nitroEndX2 = GameSettings.width * xScale * 0.75f + rightHalfX;
						brakeX2 = nitroEndX2;
					}
				} else {
					boostTwoPad.x = GameSettings.width * xScale - boostTwoPad.right * 1.25f + rightHalfX;
					nitroX2 = boostTwoPad.x - boostTwoPad.right * 0.1f;
					nitroEndX2 = GameSettings.width * xScale + rightHalfX;

					if (closeControls) {
						hudButtonH.x = boostTwoPad.x - boostTwoPad.right - boostTwoPad.right * 0.2f;
						brakeX2 = hudButtonH.x - hudButtonH.right * 0.1f;
						brakeEndX2 = nitroX2;
					} else {
						hudButtonH.x = GameSettings.width * xScale * 0.5f + hudButtonH.right * 0.25f + rightHalfX;
						brakeX2 = hudButtonH.x - hudButtonH.right * 0.1f;
						brakeEndX2 = GameSettings.width * xScale * 0.75f + rightHalfX;
						nitroX2 = brakeEndX2;
					}
				}

				hudButtonJ.x = (boostTwoPad.x + hudButtonH.x) * 0.5f;
				gearX2 = (boostTwoPad.x + hudButtonH.x) * 0.5f;
				gearEndX2 = gearX2 + (GameSettings.width - gearX2);
			}
		}

		if (controlMode == 3) {
			// Mode 3 centres this button at a quarter of the width instead of the middle. In both
			// cases its y depends on hudButtonB.top, which every layout above sets to a quarter
			// of the height, so this must run after them.
			centerButton.right = GameSettings.height * 0.25f;
			centerButton.top = GameSettings.height * 0.25f;
			centerButton.x = GameSettings.width * 0.25f - centerButton.right * 0.5f;
			centerButton.y = GameSettings.height - hudButtonB.top;
		} else {
			centerButton.right = GameSettings.height * 0.25f;
			centerButton.top = GameSettings.height * 0.25f;
			centerButton.x = GameSettings.width * 0.5f - centerButton.right * 0.5f;
			centerButton.y = GameSettings.height - hudButtonB.top;
		}

		// Dialogs cover the whole screen.
		leftPanel.right = GameSettings.screenWidth;
		leftPanel.top = GameSettings.screenHeight;
		miniMapPanel.right = GameSettings.screenWidth;
		miniMapPanel.top = GameSettings.screenHeight;
		raceEndDialog.right = GameSettings.screenWidth;
		raceEndDialog.top = GameSettings.screenHeight;

		margin = GameSettings.width * 0.05f;

		progressBar.setBounds(GameSettings.width * 1.05f, GameSettings.height * 0.12f, GameSettings.width * 0.9f, GameSettings.height * 0.85f);
		progressBar.setColor(Color.BLACK);

		// Result rows start off screen to the right, so sliding left by margin brings them in.
		carSlot1.x = GameSettings.width * 1.15f;
		carSlot2.x = GameSettings.width * 1.15f;
		carSlot3.x = GameSettings.width * 1.15f;
		carSlot4.x = GameSettings.width * 1.15f;
		carSlot5.x = GameSettings.width * 1.15f;
		carSlot6.x = GameSettings.width * 1.15f;
		carSlot7.x = GameSettings.width * 1.15f;
		carSlot8.x = GameSettings.width * 1.15f;

		racerPosition1.x = GameSettings.screenWidth * 1.65f;
		racerPosition2.x = GameSettings.screenWidth * 1.65f;
		racerPosition3.x = GameSettings.screenWidth * 1.65f;
		racerPosition4.x = GameSettings.screenWidth * 1.65f;
		racerPosition5.x = GameSettings.screenWidth * 1.65f;
		racerPosition6.x = GameSettings.screenWidth * 1.65f;
		racerPosition7.x = GameSettings.screenWidth * 1.65f;
		racerPosition8.x = GameSettings.screenWidth * 1.65f;

		playerNameLabel1.x = GameSettings.width * 1.15f;
		playerNameLabel2.x = GameSettings.width * 1.15f;
		playerNameLabel3.x = GameSettings.width * 1.15f;
		playerNameLabel4.x = GameSettings.width * 1.15f;
		playerNameLabel5.x = GameSettings.width * 1.15f;
		playerNameLabel6.x = GameSettings.width * 1.15f;
		playerNameLabel7.x = GameSettings.width * 1.15f;
		playerNameLabel8.x = GameSettings.width * 1.15f;

		infoLabel1.x = GameSettings.width * 1.75f;
		infoLabel2.x = GameSettings.width * 1.75f;
		infoLabel3.x = GameSettings.width * 1.75f;
		infoLabel4.x = GameSettings.width * 1.75f;
		infoLabel5.x = GameSettings.width * 1.75f;
		infoLabel6.x = GameSettings.width * 1.75f;
		infoLabel7.x = GameSettings.width * 1.75f;
		infoLabel8.x = GameSettings.width * 1.75f;


		hintLabelA.x = GameSettings.width * 1.15f;
		cupStandingsLabel.x = GameSettings.width * 1.15f;

		hintLabelA.y = GameSettings.height * 0.01f;
		cupStandingsLabel.y = GameSettings.height * 0.01f;

		hintLabelA.setScale(GameSettings.screenHeight * 0.12f);
		cupStandingsLabel.setScale(GameSettings.screenHeight * 0.12f);

		countdownText.x = GameSettings.screenWidth * 0.5f;
		countdownText.y = GameSettings.screenHeight * 0.15f;
		countdownText.setScale(GameSettings.screenHeight * 0.1f);
		countdownText.alignment = 2;

		// Credits: the eight labels start at the bottom edge and further below it, a fifth of the
		// height apart, each holding one of the first eight lines. currentLap starts at 6 for the
		// first wrap.
		if (introMode) {
			carSlot1.x = GameSettings.width * 0.15f;
			carSlot2.x = GameSettings.width * 0.15f;
			carSlot3.x = GameSettings.width * 0.15f;
			carSlot4.x = GameSettings.width * 0.15f;
			carSlot5.x = GameSettings.width * 0.15f;
			carSlot6.x = GameSettings.width * 0.15f;
			carSlot7.x = GameSettings.width * 0.15f;
			carSlot8.x = GameSettings.width * 0.15f;
			carSlot1.y = GameSettings.screenHeight;
			carSlot2.y = GameSettings.height * 1.2f;
			carSlot3.y = GameSettings.height * 1.4f;
			carSlot4.y = GameSettings.height * 1.6f;
			carSlot5.y = GameSettings.height * 1.8f;
			carSlot6.y = GameSettings.height * 2.0f;
			carSlot7.y = GameSettings.height * 2.2f;
			carSlot8.y = GameSettings.height * 2.4f;
			carSlot1.setText(carNames[0]);
			carSlot2.setText(carNames[1]);
			carSlot3.setText(carNames[2]);
			carSlot4.setText(carNames[3]);
			carSlot5.setText(carNames[4]);
			carSlot6.setText(carNames[5]);
			carSlot7.setText(carNames[6]);
			carSlot8.setText(carNames[7]);
			carSlot1.setScale(GameSettings.screenHeight * 0.07f);
			carSlot2.setScale(GameSettings.screenHeight * 0.07f);
			carSlot3.setScale(GameSettings.screenHeight * 0.07f);
			carSlot4.setScale(GameSettings.screenHeight * 0.07f);
			carSlot5.setScale(GameSettings.screenHeight * 0.07f);
			carSlot6.setScale(GameSettings.screenHeight * 0.07f);
			carSlot7.setScale(GameSettings.screenHeight * 0.07f);
			carSlot8.setScale(GameSettings.screenHeight * 0.07f);

			currentLap = 6;
		} else {
			// Race rows are 10% of the height apart, starting at 16%.
			carSlot1.y = GameSettings.height * 0.16f;
			carSlot2.y = GameSettings.height * 0.26f;
			carSlot3.y = GameSettings.height * 0.36f;
			carSlot4.y = GameSettings.height * 0.46f;
			carSlot5.y = GameSettings.height * 0.56f;
			carSlot6.y = GameSettings.height * 0.66f;
			carSlot7.y = GameSettings.height * 0.76f;
			carSlot8.y = GameSettings.height * 0.86f;
			carSlot1.setScale(GameSettings.screenHeight * 0.09f);
			carSlot2.setScale(GameSettings.screenHeight * 0.09f);
			carSlot3.setScale(GameSettings.screenHeight * 0.09f);
			carSlot4.setScale(GameSettings.screenHeight * 0.09f);
			carSlot5.setScale(GameSettings.screenHeight * 0.09f);
			carSlot6.setScale(GameSettings.screenHeight * 0.09f);
			carSlot7.setScale(GameSettings.screenHeight * 0.09f);
			carSlot8.setScale(GameSettings.screenHeight * 0.09f);
		}

		racerPosition1.y = carSlot1.y;
		racerPosition2.y = carSlot2.y;
		racerPosition3.y = carSlot3.y;
		racerPosition4.y = carSlot4.y;
		racerPosition5.y = carSlot5.y;
		racerPosition6.y = carSlot6.y;
		racerPosition7.y = carSlot7.y;
		racerPosition8.y = carSlot8.y;

		playerNameLabel1.y = carSlot1.y;
		playerNameLabel2.y = carSlot2.y;
		playerNameLabel3.y = carSlot3.y;
		playerNameLabel4.y = carSlot4.y;
		playerNameLabel5.y = carSlot5.y;
		playerNameLabel6.y = carSlot6.y;
		playerNameLabel7.y = carSlot7.y;
		playerNameLabel8.y = carSlot8.y;

		infoLabel1.y = carSlot1.y;
		infoLabel2.y = carSlot2.y;
		infoLabel3.y = carSlot3.y;
		infoLabel4.y = carSlot4.y;
		infoLabel5.y = carSlot5.y;
		infoLabel6.y = carSlot6.y;
		infoLabel7.y = carSlot7.y;
		infoLabel8.y = carSlot8.y;

		racerPosition1.setProgress(GameSettings.screenHeight * 0.09f);
		racerPosition2.setProgress(GameSettings.screenHeight * 0.09f);
		racerPosition3.setProgress(GameSettings.screenHeight * 0.09f);
		racerPosition4.setProgress(GameSettings.screenHeight * 0.09f);
		racerPosition5.setProgress(GameSettings.screenHeight * 0.09f);
		racerPosition6.setProgress(GameSettings.screenHeight * 0.09f);
		racerPosition7.setProgress(GameSettings.screenHeight * 0.09f);
		racerPosition8.setProgress(GameSettings.screenHeight * 0.09f);

		playerNameLabel1.setScale(GameSettings.screenHeight * 0.09f);
		playerNameLabel2.setScale(GameSettings.screenHeight * 0.09f);
		playerNameLabel3.setScale(GameSettings.screenHeight * 0.09f);
		playerNameLabel4.setScale(GameSettings.screenHeight * 0.09f);
		playerNameLabel5.setScale(GameSettings.screenHeight * 0.09f);
		playerNameLabel6.setScale(GameSettings.screenHeight * 0.09f);
		playerNameLabel7.setScale(GameSettings.screenHeight * 0.09f);
		playerNameLabel8.setScale(GameSettings.screenHeight * 0.09f);

		infoLabel1.setProgress(GameSettings.height * 0.09f);
		infoLabel2.setProgress(GameSettings.height * 0.09f);
		infoLabel3.setProgress(GameSettings.height * 0.09f);
		infoLabel4.setProgress(GameSettings.height * 0.09f);
		infoLabel5.setProgress(GameSettings.height * 0.09f);
		infoLabel6.setProgress(GameSettings.height * 0.09f);
		infoLabel7.setProgress(GameSettings.height * 0.09f);
		infoLabel8.setProgress(GameSettings.height * 0.09f);

		gridCell1.x = GameSettings.width * 0.4f - GameSettings.width * 0.05f;
		gridCell1.y = GameSettings.height * 0.3f;
		gridCell1.setSize(GameSettings.width * 0.1f, GameSettings.width * 0.1f);

		centerCounter.x = GameSettings.width * 0.5f - GameSettings.width * 0.05f;
		centerCounter.y = GameSettings.height * 0.3f;
		centerCounter.setSize(GameSettings.width * 0.1f, GameSettings.width * 0.1f);

		gridCell3.x = GameSettings.width * 0.6f - GameSettings.width * 0.05f;
		gridCell3.y = GameSettings.height * 0.3f;
		gridCell3.setSize(GameSettings.width * 0.1f, GameSettings.width * 0.1f);

		gridCell12.x = GameSettings.width * 0.5f - GameSettings.width * 0.25f;
		gridCell12.y = GameSettings.height * 0.2f;
		gridCell12.setSize(GameSettings.width * 0.5f, GameSettings.width * 0.25f);

		// HUD unit size, clamped between a minimum and the text size limit
		float size = frameDivisor == 2 ? GameSettings.height * 0.07f : GameSettings.height * 0.09f;
		// HUD unit is 7% of the height in split screen and 9% otherwise, capped at 30% of
		// buttonSize and kept at least 5% of the height. At 720 pixels with buttonSize 200 that is
		// min(64.8, 60) = 60, so the stats panels are 300 wide.
		float spacing = GameSettings.width * 0.053f;
		float maxSize = GameSettings.buttonSize * 0.3f;
		float minSize = GameSettings.height * 0.05f;
		float sizeUnit = Math.max(Math.min(size, maxSize), minSize);

		float statsWidth = sizeUnit * 5.0f;
		hudButtonK.x = GameSettings.width - (statsWidth + spacing);
		hudButtonK.y = GameSettings.height * 0.01f;
		hudButtonK.right = statsWidth;
		hudButtonK.top = sizeUnit;

		speedometer.x = GameSettings.screenWidth - 0.95f * statsWidth;
		speedometer.y = GameSettings.screenHeight * 0.03f + 0.7f * sizeUnit;
		speedometer.setProgress(0.8f * sizeUnit);

		gridCell9.x = GameSettings.width - (statsWidth + spacing);
		gridCell9.y = GameSettings.height * 0.01f + 2.0f * sizeUnit;
		gridCell9.right = statsWidth;
		gridCell9.top = sizeUnit;

		gridCell10.x = GameSettings.width - (statsWidth + spacing);
		gridCell10.y = (frameDivisor == 2 ? 0.0f : 4.0f * sizeUnit) + 0.01f * GameSettings.height;
		gridCell10.right = statsWidth;
		gridCell10.top = sizeUnit;

		// In split screen, player one's speed panel moves half a screen left, into its own half.
		gridCell11.x = GameSettings.width - (frameDivisor == 2 ? GameSettings.width * 0.5f : 0.0f) - (statsWidth + spacing);
		gridCell11.y = (frameDivisor == 2 ? 0.0f : 4.0f * sizeUnit) + 0.01f * GameSettings.height;
		gridCell11.right = statsWidth;
		gridCell11.top = sizeUnit;

		// The two speed bars are 18% of a panel tall; onLoad sets their widths from speed each
		// tick.
		fillBar2.top = gridCell10.top * 0.18f;
		fillBar2.x = GameSettings.width - (frameDivisor == 2 ? GameSettings.width * 0.5f : 0.0f) - (0.59f * statsWidth + spacing);
		fillBar2.y = (frameDivisor == 2 ? 0.0f : 4.0f * sizeUnit) + 0.01f * GameSettings.height + gridCell10.top * 0.58f;
		fillBar2.right = 1.0f;

		clutchButton.top = gridCell10.top * 0.18f;
		clutchButton.x = GameSettings.screenWidth - (spacing + 0.59f * statsWidth);
		clutchButton.y = (frameDivisor == 2 ? 0.0f : 4.0f * sizeUnit) + 0.01f * GameSettings.screenHeight + gridCell10.top * 0.58f;
		clutchButton.right = 1.0f;

		endPos.x = GameSettings.screenWidth - 0.95f * statsWidth;
		endPos.y = GameSettings.screenHeight * 0.03f + 2.7f * sizeUnit;
		endPos.setProgress(0.8f * sizeUnit);

		gridCell4.x = GameSettings.width * 0.053f;
		gridCell4.y = GameSettings.height * 0.01f;
		gridCell4.right = statsWidth;
		gridCell4.top = sizeUnit;

		gridCell5.x = GameSettings.width * 0.553f;
		gridCell5.y = GameSettings.height * 0.01f;
		gridCell5.right = statsWidth;
		gridCell5.top = sizeUnit;

		hudOffset.x = GameSettings.screenWidth * 0.03f;
		hudOffset.y = GameSettings.screenHeight * 0.03f + 0.5f * sizeUnit;
		hudOffset.setProgress(1.4f * sizeUnit);

		brakeButton.x = GameSettings.screenWidth * 0.53f;
		brakeButton.y = GameSettings.screenHeight * 0.03f + 0.5f * sizeUnit;
		brakeButton.setProgress(1.4f * sizeUnit);

		carCountLabel.x = GameSettings.width * 0.05f + sizeUnit;
		carCountLabel.y = GameSettings.height * 0.03f + sizeUnit;
		carCountLabel.setScale(0.7f * sizeUnit);

		boostButtonB.x = GameSettings.width * 0.55f + sizeUnit;
		boostButtonB.y = GameSettings.height * 0.03f + sizeUnit;
		boostButtonB.setScale(0.7f * sizeUnit);

		lapClock.x = GameSettings.screenWidth * 0.38f;
		lapClock.y = GameSettings.screenHeight * 0.1f;
		lapClock.setProgress(0.7f * sizeUnit);

		messageText.x = GameSettings.width * 0.42f;
		messageText.y = GameSettings.height * 0.02f;
		messageText.setScale(0.8f * sizeUnit);
		messageText.setAlignment(0);

		controlsAlphaButton.right = GameSettings.height * 0.15f;
		controlsAlphaButton.top = GameSettings.height * 0.15f;
		controlsAlphaButton.x = GameSettings.width * 0.3f;
		controlsAlphaButton.y = GameSettings.height * 0.03f;

		gridCell7.x = GameSettings.width * 0.05f;
		gridCell7.y = GameSettings.height * 0.01f + 2.0f * sizeUnit;
		gridCell7.right = statsWidth;
		gridCell7.top = sizeUnit;

		gridCell8.x = GameSettings.width * 0.55f;
		gridCell8.y = GameSettings.height * 0.01f + 2.0f * sizeUnit;
		gridCell8.right = statsWidth;
		gridCell8.top = sizeUnit;

		trackLabelA.setColor(Color.WHITE);
		trackLabelA.x = GameSettings.width * 0.08f;
		trackLabelA.y = GameSettings.height * 0.01f + 3.0f * sizeUnit;
		trackLabelA.setScale(0.7f * sizeUnit);

		trackLabelB.setColor(Color.WHITE);
		trackLabelB.x = GameSettings.width * 0.08f;
		trackLabelB.y = GameSettings.height * 0.01f + 3.6f * sizeUnit;
		trackLabelB.setScale(0.7f * sizeUnit);

		trackLabelC.setColor(Color.WHITE);
		trackLabelC.x = GameSettings.width * 0.08f;
		trackLabelC.y = GameSettings.height * 0.01f + 4.2f * sizeUnit;
		trackLabelC.setScale(0.7f * sizeUnit);

		positionValue.x = GameSettings.screenWidth * 0.05f;
		positionValue.y = GameSettings.screenHeight * 0.03f + 2.3f * sizeUnit;
		positionValue.right = GameSettings.screenWidth * 0.15f;
		positionValue.top = GameSettings.screenWidth * 0.12f;

		brakeIcon.x = GameSettings.screenWidth * 0.55f;
		brakeIcon.y = GameSettings.screenHeight * 0.03f + sizeUnit * 2.3f;
		brakeIcon.right = GameSettings.screenWidth * 0.15f;
		brakeIcon.top = GameSettings.screenWidth * 0.12f;
	}

	public static boolean optionFlag;
	public static int raceStage;
	public static int selectedTrack;
	public static int selectedCar;
	public static long raceTime;
	private static final String player2Label = GameSettings.getString(net.po.pequenosvelozestwo.R.string.racing_player2);
	private static final String challenge30Text = GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_challenge30);
	public static byte packetType;
	private static float[] tempVector;
	protected static TimeRecord timeRecord;
	public static boolean splitScreen;
	public static boolean raceStarted;
	public static int opponentCount;
	public static Color[] playerColors;
	public static boolean inputBlocked;
	private long targetTime;
	private long challengeTime;
	private boolean resultsShown;
	private float steering;
	private float throttle;
	private float speedRatio;
	private float cameraX;
	private float cameraY;
	private float cameraZ;
	private float cameraShake;
	private float cameraShakeSpeed;
	private float lateralOffset;
	private float lateralVelocity;
	private float cameraRoll;
	private float cameraTargetX;
	private float cameraTargetY;
	private float cameraTargetZ;
	private float boostLevel;
	private float boostTime;
	/**
	 * Newest remote tick seen; onLoad blends only states newer than it.
	 */
	private int elapsedTime;
	private boolean lapRecorded;
	private int steerAreaLeft;
	private int steerAreaRight;
	private int steerAreaTop;
	private int steerAreaBottom;
	/**
	 * Control mode. 1 steers by tilt with the wheel shown, 3 steers with a touch wheel, 2 adds a
	 * boost button to the steer buttons, and 5 and 6 are set by release, with 6 hiding every
	 * on-screen control.
	 */
	private int controlMode;
	private int startCountdown = 0;
	private TextLabel infoLabel;
	private boolean countdownDone;
	private boolean goShown;
	private boolean lapShown;
	private boolean finalLapShown;
	private boolean finishShown;
	/**
	 * Ghost frame index, advanced every fifth running tick.
	 */
	private int lapIndex;
	private int messageTimer;
	private int finishDelay;
	/**
	 * Ticks since release; network sending and the calibration check key off it.
	 */
	private int tickCount;
	private int wheelCenterX;
	private int wheelCenterY;
	private boolean useWheel;
	private long lastLapTime;
	private boolean recordShown;
	private boolean wrongWayShown;
	/**
	 * Readiness of the four network slots, read to decide the start.
	 */
	private byte[] carStates;
	private byte lastState;

	/**
	 * Resets every per-race value so a restart behaves like a first start. The grid placement
	 * below relies on cars, aiCars, physicsBodies and lapTimes already being built.
	 */
	@Override
	protected final void release() {
		boolean showBoostButton = true;
		inputBlocked = false;
		progressBar.visible = false;
		progressBar.opacity = 0.6F;
		// The control mode starts from the saved setting.
		controlMode = raceProgress.control;
		// In split screen, playerTwoId of -2 selects mode 5. Any other device selects mode 6,
		// which hides all on-screen controls further down.
		if (frameDivisor == 2) {
			if (playerTwoId == -2L) {
				controlMode = 5;
			} else {
				controlMode = 6;
			}
		}
		int size = GameSettings.touches.size();
		if (!GameSettings.tvMode && (raceProgress.hideTouch == 0 || size <= 0)) {
			countdownText.setText(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_touchcontinue));
		} else {
			controlMode = 6;
			countdownText.setText(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_startcontinue));
		}
		resetInput();
		elapsedTime = 0;
		finishDelay = 0;
		tickCount = 0;
		cameraTargetX = 0.0F;
		cameraTargetZ = 0.0F;
		cameraTargetY = 0.0F;
		cameraX = 0.0F;
		cameraZ = 0.0F;
		cameraY = 0.0F;
		raceTime = 0L;
		startCountdown = 6;
		throttle = 0.0F;
		brakeInput = 0.0F;
		speedRatio = 0.0F;
		cameraShake = 0.0F;
		cameraShakeSpeed = 0.0F;
		lateralOffset = 0.0F;
		lateralVelocity = 0.0F;
		cameraRoll = 0.0F;
		boostLevel = 0.0F;
		boostTime = 0.0F;
		autoReplay = false;
		raceStage = 0;
		cellPlayerFlag = false;
		cellEnabled = false;
		canAdvanceTrack = false;
		steering = 0.0F;
		centerButton.rotationZ = 0.0F;
		hudButtonB.color = Color.WHITE;
		hudButtonA.color = Color.WHITE;
		gearButton.color = Color.WHITE;
		altHandbrakeButton.color = Color.WHITE;
		boostPad.color = Color.WHITE;
		hudButtonG.color = Color.WHITE;
		hudButtonF.color = Color.WHITE;
		hudButtonH.color = Color.WHITE;
		hudButtonJ.color = Color.WHITE;
		boostTwoPad.color = Color.WHITE;
		raceEndDialog.label6.setText(startText);
		raceEndDialog.getYesButton().visible = true;
		raceEndDialog.getNoButton().visible = true;
		messageTimer = 0;
		lapIndex = 0;
		paused = false;
		leftPanel.hide();
		raceEndDialog.hide();
		resultsShown = false;
		countdownDone = false;
		lapShown = false;
		finalLapShown = false;
		wrongWayShown = false;
		recordShown = false;
		finishShown = false;
		goShown = false;
		countdownText.visible = false;
		// Each race starts with the HUD back at its place and shown, and both results pages put
		// away.
		hudPanel.resetOffset();
		hudPanel.show();
		positionValue.visible = !challengeMode;
		standingsPanel.resetOffset();
		standingsPanel.hide();
		cupStandingsPanel.resetOffset();
		cupStandingsPanel.hide();
		// The total counts the player plus opponents, e.g. 7 opponents show "/8". Challenges race
		// cars[0] alone, and network races the first aiCars.length cars (as placed below).
		opponentCount = challengeMode ? 0 : (aiEnabled ? aiCars.length : cars.length) - 1;
		carCountLabel.setText("/" + (opponentCount + 1));
		messageText.setText("");
		messageText.visible = false;
		lapStartTime = 0L;
		bestLapMillis = 0L;
		currentLapMillis = 0L;
		lastLapTime = -1L;
		lapRecorded = false;
		speedometer.elapsed = 0L;
		speedometer.endTime = 0L;
		speedometer.startTime = 0L;
		if (challengeMode) {
			targetTime = bestLapTime;
		} else {
			targetTime = currentTrack.bestLapTime;
		}
		if (challenge != null) {
			challengeTime = 0L;
		}
		endPos.elapsed = targetTime / 60000L;
		long minutesMs = endPos.elapsed * 60000L;
		endPos.endTime = (targetTime - minutesMs) / 1000L;
		long secondsMs = endPos.endTime * 1000L;
		endPos.startTime = (targetTime - secondsMs - minutesMs) / 10L;
		if (endPos.startTime < 0L) {
			endPos.startTime = 0L;
		}
		for (int i = 0; i < cars.length; i++) {
			if (challengeMode && i > 0) {
				cars[i].visible = false;
			}
			if (aiEnabled && i >= aiCars.length) {
				cars[i].visible = false;
			}
			cars[i].setFloorY(currentTrack.lowerLimit);
			cars[i].reset();
			cars[i].currentCheckpoint = carCount - 1;
			lapElapsed[i] = 0L;
			for (int lap = 0; lap < 99; lap++) {
				lapTimes[lap][i] = 0L;
			}
		}
		pendingMode = 4;
		lastState = 4;
		for (int i = 0; i < aiCars.length; i++) {
			aiCars[i].reset();
			if (hasSaveLoaded && i > 0 && controller.connections[i - 1].isConnected()) {
				carStates[i] = 4;
			} else {
				carStates[i] = 2;
			}
		}
		if (aiEnabled) {
			// players fill the grid slots that are normally taken by cars[0]
			int frameDivisor = 0;
			for (int i = 0; i < controller.connections.length; i++) {
				if (opponentNames[i] != null && opponentNames[i].length() > 0) {
					frameDivisor++;
				}
			}
			firstRacer = cars[1];
			int next;
			if (frameDivisor == 2) {
				playerCar1 = cars[0];
				next = 2;
			} else {
				playerCar1 = cars[2];
				next = 3;
			}
			if (frameDivisor == 3) {
				playerCar2 = cars[0];
			} else {
				playerCar2 = cars[next];
				next++;
			}
			if (frameDivisor == 4) {
				fourthRacer = cars[0];
			} else {
				fourthRacer = cars[next];
			}
			fifthRacer = cars[4];
			playerCar5 = cars[5];
			playerCar6 = cars[6];
			eighthRacer = cars[7];
		} else if (!challengeMode) {
			if (frameDivisor == 2) {
				firstRacer = cars[2];
				playerCar1 = cars[3];
				playerCar2 = cars[4];
				fourthRacer = cars[5];
				fifthRacer = cars[6];
				playerCar5 = cars[7];
				playerCar6 = cars[1];
				eighthRacer = cars[0];
			} else {
				firstRacer = cars[1];
				playerCar1 = cars[2];
				playerCar2 = cars[3];
				fourthRacer = cars[4];
				fifthRacer = cars[5];
				playerCar5 = cars[6];
				playerCar6 = cars[7];
				eighthRacer = cars[0];
			}
		} else {
			firstRacer = cars[0];
			playerCar1 = cars[1];
			playerCar2 = cars[2];
			fourthRacer = cars[3];
			fifthRacer = cars[4];
			playerCar5 = cars[5];
			playerCar6 = cars[6];
			eighthRacer = cars[7];
		}
		TriangleMesh[] startMarkers = this.physicsBodies;
		int slot = 0;
		for (TriangleMesh marker : startMarkers) {
			MeshPart node = marker.getMaterial();
			float posX = node.halfWidth;
			float posY = node.halfHeight;
			float posZ = node.halfDepth;
			float rotationY = currentTrack.rotationY;
			if (slot == 0) {
				firstRacer.setPosition(posX, posY, posZ);
				firstRacer.speedY = rotationY;
				firstRacer.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 1) {
				playerCar1.setPosition(posX, posY, posZ);
				playerCar1.speedY = rotationY;
				playerCar1.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 2) {
				playerCar2.setPosition(posX, posY, posZ);
				playerCar2.speedY = rotationY;
				playerCar2.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 3) {
				fourthRacer.setPosition(posX, posY, posZ);
				fourthRacer.speedY = rotationY;
				fourthRacer.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 4) {
				fifthRacer.setPosition(posX, posY, posZ);
				fifthRacer.speedY = rotationY;
				fifthRacer.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 5) {
				playerCar5.setPosition(posX, posY, posZ);
				playerCar5.speedY = rotationY;
				playerCar5.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 6) {
				playerCar6.setPosition(posX, posY, posZ);
				playerCar6.speedY = rotationY;
				playerCar6.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 7) {
				eighthRacer.setPosition(posX, posY, posZ);
				eighthRacer.speedY = rotationY;
				eighthRacer.setVelocity(0.0F, 0.0F, 0.0F);
			}
			slot++;
		}
		cars[playerIndex].rotate(0.0F, 0.0F, 0.0F);
		sortRacePositions();
		for (int i = 0; i < cars.length; i++) {
			cars[i].lastProgress = cars[i].rankScore;
		}
		hudOffset.timestamp = cars[playerIndex].gear;
		positionValue.clipRegion = eighthPlaceIcon;
		if (frameDivisor == 2) {
			cars[opponentIndex].driverName = player2Label;
			brakeButton.timestamp = cars[opponentIndex].gear;
			brakeIcon.clipRegion = seventhPlaceIcon;
			boostButtonB.setText("/" + (opponentCount + 1));
			gridCell11.visible = true;
			brakeButton.visible = true;
			brakeIcon.visible = true;
			boostButtonB.visible = true;
			gridCell6.visible = true;
			gridCell5.visible = true;
			gridCell8.visible = true;
			hudButtonK.visible = false;
			gridCell9.visible = false;
			speedometer.visible = false;
			endPos.visible = false;
			lapClock.visible = false;
			gridCell10.visible = false;
		} else {
			brakeButton.visible = false;
			brakeIcon.visible = false;
			boostButtonB.visible = false;
			gridCell11.visible = false;
			gridCell6.visible = false;
			gridCell5.visible = false;
			gridCell8.visible = false;
			hudButtonK.visible = true;
			gridCell9.visible = true;
			speedometer.visible = true;
			endPos.visible = true;
			lapClock.visible = false;
			gridCell10.visible = true;
		}
		if (frameDivisor == 2 && playerTwoId <= 0L) {
			hudButtonG.visible = true;
			hudButtonF.visible = true;
			hudButtonH.visible = true;
			hudButtonJ.visible = true;
			boostTwoPad.visible = false;
		} else {
			hudButtonG.visible = false;
			hudButtonF.visible = false;
			hudButtonH.visible = false;
			hudButtonJ.visible = false;
			boostTwoPad.visible = false;
		}
		if (controlMode != 1 && controlMode != 3 && controlMode != 6) {
			hudButtonB.visible = true;
			hudButtonA.visible = true;
			centerButton.visible = false;
			boostPad.visible = controlMode != 2 ? false : showBoostButton;
			useWheel = false;
		} else if (controlMode != 6) {
			useWheel = true;
			hudButtonB.visible = false;
			hudButtonA.visible = false;
			centerButton.visible = true;
			boostPad.visible = false;
			// touch area that steers the wheel
			if (controlMode == 3) {
				steerAreaLeft = 0;
				steerAreaRight = (int) (GameSettings.screenWidth * 0.5F);
				steerAreaTop = (int) (centerButton.y - centerButton.right * 0.5F);
				steerAreaBottom = (int) (centerButton.y + centerButton.right * 1.5F);
			} else if (controlMode == 1) {
				steerAreaLeft = (int) centerButton.x;
				steerAreaRight = (int) (centerButton.x + centerButton.right);
				steerAreaTop = (int) centerButton.y;
				steerAreaBottom = (int) (centerButton.y + centerButton.top);
			}
		} else {
			hudButtonB.visible = false;
			hudButtonA.visible = false;
			gearButton.visible = false;
			altHandbrakeButton.visible = false;
			boostPad.visible = false;
			centerButton.visible = false;
		}
		wheelCenterX = (int) (centerButton.x + centerButton.right * 0.5F);
		wheelCenterY = (int) (centerButton.y + centerButton.top * 0.5F);
		onStop();
		// The intro reverses the panels set above: the HUD is put away and the race standings,
		// which list the car names, come in.
		if (introMode) {
			hudPanel.hide();
			standingsPanel.show();
		}
	}

	/**
	 * Each of these setters turns on at most one mode flag and clears the others, so no two are ever
	 * true together. The cup menu is the caller of setTimeAttackMode: it turns on the cup.
	 */
	public static void setTimeAttackMode() {
		hasMultipleTracks = true;
		careerMode = false;
		challengeMode = false;
	}

	public static void setChallengeMode() {
		careerMode = false;
		hasMultipleTracks = false;
		challengeMode = true;
		trackIndex = GameProgress.indexOfTrack(currentTrack);
	}

	public static void clearModes() {
		careerMode = false;
		hasMultipleTracks = false;
		challengeMode = false;
	}

	@Override
	public final void onSelected(InputControl control) {
		if (control == raceEndYesButton) {
			finishRace();
			raceEndDialog.hide();
			host.requestScene("raceOver");
		}
		if (control == leftNoButton) {
			leftPanel.hide();
			engineSound.resume();
			brakeSound.resume();
			for (int i = 0; i < cars.length; i++) {
				if (skidSounds[i].isPlaying()) {
					skidSounds[i].resume();
				}
			}
			paused = false;
		}
		if (control == miniMapOkButton) {
			// current tilt becomes the neutral position
			GameSettings.tiltCalibration = gesF[2] * 57.295776F;
			miniMapPanel.hide();
			pendingMode = 2;
			paused = false;
		}
		if (control == leftYesButton) {
			leftPanel.hide();
			launchNextScreen();
			paused = false;
		}
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		float angle = -89.0F;
		if (controlMode == 1) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				if (gesA == null) {
					gesA = new float[event.values.length];
				}
				System.arraycopy(event.values, 0, gesA, 0, gesA.length);
			}

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				if (gesB == null) {
					gesB = new float[event.values.length];
				}
				System.arraycopy(event.values, 0, gesB, 0, gesB.length);
			}

			if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) && gesA != null && gesB != null) {
				SensorManager.getRotationMatrix(gesC, gesE, gesA, gesB);
				SensorManager.remapCoordinateSystem(gesC, SensorManager.AXIS_X, SensorManager.AXIS_Z, gesD);
				SensorManager.getOrientation(gesD, gesF);

				if (GameSettings.tiltCalibration < 360.0F) {
					float rawAngle = -(gesF[2] * 57.295776F - GameSettings.tiltCalibration);
					if (!(rawAngle < -89.0F)) {
						angle = rawAngle;
					}
					if (angle > 89.0F) {
						angle = 89.0F;
					}

					// inside the dead zone the car drives straight
					steering = (angle < toqueSpeed && angle > -toqueSpeed ? 0.0F : angle) * sensitivity;
					steering = (float) (steering + steering * 0.6);
					if (steering > 1.0F) {
						steering = 1.0F;
					}
					if (steering < -1.0F) {
						steering = -1.0F;
					}

					centerButton.rotationZ = -steering * 90.0F;
				}
			}
		}
	}

	@Override
	public final void onDeselected(InputControl control) {

	}

	@Override
	public final void onRestart() {
		paused = true;

		engineSound.pause();
		brakeSound.pause();

		if (leftPanel.dirty == false) {
			leftPanel.show();
		}

		for (int i = 0; i < cars.length; i++) {
			SoundParams params = skidSounds[i].params;
			if (params != null) {
				params.pitch = 0.0f;
			}
			if (skidSounds[i].isPlaying()) {
				skidSounds[i].pause();
			}
		}
	}

	private void checkChallenges() {
		if (career.challenges.length > 3) {
			int minValue = 3;
			for (int i = 0; i < 9; i++)
				minValue = Math.min(career.challenges[i + 0 * 9].stars, minValue);

			int minValue1 = 3;
			for (int i = 0; i < 9; i++)
				minValue1 = Math.min(career.challenges[i + 1 * 9].stars, minValue1);

			int minValue2 = 3;
			for (int i = 0; i < 9; i++)
				minValue2 = Math.min(career.challenges[i + 2 * 9].stars, minValue2);

			if (minValue2 > 0 && minValue1 > 0 && minValue > 0) {
				raceProgress.finished = true;
				raceResult2.careerCompleted = true;

				if (minValue2 == 3 && minValue1 == 3 && minValue == 3) {
					raceResult2.careerAllGold = true;
				}
			}
		}
	}

	@Override
	public final void onUdpData(byte[] values, InetAddress source) {
		if (values == null || values.length < 2) {
			return;
		}
		synchronized (this) {
			if (values[1] == headerByte && hasSaveLoaded == false) {
				if (values[0] == 0 && values.length > 2 && values[2] == 3) {
					pendingMode = 3;
				}
				if (values[0] == commandByte) {
					readFullState(values);
				}
			}
			if (values[1] == headerByte && hasSaveLoaded) {
				if (values[0] == secondCommandByte) {
					readPlayerUpdate(values);
				}
			}
		}
	}

	@Override
	public final void onClientData(byte[] values) {
		if (values == null || values.length < 2) {
			return;
		}
		if (values[1] == headerByte && hasSaveLoaded == false) {
			if (values[0] == 0 && values.length > 2) {
				if (values[2] == 3) {
					pendingMode = 3;
				}
				if (values[2] == 5 || values[2] == 6) {
					launchNextScreen();
				}
			}

			if (values[0] == commandByte && hasSaveLoaded == false) {
				readFullState(values);

				if (pendingMode == 5) {
					launchNextScreen();
				}
			}
		}
	}

	@Override
	public final void onConnectionData(byte[] values, ServerConnection connection) {
		if (values == null || values.length < 2) {
			return;
		}
		if (values[1] == headerByte && hasSaveLoaded) {
			if (values[0] == 0 && values.length > 2) {
				if (values[2] == 2) {
					connection.state = 2;

					// once every connection is ready, tell all clients
					if (controller.allConnectionsReady((byte) 2)) {
						commandBuffer[0] = 0;
						commandBuffer[1] = headerByte;
						commandBuffer[2] = 3;

						controller.broadcast(commandBuffer);

						pendingMode = 3;
					}
				}
			}

			if (values[0] == secondCommandByte) {
				readPlayerUpdate(values);

				if (values.length > 2 && values[2] == 2) {
					connection.state = 2;

					if (controller.allConnectionsReady((byte) 2)) {
						commandBuffer[0] = 0;
						commandBuffer[1] = headerByte;
						commandBuffer[2] = 3;

						controller.broadcast(commandBuffer);

						pendingMode = 3;
					}
				}
			}
		}
	}

	@Override
	public final void onConnectionClosed(ServerConnection connection) {
		connection.close();

		int alive = 0;
		for (int i = 0; i < controller.connections.length; i++) {
			if (controller.connections[i].isConnected()) {
				alive++;
			}
		}

		if (alive == 0) {
			host.requestScene(gameMode);
		}
	}

	@Override
	public final void onClientClosed() {
		host.requestScene(gameMode);
	}

	@Override
	public final void onConnectionAccepted(ServerConnection connection) {
		connection.close();
	}

	@Override
	public final void onClientConnected(ClientConnection connection) {
	}

	@Override
	public final void onConnectFailed() {
	}

}
