package net.po.enceladus.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import net.po.enceladus.core.activity.POActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectLoaderTest {

    @Before
    public void startEngine() {
        new GameEngine(Robolectric.buildActivity(POActivity.class).create().get(), (byte) 0);
    }

    @Test
    public void missingSaveIsCreatedAndStored() throws Exception {
        assertEquals(new ArrayList(), ObjectLoader.loadOrCreate("fresh", ArrayList.class));
        assertEquals(new ArrayList(), ObjectLoader.loadQuietly("fresh", null));
    }
}
