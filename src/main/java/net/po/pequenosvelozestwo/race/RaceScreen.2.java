package net.po.pequenosvelozestwo.race;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.audio.SoundLoop;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.scene.AnimatedInstance;
import net.po.enceladus.scene.AnimatedValue;
import net.po.enceladus.scene.Animation;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.TextLabel;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.scene.Vector3;
import net.po.enceladus.command.CommandRegistry;
import net.po.enceladus.scene.mesh.Mesh;
import net.po.enceladus.command.SpriteGroup;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.render.TextureSprite;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.achievements.Racer;

/**
 * Scene for a single race that also takes control and connection callbacks. Per-car state is kept
 * in parallel arrays of eight slots: cars, lapElapsed, carLabels, showValues, the three SoundLoop
 * arrays and hudSprites. Their lengths must stay equal because loops in unload index one array by
 * another's length.
 */
public final class RaceScreen extends Scene implements ControlListener, ConnectionListener {
	public static boolean hasMultipleTracks;
	public static byte cameraMode;
	public static int frameDivisor; 
	public static int lapLimit;
	
	private Mesh staticMeshesC[];
	private AnimatedValue speedometer;
	private AnimatedValue endPos; 
	private AnimatedValue fuelGauge;
	private Animation hudOffset;
	private AnimatedInstance positionValue;
	private Animation brakeButton;
	private AnimatedInstance brakeIcon;
	private TextLabel2 boostButtonA;
	private TextLabel2 boostButtonB;
	private TextLabel2 trackLabelA;
	private TextLabel2 trackLabelB;
	private TextLabel2 trackLabelC;
	private AnimatedInstance hudButtonA;
	private AnimatedInstance hudButtonB;
	private AnimatedInstance centerButton;
	private AnimatedInstance gearButton;
	private AnimatedInstance boostPad;
	private AnimatedInstance handbrakeButton;
	private AnimatedInstance clutchButton;
	private AnimatedInstance hudButtonF;
	private AnimatedInstance hudButtonG;
	private AnimatedInstance hudButtonH;
	private AnimatedInstance boostTwoPad;
	private AnimatedInstance hudButtonJ;
	private AnimatedInstance hudButtonK;
	private AnimatedInstance controlsAlphaButton;
	private TextLabel2 hintLabelA;
	private TextLabel2 cupStandingsLabel;
	private TextLabel2 countdownText;
	private TextLabel labelC1;
	private TextLabel labelC2;
	private TextLabel labelC3;
	private TextLabel labelC4;
	private TextLabel labelC5;
	private TextLabel labelC6;
	private TextLabel labelC7;
	private TextLabel labelC8;
	private float colorValues[];
	private boolean showValues[];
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
	private SpriteGroup particleEffect1;
	private SpriteGroup particleEffect2;
	private SpriteGroup boostGauge;
	private AnimatedInstance gridCell1;
	private AnimatedInstance centerCounter;
	private AnimatedInstance gridCell3;
	private AnimatedInstance gridCell4;
	private AnimatedInstance gridCell5;
	private AnimatedInstance gridCell6;
	private AnimatedInstance gridCell7;
	private AnimatedInstance gridCell8;
	private AnimatedInstance gridCell9;
	private AnimatedInstance gridCell10;
	private AnimatedInstance gridCell11;
	private AnimatedInstance gridCell12;
	private Quad2 progressBar;
	private TextLabel2 messageText;
	private int activeSlot;
	private Racer cars[];
	private Racer aiCars[];
	private long lapElapsed[];
	private float frameIntervalMs;
	private long[][] lapTimes;
	private int carCount;
	private SceneObject cameraRigs[];
	private boolean autoThrottle;
	private boolean autoBoost;
	private boolean autoNitro;
	private boolean boostFlag;
	private boolean canAdvanceTrack;
	private int autoResetTimer;
	private int lapCounter;
	private int checkpointIndex;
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
	
	private HashMap textureCache;
	private SceneObject carModels2[];
	private SceneObject sceneCameras;
	private ArrayList carBodyList;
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
	private int frameCount;
	private int updateCount;
	private float timeAccumulator;
	private int finishedCount;
	private int finishOrder;
	private boolean paused;
	private int countdownValue;
	private int countdownTick;
	private int introTick;
	private long lap_exit_ms;
	private long endtimexit;
	
	public RaceScreen(SceneManager host) {
		super(host);
		float[] defaultColor = {0.0F, 0.0F, 0.0F, 0.0F};
		speedometer = new AnimatedValue(0.0F, 0.0F);
		endPos = new AnimatedValue(0.0F, 0.0F);
		fuelGauge = new AnimatedValue(0.0F, 0.0F);
		hudOffset = new Animation(0.0F, 0.0F);
		positionValue = new AnimatedInstance();
		brakeButton = new Animation(0.0F, 0.0F);
		brakeIcon = new AnimatedInstance();
		boostButtonA = new TextLabel2("/", 0.0F, 0.0F);
		boostButtonB = new TextLabel2("/", 0.0F, 0.0F);
		trackLabelA = new TextLabel2("", 0.0F, 0.0F);
		trackLabelB = new TextLabel2("", 0.0F, 0.0F);
		trackLabelC = new TextLabel2("", 0.0F, 0.0F);
		hudButtonA = new AnimatedInstance();
		hudButtonB = new AnimatedInstance();
		centerButton = new AnimatedInstance();
		gearButton = new AnimatedInstance();
		boostPad = new AnimatedInstance();
		handbrakeButton = new AnimatedInstance();
		clutchButton = new AnimatedInstance();
		hudButtonF = new AnimatedInstance();
		hudButtonG = new AnimatedInstance();
		hudButtonH = new AnimatedInstance();
		boostTwoPad = new AnimatedInstance();
		hudButtonJ = new AnimatedInstance();
		hudButtonK = new AnimatedInstance();
		controlsAlphaButton = new AnimatedInstance();
		hintLabelA = new TextLabel2(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_standings), 0.0F, 0.0F);
		cupStandingsLabel = new TextLabel2(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_cupstandings), 0.0F, 0.0F);
		countdownText = new TextLabel2(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_touchcontinue), 0.0F, 0.0F);
		labelC1 = new TextLabel("P1", 0.0F, 0.0F);
		labelC2 = new TextLabel("P2", 0.0F, 0.0F);
		labelC3 = new TextLabel("P3", 0.0F, 0.0F);
		labelC4 = new TextLabel("P4", 0.0F, 0.0F);
		labelC5 = new TextLabel("P5", 0.0F, 0.0F);
		labelC6 = new TextLabel("P6", 0.0F, 0.0F);
		labelC7 = new TextLabel("P7", 0.0F, 0.0F);
		labelC8 = new TextLabel("P8", 0.0F, 0.0F);
		colorValues = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
		showValues = new boolean[]{true, true, true, true, true, true, true, true};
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
		particleEffect1 = new SpriteGroup();
		particleEffect2 = new SpriteGroup();
		boostGauge = new SpriteGroup();
		gridCell1 = new AnimatedInstance();
		centerCounter = new AnimatedInstance();
		gridCell3 = new AnimatedInstance();
		gridCell4 = new AnimatedInstance();
		gridCell5 = new AnimatedInstance();
		gridCell6 = new AnimatedInstance();
		gridCell7 = new AnimatedInstance();
		gridCell8 = new AnimatedInstance();
		gridCell9 = new AnimatedInstance();
		gridCell10 = new AnimatedInstance();
		gridCell11 = new AnimatedInstance();
		gridCell12 = new AnimatedInstance();
		progressBar = new Quad2(0, 0, 0, 0);
		messageText = new TextLabel2("", 0.0F, 0.0F);
		activeSlot = 0;
		// All eight slots start null and are filled elsewhere, so code that walks this array must
		// allow for empty slots, as the unloadRacer loop does.
		cars = new Racer[8];
		aiCars = new Racer[]{new Racer(), new Racer(), new Racer(), new Racer()};
		lapElapsed = new long[8];
		// Derived from frameSkip. For example, frameSkip 0 gives 1000 ms and frameSkip 1 gives 500
		// ms. Float division means a frameSkip of -1 yields Infinity rather than throwing.
		frameIntervalMs = 1000.0F / (GameSettings.frameSkip + 1);
		int[] dimensions = {99, 8};
		// Same as new long[99][8]: 99 rows of 8 entries, every entry starting at 0.
		lapTimes = (long[][]) Array.newInstance(long.class, dimensions);
		carCount = 0;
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
		pauseTime = 0L;
		wait_for_input = false;
		gestureSensors = new SoundLoop[8];
		sparkEffects = new SoundLoop[8];
		skidEffects = new SoundLoop[8];
		new Vector3(0.0F, 0.0F, 0.0F);
		float[] defaultPosition = {0.0F, 0.0F, 0.0F};
		float[] defaultTarget = {0.0F, 0.0F, 0.0F};
		orderChanged = false;
		raceEnding = false;
		skyboxVertices = new float[]{-2000.0F, 3000.5F, -500.0F, 0.0F};
		skyboxUvs = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
		tempNormal = new float[]{1.0F, 1.0F, 0.95F, 1.0F};
		carStates = new byte[]{2, 2, 2, 2};
		state = 4;
		playerIndex = 0;
		second_place_car = 1;
		introMode = false;
		hudSprites = new Quad[8];
		rotationMatrix = new float[16];
		inclinationMatrix = new float[16];
		remappedMatrix = new float[16];
		orientation = new float[4];
		magneticField = null;
		accelerometer = null;
		this.host = host;
		gameProgress = GameApp.getGameProgress();
		careerData = GameApp.getCareerData();
	}

	/**
	 * Teardown order matters here. Sounds are paused before they are released, objects are
	 * detached from leftCamera and mapCamera before ObjectLoader unloads them, and references are
	 * dropped before the gc hint and freeResources.
	 */
	@Override
	public final void unload() {
		// Average frame rate over the run. For example, 1800 frames over 60 seconds gives 30.
		GameSettings.fpsValue = GameSettings.frameTotal / GameSettings.elapsedSeconds;
		trackSegments = null;
		
		engineSound.pause();
		brakeSound.pause();
		// Every loop is paused here before any of them is released in the next block.
		for (int i = 0; i < gestureSensors.length; i++) {
			gestureSensors[i].pause();
		}
		
		ObjectLoader.releaseSound(engineSound);
		ObjectLoader.releaseSound(brakeSound);
		ObjectLoader.releaseSound(hornSound);
		// This indexes sparkEffects and skidEffects by gestureSensors.length, so all three arrays
		// must keep the same length, eight as built.
		for (int i = 0; i < gestureSensors.length; i++) {
			ObjectLoader.releaseSound(gestureSensors[i]);
			ObjectLoader.releaseSound(sparkEffects[i]);
			ObjectLoader.releaseSound(skidEffects[i]);
		}
		// carModels2[0] and particleEmitter are taken off both cameras here, before carModels2[0]
		// is unloaded further down.
		leftCamera.removeObject(carModels2[0]);
		leftCamera.removeObject(particleEmitter);
		mapCamera.removeObject(carModels2[0]);
		mapCamera.removeObject(particleEmitter);
		
		for (int i = 0; i < hudSprites.length; i++) {
			leftCamera.removeObject(hudSprites[i]);
			mapCamera.removeObject(hudSprites[i]);
			ObjectLoader.releaseQuad(hudSprites[i]);
		}
		
		// This runs for every slot, including slots that were never filled.
		for (int i = 0; i < cars.length; i++) {
			leftCamera.removeObject(cars[i]);
			mapCamera.removeObject(cars[i]);
		}
		
		leftCamera.removeObject(sceneCameras);
		mapCamera.removeObject(sceneCameras);
		ObjectLoader.unloadObject(leftCamera.cameraTarget);
		// shmap may never have been set, so it is released only when present.
		if (shmap != null)
			ObjectLoader.releaseTexture(shmap);
		ObjectLoader.unloadTexture("boost.jpg");
		ObjectLoader.unloadTexture("panel.png");
		ObjectLoader.unloadTexture("panel2.png");
		for (int i = 0; i < cars.length; i++) {
			// Only filled slots are passed to unloadRacer.
			if (cars[i] != null)
				ObjectLoader.unloadRacer(cars[i]);
		}
		
		ObjectLoader.unloadObject(carModels2[0]);
		// Each of these instances must hold a TextureSprite by now, or the cast throws
		// ClassCastException and the rest of the teardown is skipped.
		ObjectLoader.unloadTexture(((TextureSprite) hudButtonA.animation).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) hudButtonB.animation).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) boostPad.animation).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) handbrakeButton.animation).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) gearButton.animation).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) centerButton.animation).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) controlsAlphaButton.animation).fileName);
		ObjectLoader.unloadTexture(((TextureSprite) gridCell8.animation).fileName);
		// One loop clears both cars and hudSprites using cars.length. It relies on both arrays
		// having eight entries.
		for (int i = 0; i < cars.length; i++) {
			cars[i] = null;
			hudSprites[i] = null;
		}
		// Removing the list from itself empties it.
		carList.removeAll(carList);
		
		ObjectLoader.unloadTexture(greenLight.fileName);
		ObjectLoader.unloadTexture(carSprite.fileName);
		ObjectLoader.unloadTexture(firstPlaceIcon.fileName);
		ObjectLoader.unloadTexture(bestTimer.fileName);
		ObjectLoader.unloadTexture(thirdPlaceIcon.fileName);
		ObjectLoader.unloadTexture(texA.fileName);
		ObjectLoader.unloadTexture(texB.fileName);
		ObjectLoader.unloadTexture(texC.fileName);
		ObjectLoader.unloadTexture(texD.fileName);
		ObjectLoader.unloadTexture(texE.fileName);
		ObjectLoader.unloadTexture(leftLight.fileName);
		ObjectLoader.unloadTexture(rightLight.fileName);
		ObjectLoader.unloadTexture(currentTrack.sky);
		// This is an unchecked cast. textureNames must actually be a HashSet of file-name strings,
		// or iteration fails with ClassCastException. sceneCameras itself is kept and reused only
		// for its texture names here.
		for(String fileName : (HashSet<String>) sceneCameras.textureNames) {
			ObjectLoader.unloadTexture(fileName);
		}
		// The slot is nulled only after the object has been detached from both cameras and
		// unloaded above.
		carModels2[0] = null;
		carBodyList.clear();
		// Every registry built in the constructor is emptied so it holds no handlers into this
		// race.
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
		gridCell5.release();
		shapeA.release();
		shapeB.release();
		// Dropping these references before System.gc lets the collector reclaim them. System.gc is
		// only a request to the runtime.
		startZones = null;
		staticMeshesC = null;
		finishZones = null;
		boostZones = null;
		physicsBodies = null;
		checkpointZones = null;
		skyMeshes = null;
		System.gc();
		freeResources();
		// The pause after freeResources is fixed at 100 ms. Anything thrown during it, including
		// an interrupt, is discarded.
		try {
			Thread.sleep(100L);
		} catch (Throwable e) {
		
		}
	}

	/**
	 * pos, target and upPos are stored by reference, so later writes to those arrays also move
	 * cameraRigs[0]. That rig must already exist, because the array is created with null entries.
	 */
	private final void setCameraVectors(final float pos[], final float target[], final float upPos[]) {
		cameraRigs[0].eye = pos;
		cameraRigs[0].target = target;
		cameraRigs[0].up = upPos;
		
		final float x = pos[0];
		final float y = pos[1];
		final float z = pos[2];
		// normalize the camera position and store it
		final float dist = (float) Math.sqrt(x * x + y * y + z * z);
		SceneObject.unitDirection = new float[] { x / dist, y / dist, z / dist};
		// Unlike the eye reference above, this is a copy taken at call time, so later changes to
		// pos do not reach it.
		SceneObject.eyeCopy = new float[] { pos[0], pos[1], pos[2] };
	}
}
