package net.po.enceladus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import net.po.enceladus.core.activity.POActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectLoaderTest {

    private final ObjectSerializer serializer = new ObjectSerializer() {
        public void writeObject(Object o, ObjectOutputStream out) throws IOException {
            out.writeUTF((String) o);
        }

        public Object readObject(ObjectInputStream in) throws IOException {
            return in.readUTF();
        }
    };

    @Before
    public void startEngine() {
        new GameEngine(Robolectric.buildActivity(POActivity.class).create().get(), (byte) 0);
    }

    @Test
    public void savedObjectLoadsBack() throws IOException {
        ObjectLoader.saveWithWriter("progress", null, serializer, "best lap 1:02");
        assertEquals("best lap 1:02", ObjectLoader.loadWithReader("progress", null, serializer));
        assertNull(ObjectLoader.loadWithReader("missing", null, serializer));
    }

    @Test
    public void missingSaveIsCreatedAndStored() throws Exception {
        assertEquals(new ArrayList(), ObjectLoader.loadOrCreate("fresh", ArrayList.class));
        assertEquals(new ArrayList(), ObjectLoader.loadQuietly("fresh", null));
    }
}
