package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.cup.CupBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menus' choices, made by touch on the running game, reach the saved progress and the race. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends ScreenTestBase {

    /** Lifts a finger at the given fractions of the 800 x 480 screen: an option wheel steps on it. */
    private void release(float x, float y) throws InterruptedException {
        engine.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 800 * x, 480 * y, 0));
        Thread.sleep(100);
    }

    @Test
    public void optionChosenOnAWheelIsSavedAndReadBack() throws Exception {
        GameApp.getProgress().playerName = "P1";
        GameApp.getProgress().dificulty = 0;
        enter("options");
        release(0.56f, 0.4f); // right half of the difficulty wheel: easy -> normal
        tap(0.15f, 0.9f); // back saves the settings
        assertEquals(1, GameApp.loadProgress().dificulty);
    }

    @Test
    public void cupClassLapAndCarChoicesReachTheRace() throws Exception {
        GameApp.getProgress().allUnlocked = true;
        CupSelectMenu.enableClassMode();
        enter("cupMenu");
        release(0.75f, 0.32f); // second cup
        tap(0.85f, 0.9f); // accept
        CupBase cup = GameApp.getProgress().cups[1];
        assertSame(cup, RaceScreen.trackSave);
        assertSame(cup.tracks[0], RaceScreen.currentTrack);

        waitFor("classMenu");
        release(0.5f, 0.32f); // class B
        release(0.375f, 0.58f); // one lap more than the track's default
        tap(0.85f, 0.9f);
        assertEquals(1, CarTuningScreen.currentClass);
        assertEquals(cup.tracks[0].laps + 1, RaceScreen.totalLaps);

        waitFor("carMenu");
        release(0.5f, 0.29f); // second car of class B
        tap(0.85f, 0.9f);
        assertSame(GameProgress.cupTracks[1][1], RaceScreen.playerModel);
    }
}
