package net.po.pequenosvelozestwo.race;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import net.po.enceladus.core.sound.PooledSound;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.input.TouchArea;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.core.network.ConnectionManager;
import net.po.enceladus.graphics.Billboard;
import net.po.enceladus.graphics.Camera;
import net.po.enceladus.scene.Color;
import net.po.enceladus.graphics.Light;
import net.po.enceladus.graphics.Mesh;
import net.po.enceladus.graphics.Model;
import net.po.enceladus.graphics.Panel;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.graphics.Renderer;
import net.po.enceladus.graphics.Sprite;
import net.po.enceladus.scene.TextLabel;
import net.po.enceladus.core.Texture;
import net.po.enceladus.graphics.particles.Emitter;
import net.po.enceladus.scene.Particle;
import net.po.enceladus.graphics.particles.ParticleSystem;
import net.po.enceladus.graphics.ui.Button;
import net.po.enceladus.graphics.scene.ChoiceDialog;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.ui.Pad;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.AchievementTracker;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.game.RaceSession;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.game.Replay;
import net.po.pequenosvelozestwo.cars.CarModel;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.track.CarPose;
import net.po.pequenosvelozestwo.track.TimeRecord;
import net.po.pequenosvelozestwo.track.TrackBase;

/**
 * Main racing gameplay screen.
 */
public final class RaceScreen extends Scene implements ControlListener, ConnectionListener {
    /**
     * Every public static field here belongs to the class, not to one screen. A value set before
     * one race is still there when the next RaceScreen is created. The static block below runs
     * only once, when the class is first loaded, so it does not reset these between races.
     */
    public static boolean careerMode;
    public static int bonusCount;
    public static Color defaultColor;
    public static int defaultMaterial;
    public static int trackIndex;
    public static CupBase currentCup;
    public static CarModel playerModel;
    public static CarModel opponentModel;
    public static int pendingCount;
    public static int endTier;
    public static Challenge challenge;
    private static CareerSave career;
    public static ConnectionManager controller;
    private static boolean ghostMode;
    public static int screenMode;
    public static int finishTier;
    public static int frameDivisor;
    public static long lastTouchTime;
    public static TrackBase currentTrack;
    public static boolean hasMultipleTracks;
    public static boolean challengeMode;
    /**
     * These labels are fetched from GameSettings once, during class initialization. The settings
     * resources must be readable by the time the class first loads. A later change to the
     * underlying strings is not seen until the class is loaded again.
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
    /**
     * These blank static finals get their values in the static block. Java requires each to be
     * assigned exactly once there, so removing or duplicating an assignment is a compile error.
     */
    private static final String finalLap;
    private static final String raceFinished;
    private static final String newLapTime;
    private static final String newBestTime;
    private static final String accelCalibration;
    private static final String uploadGhost;
    private static final String areYouSureExit;
    private static final String setBestTime;
    private static final String beatBestTime;
    private static final String getReadyLabel;
    private static final String finishLabel;
    private static final String panelLabel;
    private static final String panel2Label;
    private static final String brakeLabel;
    private static final String accelLabel;
    public static byte cameraMode;
    private static byte commandByte;
    private static byte secondCommandByte;
    public static byte wrapByte;
    private static final String[] creditLines;
    public static int frameDivisor2;
    private static float[] uvSetA;
    private static float[] uvSetB;
    private static float[] uvSetC;
    private static float[] uvSetD;
    private static float[] uvSetE;
    private static float[] uvSetF;
    private static float[] uvSetG;
    private static float[] uvSetH;
    private static float[] uvSetI;
    /**
     * Because the class is final, protected here only adds package access; no subclass can exist.
     */
    protected static TimeRecord bestLap;
    private static TimeRecord defaultBestLap;
    public static boolean endingShown;
    public static boolean placedFlag;
    public static boolean autoReplay;
    private static boolean messageShown;
    public static boolean participating;
    public static long playerOneId;
    public static long playerTwoId;
    public static CarSetup carPaint;
    public static CarSetup carPaintAlt;
    private static CarSetup[] carSetups;
    private static int[] setupSlots;
    public static int laneCount;
    private static int[] tallyValues;
    public static Color[] palette;
    public static int[] opponentMaterials;
    public static final CarModel[] carModels;
    public static final String[] opponentNames;
    public static String gameMode;
    public static RaceSession activeSession;
    public static boolean levelUpPending;
    public static final int[] racePositions;
    private static int[] lapsRemaining;
    private static int[] carOrder;
    private static int[] finishOrder;
    /**
     * Unlike the send buffers, the receive buffers are not created here and stay null until
     * assigned elsewhere.
     */
    private ByteBuffer largeReceiveBuffer;
    private ByteBuffer smallReceiveBuffer;
    private CarPose[] carPoses;
    private Emitter smokeEmitter;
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
    private Button pauseButton;
    private Button mapButton;
    private Pad leftPad;
    private Pad rightPad;
    private Pad accelPad;
    private Pad brakePad;
    private Button cameraButton;
    private Pad boostPad;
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
    private Sprite speedometerSprite;
    private Sprite needleSprite;
    private Sprite lapSprite;
    private Sprite positionSprite;
    private Sprite timeSprite;
    private Sprite mapSprite;
    private Sprite mapMarkerSprite;
    private Sprite arrowSprite;
    private Sprite flagSprite;
    private Sprite lightSprite;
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
    private float steerInputTwo;
    private float throttleInputTwo;
    private float boostInputTwo;
    private float nitroInputTwo;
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
    private float orientation;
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
    private TouchArea steerArea;
    private TouchArea accelArea;
    private TouchArea brakeArea;
    private Camera mainCamera;
    private Camera hudCamera;
    private float cameraAngle;
    private float cameraHeight;
    private byte lastCommand;
    private int lapCount;
    private int currentLap;
    private int racePosition;
    private int hitCount;
    private PooledSound clickSound;
    private PooledSound pickupSound;
    private PooledSound wallSound;
    private Replay ghostReplay;
    private Renderer renderer;
    private int frameCount;
    /**
     * Starts false on every new screen, unlike the static flags above, which carry over between
     * screens.
     */
    private boolean networkReady = false;
    /**
     * Both dialogs stay null until they are created.
     */
    private ChoiceDialog pauseDialog = null;
    private ChoiceDialog exitDialog = null;
    private PooledSound raceMusic = null;
    // network packet buffers
    private byte[] headerBytes = new byte[3];
    private byte[] smallSendPacket = new byte[40];
    private byte[] largeSendPacket = new byte[182];
    /**
     * The receive arrays have the same lengths as the matching send arrays, 40 and 182 bytes.
     */
    private byte[] smallReceivePacket = new byte[40];
    private byte[] largeReceivePacket = new byte[182];
    /**
     * Each send buffer wraps its byte array, so anything put through the buffer lands directly in
     * that array. The buffer starts at position 0 with its limit at the array length, 182 here and
     * 40 for the small one. Writing past the limit throws BufferOverflowException instead of
     * growing the packet. Changing either packet length means changing the wrap length with it.
     */
    private ByteBuffer largeSendBuffer = ByteBuffer.wrap(largeSendPacket, 0, 182);
    private ByteBuffer smallSendBuffer = ByteBuffer.wrap(smallSendPacket, 0, 40);
    private CarPose[] remotePoses = null;
    /**
     * The reference is final but the three entries are not, so the contents can still be
     * overwritten in place.
     */
    private final float[] accelValues = {0.0F, 0.0F, 0.0F};
    /**
     * All seven history arrays hold exactly 17 entries and start at zero. Their length is fixed by
     * these literals, so code that indexes them by a shared count must agree with 17.
     */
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
    /**
     * Per-instance position, reset to 0 for each new screen.
     */
    private int creditIndex = 0;
    private Mesh trackMesh;
    private Mesh skyMesh;
    private Mesh groundMesh;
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
    private TextLabel messageText;
    private TextLabel subMessageText;
    private TextLabel countdownText;
    private Billboard startMarker;
    private Billboard finishMarker;
    private Billboard checkpointMarker;
    private Billboard ghostMarker;
    private Billboard playerMarker;
    private Billboard opponentMarker;
    private Billboard leaderMarker;
    private Billboard arrowMarker;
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
    private Mesh frontLeftWheel;
    private Mesh frontRightWheel;
    private Mesh rearLeftWheel;
    private Mesh rearRightWheel;
    private Mesh ghostFrontLeftWheel;
    private Mesh ghostFrontRightWheel;
    private Mesh ghostRearLeftWheel;
    private Mesh ghostRearRightWheel;
    private Model firstCarBody;
    private Model secondCarBody;
    private Model thirdCarBody;
    private Model fourthCarBody;
    private Model fifthCarBody;
    private Model sixthCarBody;
    private Model seventhCarBody;
    private Model eighthCarBody;
    private Emitter sparkEmitter;
    private Emitter dustEmitter;
    private Emitter fireEmitter;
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
    private Panel resultPanel;
    private TextLabel resultText;
    private int resultState;
    private Racer[] racers;
    private Racer[] finishedRacers;
    private long[] lapTimes;
    private float raceProgress;
    private long[][] checkpointTimes;
    private int checkpointCount;
    private Texture[] carTextures;
    private boolean autoThrottle;
    private boolean autoBoost;
    private boolean autoNitro;
    private boolean boostActive;
    private boolean hornActive;
    private int countdown;
    private int countdownStep;
    private int nitroCount;
    private long countdownTime;
    private ParticleSystem smokeSystem;
    private ParticleSystem sparkSystem;
    private ParticleSystem dustSystem;
    private ParticleSystem fireSystem;
    private ParticleSystem skidSystem;
    private ParticleSystem debrisSystem;
    private ParticleSystem waterSystem;
    private ParticleSystem confettiSystem;
    private ParticleSystem exhaustSystem;
    private ParticleSystem nitroSystem;
    private HashMap textureCache;
    private Texture[] numberTextures;
    private Texture fontTexture;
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
    private int cameraIndex;
    private int cameraIndexAlt;
    private float zoom;
    private int playerIndex;
    private int opponentIndex;
    private boolean orderChanged;
    private int remainingMs;
    private int centerCounter;
    private int stallCount;
    private long pauseStart;
    private long lastPingTime;
    private long lastSendTime;
    private boolean hudMessageShown;
    private TouchArea[] buttonAreas;
    private TouchArea[] padAreas;
    private TouchArea[] menuAreas;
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
    private Light[] lights;
    private float[] lightPositions;
    private float[] lightColors;
    private float[] ambientColor;
    private float[] fogColor;
    private float[] clearColor;
    private float[] shadowColor;
    private GameProgress progress;
    private AchievementTracker achievementTracker;

    static {
        GameSettings.getString(R.string.race_uploading);
        finalLap = GameSettings.getString(R.string.race_finalLap);
        raceFinished = GameSettings.getString(R.string.race_raceFinished);
        newLapTime = GameSettings.getString(R.string.race_newLapTime);
        newBestTime = GameSettings.getString(R.string.race_newBestTime);
        accelCalibration = GameSettings.getString(R.string.race_accelCalibration);
        uploadGhost = GameSettings.getString(R.string.race_uploadGhost);
        areYouSureExit = GameSettings.getString(R.string.race_areYouSureExit);
        setBestTime = GameSettings.getString(R.string.race_setBestTime);
        beatBestTime = GameSettings.getString(R.string.race_beatBestTime);
        getReadyLabel = GameSettings.getString(R.string.resources_getready);
        finishLabel = GameSettings.getString(R.string.resources_finish);
        panelLabel = GameSettings.getString(R.string.resources_panel);
        panel2Label = GameSettings.getString(R.string.resources_panel2);
        brakeLabel = GameSettings.getString(R.string.resources_brake);
        accelLabel = GameSettings.getString(R.string.resources_accel);
        cameraMode = 0;
        commandByte = 1;
        secondCommandByte = 2;
        wrapByte = 58;
        creditLines = new String[]{"Congratulations!\n", "You have achieved all challeges!\n", "\n", "\n", "\n", "\n", "\n",
                "Thanks for Playing.\n", "This game also took a long time to make\n",
                "and I had to work really hard on it ", "so it could get\n", "where it finally is today.",
                "I hope you enjoyed playing it ", "as much as I enjoyed making it...\n", "\n", "\n", "\n", "\n", "\n",
                "\n", "\n", "\n", "Created and developed by Jordan Vale", "\n", "Lead programmer:\n", "   Jordan Vale\n",
                "\n", "Map design:\n", "   Jordan Vale\n", "\n", "3D models:\n", "   Jordan Vale\n", "\n", "Graphics:\n",
                "   Jordan Vale\n", "\n", "Sound:\n", "   Jordan Vale\n", "\n", "Game physics:\n", "   Jordan Vale\n", "\n",
                "\n", "\n", "\n", "\n", "Very special thanks to all who ", "sent me some feedback ",
                "(and who donated or bought some stuff :))!", "\n", "\n", "\n", "CAREER COMPLETE!", ""};
        frameDivisor2 = 1;
        // Each of these nine arrays holds twelve floats, read as six (x, y) pairs. They form two
        // triangles over one rectangle that spans 0 to 1 across. Set A spans 0.001 to 0.19 down, B
        // 0.201 to 0.39, C 0.41 to 0.59, D 0.61 to 0.79 and E 0.8 to 1.0, so neighbouring bands
        // never share an edge value.
        uvSetA = new float[]{0.0F, 0.19F, 1.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.19F, 1.0F, 0.001F, 0.0F, 0.001F};
        uvSetB = new float[]{0.0F, 0.39F, 1.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.39F, 1.0F, 0.201F, 0.0F, 0.201F};
        uvSetC = new float[]{0.0F, 0.59F, 1.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.59F, 1.0F, 0.41F, 0.0F, 0.41F};
        uvSetD = new float[]{0.0F, 0.79F, 1.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.79F, 1.0F, 0.61F, 0.0F, 0.61F};
        uvSetE = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.8F, 0.0F, 1.0F, 1.0F, 0.8F, 0.0F, 0.8F};
        uvSetF = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
        uvSetG = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
        uvSetH = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
        uvSetI = new float[]{0.0F, 0.75F, 1.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.5F};
        // bestLap and defaultBestLap start as two separate TimeRecord objects. Changing one does
        // not affect the other.
        bestLap = new TimeRecord();
        defaultBestLap = new TimeRecord();
        endingShown = false;
        placedFlag = false;
        autoReplay = false;
        messageShown = false;
        participating = false;
        playerOneId = 0L;
        playerTwoId = 0L;
        // carPaint and carPaintAlt are separate objects, created once per class load and shared by
        // every RaceScreen instance.
        carPaint = new CarSetup();
        carPaintAlt = new CarSetup();
        // Seven setups, matching the seven entries in carModels and tallyValues.
        carSetups = new CarSetup[]{new CarSetup(),
                new CarSetup(), new CarSetup(),
                new CarSetup(), new CarSetup(),
                new CarSetup(), new CarSetup()};
        setupSlots = new int[2];
        // Set once at class load, so it keeps whatever value another screen last wrote to it.
        laneCount = 3;
        tallyValues = new int[7];
        // Nine palette entries, matching the nine slots in opponentMaterials.
        palette = new Color[]{new Color(1.0F, 0.0F, 0.0F),
                new Color(0.0F, 1.0F, 0.0F), new Color(0.0F, 0.0F, 1.0F),
                new Color(1.0F, 1.0F, 1.0F), new Color(0.0F, 0.0F, 0.0F),
                new Color(0.5F, 0.5F, 0.5F), new Color(1.0F, 1.0F, 0.0F),
                new Color(0.0F, 1.0F, 1.0F), new Color(1.0F, 0.0F, 1.0F)};
        opponentMaterials = new int[9];
        carModels = new CarModel[7];
        // Four name slots, filled with empty strings instead of null.
        opponentNames = new String[]{"", "", "", ""};
        gameMode = null;
        activeSession = null;
        levelUpPending = false;
        // racePositions, lapsRemaining, carOrder and finishOrder each have eight slots. That
        // matches the eight racer fields and the eight car body models.
        racePositions = new int[8];
        lapsRemaining = new int[8];
        carOrder = new int[8];
        finishOrder = new int[8];
    }
}
