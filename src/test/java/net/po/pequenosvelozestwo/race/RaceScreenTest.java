package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import ghostserver.GhostServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.command.SpriteGroup;
import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.activity.POActivity;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.sound.PooledSound;
import net.po.enceladus.graphics.scene.ChoiceDialog;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.util.TrigMath;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.RaceResult;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.cup.BedroomCup;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.track.CarPose;
import net.po.pequenosvelozestwo.track.TimeRecord;
import net.po.pequenosvelozestwo.track.TrackBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RaceScreenTest {

    /** A scene that stands in for the menus around the race. */
    static class Stage extends Scene {
        Stage(SceneManager host) {
            super(host);
        }

        protected void release() {
        }

        protected void initialize() {
        }

        public void load() {
        }

        public void unload() {
        }
    }

    /**
     * The race with the scenes around it: the controller and ghost menus before it, "raceOver" after it, and a
     * stand-in for the other menus (SceneManager has 17 slots); tick() is one game-loop update.
     */
    static class RaceGame extends SceneManager {
        Stage menu;
        RaceOverScreen raceOver;
        GhostSelectScene ghostMenu;
        RaceScreen race;

        public void setupScenes() {
            createScenes(6);
            menu = new Stage(this);
            race = new RaceScreen(this);
            raceOver = new RaceOverScreen(this);
            ghostMenu = new GhostSelectScene(this);
            addScene(0, "menu", menu);
            addScene(1, "racing", race);
            addScene(2, "raceOver", raceOver);
            addScene(3, "ghostMenu", ghostMenu);
            addScene(4, "controllerMenu", new ControllerMenuScreen(this));
            addScene(5, "cupMenu", menu);
        }

        void tick() {
            GameEngine.loopCount++;
            applyPendingScene();
        }
    }

    private RaceGame game;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        GameEngine engine = new GameEngine(Robolectric.buildActivity(POActivity.class).create().get(), (byte) 0);
        engine.addDefaultFont(R.raw.font1);
        GameApp.loadProgress();
        ((java.util.Set<?>) ReflectionHelpers.getStaticField(ObjectLoader.class, "glQueue")).clear(); // other tests' scenes' loads
        game = new RaceGame();
        engine.startWithGame(game);
        engine.resume();
        engine.onSurfaceChanged(null, 800, 480);
        RaceScreen.totalLaps = 0;
        RaceScreen.frameDivisor = 1;
        RaceScreen.gameMode = "menu";
    }

    @Test
    public void raceRunsFromTheCountdownToItsResult() throws Exception {
        RaceScreen.clearModes();
        RaceScreen.currentTrack = GameProgress.tracks[0];
        RaceScreen.currentTrack.bestLapTime = 0;
        RaceOverScreen.unlockLines.add("an earlier race's unlock");
        startRace();
        Racer player = ((Racer[]) field("cars"))[0];
        Racer opponent = ((Racer[]) field("cars"))[1];
        for (int tick = 0; tick < 299; tick++) {
            game.tick();
        }
        assertEquals(0, opponent.throttle, 0);
        assertTrue(((Racer[]) field("cars"))[7].topSpeed > 0); // the AI cars' tuning
        assertEquals("/8", ((TextLabel2) field("carCountLabel")).getText());
        drive(new Done() {
            public boolean done() {
                return game.currentScene() != game.race;
            }
        });
        assertSame(game.raceOver, game.currentScene());
        assertEquals(1, player.positionIndex);
        assertTrue(RaceScreen.currentTrack.bestLapTime > 0);
        assertTrue(RaceScreen.finishTier >= 1 && RaceScreen.finishTier <= 8);
        assertTrue(opponent.currentLap >= 1);
        assertTrue(RaceOverScreen.unlockLines.isEmpty());
    }

    /** The engine sound follows the player's speed, the pause key pauses it, and an activity brought back finds the race paused. */
    @Test
    public void engineSoundFollowsSpeedAndARestartPausesTheRace() throws Exception {
        RaceScreen.clearModes();
        RaceScreen.currentTrack = GameProgress.tracks[0];
        startRace();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        for (int tick = 0; tick < 320; tick++) {
            game.tick();
        }
        PooledSound engineSound = (PooledSound) field("engineSound");
        float rate = engineSound.params.rate;
        for (int tick = 0; tick < 30; tick++) {
            game.tick();
        }
        assertTrue(engineSound.params.rate > rate);
        Racer player = ((Racer[]) field("cars"))[0];
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        for (int tick = 0; tick < 300 && player.skidFrames <= 0; tick++) {
            game.tick();
        }
        assertTrue(((PooledSound[]) field("skidSounds"))[0].isPlaying()); // a skid's sound can be stopped
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        assertTrue(race("paused") && engineSound.isPlaying()); // paused, not stopped

        ReflectionHelpers.setStaticField(POActivity.class, "engine", game.engine);
        Robolectric.buildActivity(POActivity.class).setup().pause().stop().restart().resume();
        ReflectionHelpers.setStaticField(POActivity.class, "engine", null);
        assertTrue(race("paused") && ((ChoiceDialog) field("leftPanel")).dirty);
    }

    @Test
    public void cupRaceGoesOnToTheNextTrack() throws Exception {
        CupBase cup = new BedroomCup(GameApp.getProgress());
        RaceScreen.resetLapTallies();
        RaceScreen.setTimeAttackMode();
        RaceScreen.trackSave = cup;
        RaceScreen.currentTrack = cup.tracks[0];
        startRace();
        drive(new Done() {
            public boolean done() {
                return RaceScreen.trackIndex == 1;
            }
        });
        game.tick();
        assertSame(game.race, game.currentScene());
        assertSame(cup.tracks[1], RaceScreen.currentTrack);
        // the next race's HUD is back at its place, with its place icon, and the results pages are put away
        assertTrue(((SpriteGroup) field("hudPanel")).offsetX == 0 && ((SceneObject2) field("positionValue")).dirty);
        assertFalse(((SpriteGroup) field("standingsPanel")).visible || ((SpriteGroup) field("cupStandingsPanel")).visible);
        // drawn as a device draws it (its GL10 answers 0), the HUD's hidden sprites staying undrawn
        game.engine.onDrawFrame((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null));
        int points = 0;
        for (int p : RaceScreen.checkpointTimes) {
            points += p;
        }
        assertEquals(7 + 5 + 3 + 2 + 1, points);
        assertEquals(0, ((Racer[]) field("cars"))[0].positionIndex);
        assertEquals(0L, field("bestLapMillis"));
        assertEquals(0L, field("currentLapMillis"));
    }

    /** Single track: the lap is timed in game time, best lap, race time and medal are saved with the track, and Try again restarts the race. */
    @Test
    public void singleTrackSavesItsRecordAndTryAgainRestartsTheRace() throws Exception {
        RaceScreen.clearModes();
        GameApp.getProgress().dificulty = 1;
        TrackBase track = GameProgress.tracks[0];
        track.bestLapTime = track.bestTime = 0;
        track.eMedal = track.mMedal = 0;
        RaceScreen.currentTrack = track;
        startRace();
        drive(new Done() {
            public boolean done() {
                return race("cellPlayerFlag");
            }
        });
        long ticks = (Long) field("lapStartTime") - 300; // raced since the lights turned green
        SceneObject2 message = (SceneObject2) field("messageText"), lapClock = (SceneObject2) field("lapClock");
        assertTrue(message.dirty && message.visible && lapClock.visible); // "Race finished" and the lap's time are drawn
        drive(new Done() {
            public boolean done() {
                return game.currentScene() != game.race;
            }
        });
        assertSame(game.raceOver, game.currentScene());
        double raced = ticks * 1000.0 / GameSettings.updatesPerSecond; // the race clock counts game time
        assertEquals(raced, track.bestTime, raced * 0.1);
        long[] record = { track.bestLapTime, track.bestTime, track.mMedal };
        track.bestLapTime = track.bestTime = track.mMedal = 0;
        GameApp.loadProgress();
        track = GameProgress.tracks[0];
        assertEquals(record[1], record[0]); // one lap
        assertArrayEquals(record, new long[] { track.bestLapTime, track.bestTime, track.mMedal });
        assertEquals(Math.max(0, 4 - RaceScreen.finishTier), track.mMedal);

        touch(600, 437); // Try again
        game.tick();
        assertSame(game.race, game.currentScene());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A); // throttle, and the confirm key of the results
        for (int tick = 0; tick < 50; tick++) {
            game.tick();
        }
        assertSame(game.race, game.currentScene());
        assertTrue(!race("cellPlayerFlag") && !race("autoReplay") && (Long) field("lapStartTime") < 300);
    }

    /** Time trial against a ghost of the ghost server: the ghost menu fetches it and the race replays it. */
    @Test
    public void ghostFromTheServerIsRacedAgainst() throws Exception {
        RaceScreen.currentTrack = GameProgress.tracks[0];
        RaceScreen.setChallengeMode(); // as the time trial's track menu does
        TimeRecord ghost = new TimeRecord();
        ghost.playerName = "Server ghost";
        ghost.trackIndex = RaceScreen.trackIndex;
        ghost.lapData = new CarPose[1800];
        for (int i = 0; i < ghost.lapData.length; i++) {
            ghost.lapData[i] = new CarPose();
            ghost.lapData[i].px = 500 + i;
        }
        ghost.lapDataSize = ghost.lapData.length;
        FileOutputStream file = new FileOutputStream(new File(folder.getRoot(), "ghost"));
        ObjectLoader.writeSerialized(file, ghost);
        file.close();
        GhostServer server = new GhostServer(folder.getRoot(), 0);
        GameSettings.serverUrl = "http://127.0.0.1:" + server.getPort() + "/posite";
        try {
            RaceScreen.playerModel = GameProgress.allCars[0];
            game.requestScene("ghostMenu");
            game.tick();
            touch(560, 145); // Online: the server's slots show
            touch(200, 263); // the first slot
            touch(664, 437); // Accept
            for (int tick = 0; tick < 20 && game.currentScene() != game.race; tick++) {
                game.tick();
            }
            assertSame(game.race, game.currentScene());
            assertEquals("Server ghost", RaceScreen.bestLap.playerName);
            for (int tick = 0; tick < 320; tick++) {
                game.tick();
            }
            Racer ghostCar = ((Racer[]) field("cars"))[1];
            assertTrue(ghostCar.ghostMode && ghostCar.x >= 500 && ghostCar.x < 520);
        } finally {
            server.stop();
        }
    }

    /** Split screen with two pads: each pad's stick and triggers and each brake key drive its own car; the camera key and option hold. */
    @Test
    public void padsBrakeKeysAndCameraKeyReachTheRace() throws Exception {
        RaceScreen.frameDivisor = 2;
        RaceScreen.playerOneId = 21; // as the controller menu sets them
        RaceScreen.playerTwoId = 22;
        RaceScreen.clearModes();
        RaceScreen.currentTrack = GameProgress.tracks[0];
        RaceScreen.opponentModel = GameProgress.allCars[1];
        startRace();
        assertFalse(((SceneObject2) field("hudButtonG")).visible); // player two's touch buttons
        int camera = GameApp.getProgress().camera;
        assertEquals(camera, field("cameraIndex"));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y, 21);
        assertEquals((camera + 1) % 3, field("cameraIndex"));
        for (int tick = 0; tick < 320; tick++) {
            game.tick();
        }
        Racer[] cars = (Racer[]) field("cars");
        pad(21, -1, 1, 0); // stick left, right trigger
        pad(22, 1, 1, 0);
        for (int tick = 0; tick < 60; tick++) {
            game.tick();
        }
        assertTrue(cars[0].steering > 0 && cars[1].steering < 0 && cars[0].throttle > 0 && cars[1].throttle > 0);
        assertTrue(cars[0].boostLevel < 4 && cars[1].boostLevel < 4); // each view is its chosen camera's, by its car (boostLevel: camera to car)
        float bar = ((SceneObject2) field("clutchButton")).right;
        assertTrue(bar > 0 && bar < ((SceneObject2) field("gridCell10")).right);
        pad(21, 0, 0, 0); // a pad's trigger sends its key too
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R2, 21);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 21);
        pad(22, 0, 0, 1);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R2, 22);
        for (int tick = 0; tick < 60; tick++) {
            game.tick();
        }
        assertTrue(cars[0].throttle == 0 && cars[1].throttle == 0);
    }

    /** Tilt control: the engine listens to the accelerometer and the compass, the calibration dialog's OK makes the tilt neutral and the race starts, and a tilted device steers. */
    @Test
    public void tiltSteersInTiltControl() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        ShadowSensorManager device = Shadow.extract(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        device.addSensor(accelerometer);
        device.addSensor(compass);
        GameApp.getProgress().control = 1; // Accelerometer, as the options set it
        game.setSensorsEnabled(true);
        RaceScreen.clearModes();
        RaceScreen.currentTrack = GameProgress.tracks[0];
        startRace();
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 3, 9.3F, 0 }).build(), accelerometer);
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 0, 10, -40 }).build(), compass);
        for (int tick = 0; tick < 20; tick++) {
            game.tick();
        }
        ChoiceDialog calibration = (ChoiceDialog) field("miniMapPanel");
        assertTrue(calibration.dirty && race("paused"));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER); // OK: this tilt is the neutral one
        assertFalse(calibration.dirty || race("paused"));
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 3, 9.3F, 0 }).build(), accelerometer);
        assertEquals(0, (Float) field("steering"), 0);
        for (int tick = 0; tick < 300; tick++) {
            game.tick();
        }
        assertTrue(race("autoReplay"));
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -3, 9.3F, 0 }).build(), accelerometer);
        assertTrue((Float) field("steering") != 0);
    }

    /** Two players: each picks an input device, and both cars are the players', each shown in its half of the screen. */
    @Test
    public void twoPlayersDriveTheirOwnCarsInTwoViews() throws Exception {
        InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        for (int id = 21; id <= 22; id++) {
            InputDevice pad = ShadowInputDevice.makeInputDeviceNamed("pad " + id);
            ReflectionHelpers.setField(pad, "mId", id);
            ((ShadowInputManager) Shadow.extract(input)).addInputDevice(pad);
        }
        RaceScreen.frameDivisor = 2; // the main menu's two players
        game.requestScene("controllerMenu");
        game.tick();
        touch(664, 437); // Accept
        game.tick();
        assertSame(game.menu, game.currentScene()); // "cupMenu"
        assertEquals(21, RaceScreen.playerOneId);
        assertEquals(22, RaceScreen.playerTwoId);

        RaceScreen.clearModes();
        RaceScreen.currentTrack = GameProgress.tracks[0];
        RaceScreen.opponentModel = GameProgress.allCars[1];
        startRace();
        SceneRenderer left = (SceneRenderer) field("leftCamera");
        SceneRenderer right = (SceneRenderer) field("mapCamera");
        assertTrue(right.dirty);
        assertEquals(400, (int) (Integer) ReflectionHelpers.getField(left, "viewportRight"));
        assertEquals(400, (int) (Integer) ReflectionHelpers.getField(right, "viewportLeft"));
        assertTrue(((Racer[]) field("cars"))[1].playerControlled);
    }

    /** The last track of a cup, with the player first on points: the cup gets its gold medal, saved with progress. */
    @Test
    public void cupOnThePodiumGivesTheCupItsMedal() throws Exception {
        GameApp.getProgress().dificulty = 0;
        CupBase cup = GameApp.getProgress().cups[0];
        cup.eMedal = 0;
        RaceScreen.resetLapTallies();
        RaceScreen.setTimeAttackMode();
        RaceScreen.trackSave = cup;
        RaceScreen.trackIndex = 3;
        RaceScreen.currentTrack = cup.tracks[3];
        RaceScreen.checkpointTimes[0] = 20; // the player's points from the first three tracks
        startRace();
        drive(new Done() {
            public boolean done() {
                return game.currentScene() != game.race;
            }
        });
        GameApp.loadProgress();
        assertEquals(3, GameApp.getProgress().cups[0].eMedal);
    }

    /** A time trial with the brake held a while: its ghost is saved with its track and time, and the brake is counted. */
    @Test
    public void timeTrialGhostKeepsItsTrackAndTimeAndBrakeIsCounted() throws Exception {
        TrackBase track = GameProgress.tracks[2];
        RaceScreen.currentTrack = track;
        RaceScreen.playerModel = GameProgress.allCars[0];
        RaceScreen.setChallengeMode(); // as the time trial's track menu does
        startRace();
        for (int tick = 0; tick < 330; tick++) {
            if (tick == 300) { // the lights are green: the brake is held
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
            }
            game.tick();
        }
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        drive(new Done() {
            public boolean done() {
                return game.currentScene() != game.race;
            }
        });
        TimeRecord ghost = (TimeRecord) ObjectLoader.loadOrCreate("n_" + RaceScreen.playerModel.label + "_" + track.ghostFile,
                "/Android/data/net.po.pequenosvelozes/files/", TimeRecord.class);
        assertEquals(2, ghost.trackIndex);
        assertTrue(ghost.bestTime > 0 && ghost.bestTime == RaceScreen.lastTouchTime);
        assertTrue(((RaceResult) field("raceResult")).brakeTicks > 0);
    }

    interface Done {
        boolean done();
    }

    private void startRace() {
        game.requestScene("racing");
        game.tick();
        assertSame(game.race, game.currentScene());
    }

    /**
     * Holds the throttle and steers the player's car towards the track's next waypoint with the
     * arrow keys, as a player would; once the race is over, the confirm key moves on.
     */
    private void drive(Done done) throws Exception {
        Racer car = ((Racer[]) field("cars"))[0];
        TriangleMesh[] waypoints = (TriangleMesh[]) field("skyMeshes");
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        int next = 0;
        int held = 0;
        for (int tick = 0; tick < 8000 && !done.done(); tick++) {
            MeshPart point = waypoints[next].getMaterial();
            float dx = point.halfWidth - car.x;
            float dz = point.halfDepth - car.z;
            if (dx * dx + dz * dz < 100) {
                next = (next + 1) % waypoints.length;
            }
            float error = TrigMath.angleDifference(TrigMath.atan2Degrees(car.forwardX, -car.forwardZ), TrigMath.atan2Degrees(dx, -dz));
            int steer = error > 5 ? KeyEvent.KEYCODE_DPAD_RIGHT : error < -5 ? KeyEvent.KEYCODE_DPAD_LEFT : 0;
            if (steer != held) {
                if (held != 0) {
                    key(KeyEvent.ACTION_UP, held);
                }
                if (steer != 0) {
                    key(KeyEvent.ACTION_DOWN, steer);
                }
                held = steer;
            }
            if (tick % 60 == 59) {
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
            }
            game.tick();
        }
        assertTrue("the race did not get there", done.done());
    }

    private void key(int action, int code) {
        key(action, code, -1);
    }

    private void key(int action, int code, int device) {
        KeyEventData event = new KeyEventData();
        event.keyEvent = new KeyEvent(0, 0, action, code, 0, 0, device, 0);
        if (action == KeyEvent.ACTION_DOWN) {
            game.dispatchEvent(event);
        } else {
            game.dispatchEventReleased(event);
        }
    }

    /** A gamepad's stick (x) and triggers, as the pad of the given device id sends them. */
    private void pad(int device, float x, float rightTrigger, float leftTrigger) {
        MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
        axes.setAxisValue(MotionEvent.AXIS_X, x);
        axes.setAxisValue(MotionEvent.AXIS_RTRIGGER, rightTrigger);
        axes.setAxisValue(MotionEvent.AXIS_LTRIGGER, leftTrigger);
        MotionEventData event = new MotionEventData();
        event.event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties() },
                new MotionEvent.PointerCoords[] { axes }, 0, 0, 1, 1, device, 0, InputDevice.SOURCE_JOYSTICK, 0);
        game.dispatchMotionBubble(event);
    }

    /** A finger put down at the given pixel of the 800 x 480 screen. */
    private void touch(float x, float y) {
        MotionEventData touch = new MotionEventData();
        touch.event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        game.dispatchMotion(touch);
    }

    private boolean race(String flag) {
        try {
            return (Boolean) field(flag);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Object field(String name) throws Exception {
        Field field = RaceScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game.race);
    }
}
