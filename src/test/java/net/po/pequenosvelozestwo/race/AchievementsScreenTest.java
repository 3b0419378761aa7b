package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import net.po.enceladus.core.gameservices.google.POGameServiceActivity;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.achievements.RaceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsScreenTest extends ScreenTestBase {

    private Object field(String name) {
        try {
            Field field = AchievementsScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(game.getScene("achievements"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String text(String label) {
        return ((TextLabel2) field(label)).getText();
    }

    @Test
    public void savedStatsShowPerCategoryWithPercentages() throws Exception {
        // A clean race won with turbo and no brake: the win counts at once, and again once saved
        // as the race-over screen saves it and read on the next start.
        RaceResult win = new RaceResult();
        win.trackIndex = 4;
        win.position = 1;
        win.cleanRace = true;
        win.turboTicks = 45;
        GameApp.getStats().addRecord(win);
        enter("achievements");
        assertSame(field("achievedIcon"), ((SceneObject2[]) field("statusIcons"))[1].clipRegion);
        GameApp.saveStats();
        engine.pause();
        startGame();

        // Entering hands the changed unlocks to the game services of the game's activity; they
        // are not connected, so nothing is sent.
        enter("achievements");
        waitUntil(() -> text("trackProgressLabel").length() > 1);
        assertFalse(POGameServiceActivity.isConnected());
        // First steps: the won race, and "unlock a car or track" (tracks 4 and 5 and car 2 are open
        // from the start, and the achievement counts only 0-3, 6, 7, 12 and cars 0, 1, 8, 16 as
        // start content).
        assertEquals("11% (4/35)", text("totalProgressLabel"));
        assertEquals("40% (2/5)", text("trackProgressLabel"));
        TextLabel2[] rows = (TextLabel2[]) field("rankLabels");
        SceneObject2[] icons = (SceneObject2[]) field("statusIcons");
        assertEquals("Win your first race", rows[1].getText());
        assertSame(field("achievedIcon"), icons[1].clipRegion);
        assertSame(field("pendingIcon"), icons[0].clipRegion);
    }
}
