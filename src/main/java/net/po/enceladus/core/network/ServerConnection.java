/*
 * One server-side slot that is reused across accepted sockets. attachSocket installs a socket with
 * blocking reads and 2048-byte buffers. run, started on its own thread, marks the slot connected
 * and delivers each frame to onConnectionData. When reading ends, it closes the slot and reports
 * onConnectionClosed.
 */
package net.po.enceladus.core.network;

import net.po.enceladus.errors.EngineException;

import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Conexão de rede aceita pelo servidor
 */

public final class ServerConnection extends BaseConnection implements Runnable {
	private ConnectionListener listener;
	/**
	 * ConnectionManager.allConnectionsReady compares this with 2, and nothing here changes it.
	 */
	public byte state = 0x0;
	public InetAddress remoteAddress = null;

	public ServerConnection(int dataSize, String id, ConnectionListener listener) {
		this.bufferSize = 2048;
		this.listener = listener;
	}

	@Override
	public final void run() {
		this.connected = true;
		try {
			// After readSocket clears connected, the next readMessage throws and breaks the loop.
			while (this.isConnected()) {
				byte[] result = null;
				try {
					result = this.readMessage();
				} catch (EngineException e) {
					break;
				}

				if (result != null) {
					this.listener.onConnectionData(result, this);
					Thread.sleep(1L);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// This runs after any exit, so the listener always gets onConnectionClosed.
		this.close();
		this.listener.onConnectionClosed(this);
	}

	public final void attachSocket(Socket socket) {
		this.socket = socket;

		// seta os buffers
		try {
			// A timeout of 0 blocks reads indefinitely, so readSocket's timeout branch never fires
			// for this socket.
			this.socket.setSoTimeout(0);
			this.socket.setReceiveBufferSize(this.bufferSize);
			this.socket.setSendBufferSize(this.bufferSize);

		} catch (SocketException e) {
			System.out.println(" Fatal error: Can't set buffer size");
		}
	}

	public final void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

}
