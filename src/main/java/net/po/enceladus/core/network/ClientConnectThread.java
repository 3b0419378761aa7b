/*
 * Connects a ClientConnection on a separate thread. It replaces the client's socket, connects with
 * a 15-second timeout, marks it connected, and starts a fresh reader thread running the client's
 * run loop. Only then does it notify onClientConnected. An IOException reports onConnectFailed
 * instead.
 */
package net.po.enceladus.core.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

final class ClientConnectThread extends Thread {
	private final InetAddress address;
	private final int port;
	private ClientConnection client;

	ClientConnectThread(ClientConnection client, InetAddress host, int port) {
		this.client = client;
		this.address = host;
		this.port = port;
	}

	@Override
	public final void run() {
		try {
			if (this.client.socket != null) {
				this.client.socket.close();
			}

			this.client.socket = new Socket();
			this.client.socket.connect(new InetSocketAddress(this.address,
					this.port), 15000);

			this.client.connected = true;

			// The old reader is interrupted, and it also exits because its socket no longer
			// matches the client's socket.
			if (this.client.thread != null) {
				this.client.thread.interrupt();
			}

			this.client.thread = new Thread(this.client);
			this.client.thread.setName("Net Client Thread");
			this.client.thread.start();

			this.client.listener.onClientConnected(this.client);
		} catch (IOException e) {
			System.out.println(" Fatal error: Could not connect to "
					+ this.address + ":" + this.port);
			this.client.listener.onConnectFailed();
		}
	}
}
