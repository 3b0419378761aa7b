/*
 * Broadcasts one game-state line to every connection on a separate thread. The line is GS:1:0:
 * followed by cup, track, class and laps joined by colons, with message appended right after laps,
 * so cupIndex 1, trackIndex 2, carClass 0, laps 3 and message :x give GS:1:0:1:2:0:3:x.
 */
package net.po.pequenosvelozestwo.race;

final class StateSendThread extends Thread {
    private MultiplayerScreen owner;
    private final String message;

    StateSendThread(MultiplayerScreen screen, String text) {
        super();
        this.owner = screen;
        this.message = text;
    }

    @Override
    public final void run() {
        this.owner.connectionManager.broadcastText("GS:1:0:" + MultiplayerScreen.cupIndex + ":" + MultiplayerScreen.trackIndex + ":" + MultiplayerScreen.carClass + ":" + MultiplayerScreen.laps + this.message);
    }
}
