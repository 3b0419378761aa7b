package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.CareerSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CareerMenuScreenTest extends ScreenTestBase {

    /** Picks slot 1 and presses load, which reads "Create" on an empty slot. */
    private void openSlotOne() {
        tap(0.2f, 0.49f);
        tap(0.85f, 0.91f);
    }

    @Test
    public void careerIsCreatedSavedAndLoadedAgain() throws Exception {
        enter("careerMenu");
        openSlotOne();
        waitFor("carMenu");
        CareerSave created = CareerScreen.careerData;
        assertSame(created, CarTuningScreen.career);
        assertEquals("gamedata1", created.dataFile);
        assertEquals(GameProgress.allCars[0].price, created.money); // buys a first car
        // Back from the car menu's purchase, the career screen saves the slot; its speed upgrade
        // (first button of the upgrade grid) costs 1000 and saves again.
        enter("careerMain");
        long money = created.money;
        tap(0.63f, 0.62f);
        waitUntil(() -> created.speedLevel == 1);
        assertEquals(money - 1000, created.money);

        // A new start reads the slots from their files.
        engine.pause();
        startGame();
        enter("careerMenu");
        openSlotOne();
        waitFor("careerMain");
        CareerSave loaded = CareerScreen.careerData;
        assertNotSame(created, loaded);
        assertEquals(GameApp.getProgress().playerName, loaded.careerName);
        assertEquals(1, loaded.speedLevel);
        assertEquals(money - 1000, loaded.money);
    }
}
