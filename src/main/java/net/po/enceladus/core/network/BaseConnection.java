/*
 * Frames TCP messages as a 2-byte little-endian length followed by the payload. readMessage checks
 * the state and reads one frame, while sendText and sendBytes write frames under outputSync so
 * that concurrent senders don't interleave. The connected flag is cleared on end of stream or
 * IOException, and close drops the socket. Subclasses install the socket and set connected.
 */
package net.po.enceladus.core.network;

import net.po.enceladus.errors.EngineException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class BaseConnection {
	private final Object outputSync = new Object();
	public boolean connected = false;
	public int bufferSize = 2048;
	
	public Socket socket = null;

	/**
	 * This returns null on a read timeout, leaving connected unchanged, and also on end of stream
	 * or IOException, which clear connected.
	 */
	private byte[] readSocket() {
		try {
			Socket socket = this.socket;
			if (socket == null) {
				this.connected = false;
				return null;
			}
			InputStream input = socket.getInputStream();

			// Tamanho da mensagem em 2 bytes, little-endian
			int sizeLo = input.read();
			int sizeHi = input.read();
			// For example, the bytes 0x10 and 0x02 give size 0x0210, which is 528.
			int size = (sizeLo & 0xFF) | (sizeHi & 0xFF) << 8;

			if ((sizeLo != -1) && (sizeHi != -1) && (size >= 0)) {
				byte[] buffer = new byte[size];

				for (int i = 0; i < size; i++) {
					int data = input.read();
					// End of stream in mid-frame discards the partial frame and closes the input.
					if (data == -1) {
						input.close();
						this.connected = false;
						return null;
					}
					buffer[i] = (byte) data;
				}

				return buffer;

			}
			input.close();
			this.connected = false;

			return null;
		} catch (SocketTimeoutException e) {

		} catch (IOException e) {
			this.connected = false;
		}
		return null;
	}

	public final byte[] readMessage() throws EngineException {
		// This throws instead of returning null, so reader loops can tell a dropped link from an
		// empty read.
		if ((this.socket == null) || (!this.connected)) {
			throw new EngineException("Not connected");
		}
		return readSocket();
	}

	public final void sendText(String text) {
		try {
			synchronized (this.outputSync) {
				Socket socket = this.socket;
				if (socket == null) {
					return;
				}
				OutputStream output = socket.getOutputStream();

				// This uses the platform default charset, and the prefix counts bytes, not
				// characters.
				byte[] bytes = text.getBytes();
				int len = bytes.length;

				// The prefix is written low byte first, so 300 is written as 0x2C then 0x01. Only
				// the low 16 bits of the length are sent.
				output.write(len & 0xFF);
				output.write(len >> 8 & 0xFF);
				output.write(bytes);
				output.flush();
			}
		} catch (IOException e) {
			this.connected = false;
		}
	}

	public final void sendBytes(byte[] buffer) {
		try {
			Socket socket = this.socket;
			if (socket != null) {
				synchronized (this.outputSync) {
					OutputStream output = socket.getOutputStream();
					int size = buffer.length;
					output.write(size & 0xFF);
					output.write(size >> 8 & 0xFF);
					output.write(buffer);
					output.flush();
				}
			}
		} catch (IOException t) {
			this.connected = false;
		}
	}

	public synchronized void close() {
		try {
			if (this.socket != null) {
				if (this.socket.getInetAddress() != null) {
					System.out.println("Connection with "
							+ this.socket.getInetAddress().getHostAddress()
							+ " closed");
				}
				this.socket.close();
				// Nulling the socket makes isConnected false and makes later sends return without
				// writing.
				this.socket = null;
			}
			this.connected = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This checks the socket, not the connected flag.
	 */
	public boolean isConnected() {
		Socket socket = this.socket;
		return (socket != null) && (socket.isConnected());
	}
}
