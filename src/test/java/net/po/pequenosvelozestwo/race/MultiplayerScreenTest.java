package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.network.ConnectionManager;
import net.po.enceladus.core.network.ServerAcceptor;
import net.po.pequenosvelozestwo.GameProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerScreenTest extends ScreenTestBase {

    /** Touches a scene that is not the current one, as the engine would if it were. */
    private static void touch(Scene scene, float x, float y) {
        MotionEventData data = new MotionEventData();
        data.event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800 * x, 480 * y, 0);
        scene.dispatchMessage(data);
    }

    /** True once the manager's acceptor has opened its port (the socket it keeps is open). */
    private static boolean listening(ConnectionManager manager) {
        try {
            Field field = ServerAcceptor.class.getDeclaredField("serverSocket");
            field.setAccessible(true);
            ServerSocket socket = (ServerSocket) field.get(manager.server);
            return socket != null && !socket.isClosed();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void lanGameIsHostedAndJoinedOverLoopback() throws Exception {
        shadowOf((ConnectivityManager) GameSettings.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GameSettings.multicastInterface = InetAddress.getByName("127.0.0.1");
        final MultiplayerScreen host = (MultiplayerScreen) game.getScene("multiplayer");
        // Not the game's own port 42442, which an earlier test's screen may still hold.
        host.port = 42462;
        enter("multiplayer");
        // Its server socket opens within a second; hosting then closes it and opens the host's
        // on the same port (at once, or a second later while the closed one still holds it).
        waitUntil(() -> host.connectionManager != null && listening(host.connectionManager));
        final ConnectionManager searching = host.connectionManager;
        tap(0.5f, 0.627f); // host
        waitUntil(() -> host.connectionManager != searching && listening(host.connectionManager));

        // A second device on this machine: its own sockets take another port, and it joins on the
        // host's.
        final MultiplayerScreen guest = new MultiplayerScreen(game);
        guest.port = host.port + 10;
        guest.initialize();
        guest.load();
        guest.release();
        waitUntil(() -> guest.connectionManager != null);
        guest.port = host.port;
        touch(guest, 0.5f, 0.476f); // join
        // The host's advert puts its game on the guest's first join button.
        for (int i = 0; i < 10 && !guest.connectionManager.client.isConnected(); i++) {
            touch(guest, 0.5f, 0.324f);
            Thread.sleep(1000);
        }
        // The host's PP answer gives the guest slot 1.
        waitUntil(() -> guest.connectionManager.connectionCount == 1);
        assertTrue(host.connectionManager.connections[0].connected);

        // Back twice leaves the lobby, then the screen, closing every socket. A key within a
        // third of a second of the last one goes to the focused wheel.
        KeyEventData back = new KeyEventData();
        back.keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 2; i++) {
            guest.dispatchEvent(back);
            engine.handleKeyDown(KeyEvent.KEYCODE_BACK, back.keyEvent);
            Thread.sleep(500);
        }
        waitFor("menu");
    }

    /** Opponent colours are picked at each LAN race start; picks past the palette's 18 still end. */
    @Test
    public void opponentColoursAreFoundWhenThePaletteIsUsedUp() throws InterruptedException {
        Thread picks = new Thread(() -> {
            for (int i = 0; i < 19; i++) {
                GameProgress.getRandomColor();
            }
        });
        picks.setDaemon(true);
        picks.start();
        picks.join(10000);
        assertFalse(picks.isAlive());
    }
}
