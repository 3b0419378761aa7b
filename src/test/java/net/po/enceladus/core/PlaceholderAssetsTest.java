package net.po.enceladus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import net.po.enceladus.command.CommandRegistry;
import net.po.enceladus.command.FontData;
import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.scene.SceneObject;
import net.po.pequenosvelozestwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The placeholder assets load through the engine's own loaders, as the scenes load them. */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderAssetsTest {

	@Test
	public void loadsTextureModelTrackSoundAndFont() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		GameSettings.activity = activity;
		GameSettings.assets = activity.getAssets();

		assertEquals("bts.png", ObjectLoader.getTexture("bts.png").fileName);

		SceneObject car = ObjectLoader.loadObject(null, "cars/car3_mini.jet", "car3_mini.jpg", "car3_mini2.jpg", null, null, null, 0.25f, null);
		for (String part : new String[]{"LFWheel", "RFWheel", "LBWheel", "RBWheel", "light_on", "light_off"})
			assertNotNull(part, car.findPart(part));
		assertTrue(car.tags.contains("cars/car3_mini2.jpg"));

		// the track layers as RaceScreen registers them: the sectors, in name order, end at the start line
		CommandRegistry sectors = new CommandRegistry("Sectors", "sector", false);
		CommandRegistry spawns = new CommandRegistry("spawn", "spawn", false);
		sectors.locked = true;
		HashMap<String, CommandRegistry> layers = new HashMap<>();
		layers.put("sector", sectors);
		layers.put("spawn", spawns);
		ObjectLoader.loadObject(null, "track01/track_001.jet", null, null, layers, null, null, 1.7f, null);
		assertEquals(8, spawns.getHandlers().size());
		assertEquals(8, sectors.getHandlers().size());
		// a car just short of the start line, driving the way the track's rotationY (90) faces it, crosses it
		// forwards; RaceScreen sweeps with the car's negated motion (Racer.scale)
		TriangleMesh line = (TriangleMesh) ((ArrayList) sectors.getHandlers().get("07")).get(0);
		float[] contact = new float[8];
		assertTrue(line.isSphereBlocked(0.5f, 0.3f, -16, 0.3f, 0, 0, 1, contact));
		assertTrue(contact[7] > 0);

		assertEquals("horn.ogg", ObjectLoader.loadSound("horn.ogg").name);

		FontData font = ObjectLoader.getObject(R.raw.font1, true);
		assertEquals(32, font.getVersion());
		assertTrue(font.atlasPage[font.glyphIndex['W']] > font.atlasPage[font.glyphIndex['i']]);
	}
}
