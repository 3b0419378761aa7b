package net.po.enceladus.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.po.enceladus.core.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    /** Records every callback as a line of text. */
    static class Recorder implements ConnectionListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        public void onClientData(byte[] data) { events.add("client data " + new String(data)); }
        public void onUdpData(byte[] data, InetAddress source) { events.add("udp " + new String(data).trim()); }
        public void onConnectionClosed(ServerConnection connection) { events.add("closed"); }
        public void onConnectionData(byte[] data, ServerConnection connection) { events.add("server data " + new String(data)); }
        public void onConnectionAccepted(ServerConnection connection) { events.add("accepted"); }
        public void onConnectFailed() { events.add("failed"); }
        public void onClientClosed() { events.add("client closed"); }
        public void onClientConnected(ClientConnection client) { events.add("connected"); }

        String next() throws InterruptedException {
            String event = events.poll(10, TimeUnit.SECONDS);
            return event == null ? "timeout" : event;
        }
    }

    @Test
    public void discoveryMessageReachesAnotherChannelOnThisMachine() throws Exception {
        GameSettings.multicastInterface = InetAddress.getByName("127.0.0.1");
        DatagramSocket probe = new DatagramSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        InetAddress group = InetAddress.getByName("229.1.1.122");
        Recorder hostEvents = new Recorder();
        Recorder guestEvents = new Recorder();
        MulticastChannel host = new MulticastChannel(group, InetAddress.getLocalHost(), hostEvents);
        MulticastChannel guest = new MulticastChannel(group, InetAddress.getLocalHost(), guestEvents);
        try {
            host.open(port);
            guest.open(port);
            host.startMulticast();
            guest.startMulticast();
            host.enqueue("GM:host's game".getBytes());
            assertEquals("udp GM:host's game", guestEvents.next());
        } finally {
            host.stop();
            guest.stop();
            host.close();
            guest.close();
        }
    }
}
