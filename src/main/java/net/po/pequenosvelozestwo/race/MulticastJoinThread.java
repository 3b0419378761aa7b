/*
 * Rebuilds the multiplayer network setup on its own thread. Any previous multicast channel, held
 * in a static field of MultiplayerScreen, is stopped and closed, and any previous connection
 * manager stops accepting and closes all connections. A new channel and a new connection manager,
 * both reporting to the owner screen, are then created. The server starts accepting before
 * multicast starts. Failures are printed and logged under MULT_ERR.
 */
package net.po.pequenosvelozestwo.race;

import android.util.Log;

import java.net.InetAddress;

import net.po.enceladus.core.network.ConnectionManager;
import net.po.enceladus.core.network.MulticastChannel;

final class MulticastJoinThread extends Thread {
    private MultiplayerScreen owner;

    MulticastJoinThread(MultiplayerScreen owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (MultiplayerScreen.netListener != null) {
            MultiplayerScreen.netListener.stop();
            MultiplayerScreen.netListener.close();
        }

        if (this.owner.connectionManager != null) {
            this.owner.connectionManager.server.stopAccepting();
            this.owner.connectionManager.closeAll();
        }

        try {
            MultiplayerScreen.netListener = new MulticastChannel(InetAddress.getByName("229.1.1.122"), InetAddress.getLocalHost(), this.owner);
            MultiplayerScreen.netListener.open(47426);
            this.owner.connectionManager = new ConnectionManager(this.owner.profile.playerName, this.owner, this.owner.port, 3);
            this.owner.connectionManager.server.startAccepting();
            MultiplayerScreen.netListener.startMulticast();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("MULT_ERR", e);
        }
    }
}
