/*
 * Client side of the TCP link. connect hands off to ClientConnectThread, which fills in socket and
 * thread. run is the reader loop, which passes each frame to listener.onClientData until the link
 * drops.
 */
package net.po.enceladus.core.network;

import net.po.enceladus.errors.EngineException;

import java.net.InetAddress;

public final class ClientConnection extends BaseConnection implements Runnable {
	Thread thread = null;
	ConnectionListener listener;

	public ClientConnection(ConnectionListener listener) {
		this.listener = listener;
	}

	public final InetAddress getAddress() {
		return this.socket != null ? this.socket.getInetAddress() : null;
	}

	public final void connect(InetAddress host, int port) {
		ClientConnectThread connector = new ClientConnectThread(this, host,
				port);
		connector.start();
	}

	@Override
	public final boolean isConnected() {
		// This overrides the base check so that it reports the flag instead of the socket state.
		return this.connected;
	}

	public final void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// The socket this reader was started for; a later connect replaces it.
		final Object readerSocket = this.socket;
		try {
			// A reconnect swaps socket, so this loop ends without closing the new socket or firing
			// onClientClosed.
			while (this.connected && this.socket == readerSocket) {
				byte[] result = null;

				try {
					// Null reads (timeout or end of stream) are skipped. An EngineException,
					// raised once connected is false, ends the loop.
					result = readMessage();

					if ((this.listener != null) && (result != null)) {
						this.listener.onClientData(result);
					}
				} catch (EngineException e) {
					break;
				}

				// close's interrupt lands here or during the read and ends the loop through
				// InterruptedException.
				Thread.sleep(1L);
			}
		} catch (InterruptedException e) {
		}

		// Cleanup and onClientClosed only run when a listener is set and the socket is still this reader's.
		if (this.listener != null && this.socket == readerSocket) {
			this.connected = false;
			close();
			this.listener.onClientClosed();
		}
	}

	@Override
	public final void close() {
		if (this.thread != null) {
			// The reader is interrupted before the base close shuts the socket.
			this.thread.interrupt();
		}
		super.close();
	}
}
