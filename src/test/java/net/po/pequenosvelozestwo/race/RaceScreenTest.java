package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.activity.POActivity;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.util.TrigMath;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.cup.BedroomCup;
import net.po.pequenosvelozestwo.cup.CupBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RaceScreenTest {

    /** A scene that only counts how often it is entered. */
    static class Stage extends Scene {
        int entered;

        Stage(SceneManager host) {
            super(host);
        }

        protected void release() {
        }

        protected void initialize() {
        }

        public void load() {
            entered++;
        }

        public void unload() {
        }
    }

    /** The race between a menu and a stand-in for "raceOver" (SceneManager has 17 slots); tick() is one game-loop update. */
    static class RaceGame extends SceneManager {
        Stage menu;
        Stage raceOver;
        RaceScreen race;

        public void setupScenes() {
            createScenes(3);
            menu = new Stage(this);
            race = new RaceScreen(this);
            raceOver = new Stage(this);
            addScene(0, "menu", menu);
            addScene(1, "racing", race);
            addScene(2, "raceOver", raceOver);
            for (int i = 3; i < 17; i++) {
                addScene(i, "spare" + i, menu);
            }
        }

        void tick() {
            applyPendingScene();
        }
    }

    private RaceGame game;

    @Before
    public void start() throws Exception {
        GameEngine engine = new GameEngine(Robolectric.buildActivity(POActivity.class).create().get(), (byte) 0);
        engine.addDefaultFont(R.raw.font1);
        GameApp.loadProgress();
        game = new RaceGame();
        engine.startWithGame(game);
        engine.resume();
        engine.onSurfaceChanged(null, 800, 480);
        RaceScreen.totalLaps = 0;
    }

    @Test
    public void raceRunsFromTheCountdownToItsResult() throws Exception {
        RaceScreen.clearModes();
        RaceScreen.currentTrack = GameProgress.tracks[0];
        RaceScreen.currentTrack.bestLapTime = 0;
        startRace();
        Racer player = ((Racer[]) field("cars"))[0];
        Racer opponent = ((Racer[]) field("cars"))[1];
        for (int tick = 0; tick < 299; tick++) {
            game.tick();
        }
        assertEquals(0, opponent.throttle, 0);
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
        int points = 0;
        for (int p : RaceScreen.checkpointTimes) {
            points += p;
        }
        assertEquals(7 + 5 + 3 + 2 + 1, points);
        assertEquals(0, ((Racer[]) field("cars"))[0].positionIndex);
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
        KeyEventData event = new KeyEventData();
        event.keyEvent = new KeyEvent(action, code);
        if (action == KeyEvent.ACTION_DOWN) {
            game.dispatchEvent(event);
        } else {
            game.dispatchEventReleased(event);
        }
    }

    private Object field(String name) throws Exception {
        Field field = RaceScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game.race);
    }
}
