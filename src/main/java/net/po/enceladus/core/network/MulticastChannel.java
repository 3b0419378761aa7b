package net.po.enceladus.core.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.po.enceladus.core.GameSettings;

/**
 * Canal específico para transmissão em modo Multicast
 */
public final class MulticastChannel extends UdpChannel {
	private Thread receiveThread = null;
	private Thread sendThread = null;
	/**
	 * Filled by enqueue and drained by MulticastSendTask on its own thread.
	 */
	final List queue = Collections.synchronizedList(new ArrayList());
	private Runnable receiveTask = new MulticastReceiveTask(this);
	private Runnable sendTask = new MulticastSendTask(this);
	private InetAddress group;
	private InetAddress iface;

	/**
	 * Cria um novo canal de conexão em modo multicast.
	 * 
	 * @param group
	 *            O endereço do grupo multicast.
	 * @param iface
	 *            O adaptador responsável pela conexão multicast.
	 * @param listener
	 *            A interface para recebimento de dados de conexão.
	 */
	public MulticastChannel(InetAddress group, InetAddress iface,
			ConnectionListener listener) throws IOException {
		this.listener = listener;
		this.group = group;
		this.iface = GameSettings.multicastInterface != null ? GameSettings.multicastInterface : iface;
	}

	@Override
	public final void open(int port) throws IOException {
		// Reopening closes any previous sockets first.
		if (receiveSocket != null) {
			receiveSocket.close();
		}
		if (sendSocket != null) {
			sendSocket.close();
		}

		MulticastSocket tempReceiveSocket = null;
		if (port > 0) {
			tempReceiveSocket = new MulticastSocket(port);
		} else {
			tempReceiveSocket = new MulticastSocket();
		}

		MulticastSocket tempSendSocket = null;
		try {
			tempSendSocket = GameSettings.multicastInterface != null
					? new MulticastSocket(new InetSocketAddress(GameSettings.multicastInterface, 0)) : new MulticastSocket();

			this.port = port;

			// With port 0 no interface is set and no group is joined, so group may then be null.
			if (port != 0) {

				if (iface != null) {
					tempReceiveSocket.setInterface(iface);
					tempSendSocket.setInterface(iface);
				}

				if (group == null) {
					throw new IOException(
							"Para transmissão multicast um grupo de multicast deve obrigatoriamente ser escolhido");
				}

				// Conecta ao grupo. A partir daí é possível receber e enviar dados
				tempReceiveSocket.joinGroup(group);
				tempSendSocket.joinGroup(group);
			}
		} catch (IOException e) {
			tempReceiveSocket.close();
			if (tempSendSocket != null) {
				tempSendSocket.close();
			}
			throw e;
		}

		// Broadcasts go to the same port the channel listens on.
		sendPacket.setPort(port);

		// Indica os sockets que irão receber e enviar dados
		receiveSocket = tempReceiveSocket;
		sendSocket = tempSendSocket;
	}

	/**
	 * Reopens on the saved port if the receive socket was closed, then replaces both worker
	 * threads.
	 */
	public final void startMulticast() throws IOException {
		if (receiveSocket != null && receiveSocket.isClosed()) {
			open(port);
		}

		// Garante que as threads de envio/recebimento não estejam abertas
		// simultaneamente quando não forem para estarem
		if (receiveThread != null) {
			// Old tasks only stop at their next sleep, after any pending receive returns.
			receiveThread.interrupt();
		}
		if (sendThread != null) {
			sendThread.interrupt();
		}

		receiveThread = new Thread(receiveTask);
		sendThread = new Thread(sendTask);
		receiveThread.start();
		sendThread.start();
	}

	/**
	 * Stops the worker threads but leaves both sockets open.
	 */
	public final void stop() {
		if (receiveThread != null) {
			receiveThread.interrupt();
		}
		if (sendThread != null) {
			sendThread.interrupt();
		}
	}

	/**
	 * Enfileira uma mensagem.
	 * 
	 * @param message
	 *            A mensagem a ser enviada.
	 */
	public final void enqueue(byte[] message) {
		// Once 100 messages are waiting, further messages are dropped without notice.
		if (queue.size() < 100) {
			queue.add(message);
		}
	}
}
