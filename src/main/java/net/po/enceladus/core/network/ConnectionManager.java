package net.po.enceladus.core.network;

import net.po.enceladus.errors.EngineException;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Gerenciador de conexões
 */
public final class ConnectionManager {
	public final ServerConnection[] connections;
	private UdpChannel dataChannel;
	private UdpChannel controlChannel;
	public final ClientConnection client;
	public final ServerAcceptor server;
	public int connectionCount = 0;
	private int port = 0;
	public boolean connected = false;

	/**
	 * Cria um novo gerenciador de conexões
	 * 
	 * @param device
	 *            O identificador do dispositivo
	 * @param listener
	 *            O listener para recebimento de dados
	 * @param port
	 *            A porta TCP de abertura do servidor
	 * @param connectionLimit
	 *            Ignorado; o número de conexões é fixo em 3
	 * @throws IOException
	 */
	public ConnectionManager(String device, ConnectionListener listener,
			int port, int connectionLimit) throws IOException {
		this.client = new ClientConnection(listener);

		// Exactly three server slots are created, whatever connectionLimit is.
		this.connections = new ServerConnection[3];
		for (int i = 0; i < connections.length; i++) {
			this.connections[i] = new ServerConnection(2048, device, listener);
		}

		// UDP ports derive from the TCP port. With port 5000, data listens on 5002 and control on
		// 5004.
		dataChannel = new UdpChannel(port + 2);
		controlChannel = new UdpChannel(port + 4);
		this.port = port;

		// Inicia o servidor recém criado em modo de espera
		server = new ServerAcceptor(port, connections, listener);
		// running must be false before start, so the thread idles instead of binding the port.
		// Call server.startAccepting() to open it.
		server.stopAccepting();
		server.start();
	}

	/**
	 * Fecha todas as conexões de rede e desconecta o cliente de qualquer outro
	 * servidor.
	 */
	public final void closeAll() {
		// The acceptor thread is not stopped here.
		dataChannel.close();
		controlChannel.close();
		client.close();
		for (int i = 0, l = connections.length; i < l; i++) {
			connections[i].close();
		}
	}

	/**
	 * Fecha as conexões com os dispositivos.
	 */
	public final void closeConnections() {
		for (int i = 0, l = connections.length; i < l; i++) {
			connections[i].close();
		}
	}

	/**
	 * Checa se todas as conexões ativas chegaram ao estágio 2
	 * 
	 * @param deviceState
	 *            Não utilizado
	 * @return TRUE, se todas as conexões ativas estiverem no estágio 2, FALSE
	 *         caso contrário
	 */
	public final boolean allConnectionsReady(byte deviceState) {
		// Idle slots are skipped, so with no connections at all this returns true.
		boolean isReady = false;
		for (int i = 0, l = connections.length; i < l; i++) {
			ServerConnection connection = connections[i];
			if (connection.connected && connection.state != 2) {
				return isReady;
			}
		}

		isReady = true;
		return isReady;
	}

	/**
	 * Envia dados para todas as conexões ativas.
	 */
	public final void broadcast(byte[] signal) {
		for (int i = 0, l = connections.length; i < l; i++) {
			ServerConnection connection = connections[i];

			if (connection.connected) {
				connection.sendBytes(signal);
			}
		}
	}

	public final void broadcastText(String text) {
		for (int i = 0, l = connections.length; i < l; i++) {
			ServerConnection connection = connections[i];

			if (connection.connected) {
				connection.sendText(text);
			}
		}
	}

	/**
	 * Unicasts to each connected slot. Send errors are swallowed inside sendTo.
	 */
	public final void sendUdp(byte[] data) {
		for (int i = 0, l = connections.length; i < l; i++) {
			ServerConnection connection = connections[i];

			if (connection.connected) {
				// Sent from the data channel to port + 4, the control port of a peer that uses the
				// same base port.
				dataChannel.sendTo(data, port + 4, connection.remoteAddress);
			}
		}
	}

	public final void sendToClient(byte[] data) {
		if (client.connected) {
			// Sent from the control channel to port + 2, the data port of a server that uses the
			// same base port.
			controlChannel
					.sendTo(data, port + 2, this.client.getAddress());
		}
	}

	/**
	 * Inicia as threads de recebimento dos canais UDP.
	 */
	public final void startChannels() {
		dataChannel.start();
		controlChannel.start();
	}

	public final void connect(InetAddress host, int port) {
		// Returns at once. The outcome arrives later through onClientConnected or onConnectFailed.
		client.connect(host, port);
	}

	public final void sendText(String message) throws EngineException {
		if (this.client.socket == null || !this.client.connected) {
			throw new EngineException("Not connected");
		}
		this.client.sendText(message);
	}

	public final void setClientListener(ConnectionListener listener) {
		client.setListener(listener);
	}

	public final void setUdpListener(ConnectionListener listener) {
		this.controlChannel.setListener(listener);
		this.dataChannel.setListener(listener);
	}
}
