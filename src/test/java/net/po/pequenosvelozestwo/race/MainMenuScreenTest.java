/*
 * Taps each of the nine main-menu buttons from a freshly entered menu and waits for the scene it
 * opens, also checking the RaceScreen statics that two entries set.
 */
package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest extends ScreenTestBase {

    @Test
    public void eachEntryOpensItsScene() throws InterruptedException {
        String[] scenes = { "careerMenu", "cupMenu", "cupMenu", "cupMenu", "controllerMenu", "multiplayer", "options", "achievements", "store" };
        for (int i = 0; i < scenes.length; i++) {
            enter("menu");
            // The buttons fill a 3 x 3 grid, row by row.
            tap(0.18f + 0.32f * (i % 3), 0.275f + 0.25f * (i / 3));
            waitFor(scenes[i]);
            if (i == 3) {
                assertTrue(RaceScreen.ghostMode);
            }
            if (i == 4) {
                assertEquals(2, RaceScreen.frameDivisor);
            }
        }
    }
}
