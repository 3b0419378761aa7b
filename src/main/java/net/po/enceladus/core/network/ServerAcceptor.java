package net.po.enceladus.core.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Vagas para conexões de rede TCP
 */
public final class ServerAcceptor extends Thread {
	private ServerSocket serverSocket;
	private int port;
	private int connectionLimit;
	private ServerConnection[] connections;
	private ConnectionListener listener;
	/**
	 * Starts true. ConnectionManager calls stopAccepting before start so the port is not opened
	 * yet.
	 */
	private volatile boolean running = true;

	/**
	 * Cria uma instância de um novo {@link ServerAcceptor}.
	 * 
	 * @param port
	 *            A porta TCP de abertura do servidor.
	 * @param connections
	 *            A lista total de conexões de rede.
	 * @param listener
	 *            O listener para recebimento de dados.
	 */
	public ServerAcceptor(int port, ServerConnection[] connections,
			ConnectionListener listener) {
		this.port = port;
		this.connectionLimit = connections.length;
		this.connections = connections;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// While paused, the thread sleeps in one-second steps. It binds the port again each time
		// accepting resumes.
		while (true) {
			try {
				if (this.running) {
					try {
						this.serverSocket = new ServerSocket(
								this.port);
					} catch (IOException ioEx) {
						System.out
								.println(" Fatal error when creating sever: Could not open port "
										+ this.port);
						// A port that a socket closed a moment ago still holds (its accept not yet
						// woken) is tried again after the next one-second step.
						Thread.sleep(1000);
						continue;
					}

					System.out.println(" Connected at port " + this.port);

					while (this.running) {
						// Picks the first empty or disconnected slot before blocking. If i equals
						// connectionLimit, all slots were busy at that moment.
						int i = 0;
						for (; i < this.connectionLimit; i++) {
							if ((this.connections[i] == null)
									|| (!this.connections[i].isConnected())) {
								break;
							}
						}

						Socket connection = null;
						try {
							System.out.println(" waiting for connections...");
							// stopAccepting closes serverSocket, which makes accept throw and
							// leaves this loop.
							connection = this.serverSocket.accept();
						} catch (IOException ioEx) {
							ioEx.printStackTrace();
							System.out
									.println(" Fatal error while waiting connections: Connection lost");
							closeServerSocket();
							break;
						}

						System.out.println(" Connection from "
								+ connection.getInetAddress().toString());

						if (i < this.connectionLimit) {
							this.connections[i].attachSocket(connection);
							this.connections[i].remoteAddress = connection
									.getInetAddress();

							Thread thread = new Thread(this.connections[i]);
							thread.setName("Net Server Thread " + i);
							thread.start();

							// The listener runs on the acceptor thread, so the next accept waits
							// until it returns.
							this.listener.onConnectionAccepted(this.connections[i]);
						} else {
							try {
								OutputStream out = connection
										.getOutputStream();
								// The refusal text is sent raw, without the two-byte length prefix
								// used by BaseConnection.
								String temp = "Max connections for this server reached";
								byte[] buffer = temp.getBytes();
								out.write(buffer);

								System.out
										.println(" Connection refused. Max connections reached");
								connection.close();
							} catch (IOException ioEx) {
								ioEx.printStackTrace();
								System.out
										.println(" Fatal error while waiting connections: Connection lost");
								try {
									connection.close();
								} catch (IOException closeEx) {
									closeEx.printStackTrace();
								}
								closeServerSocket();
								break;
							}
						}
					}
				} else {
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
			} catch (Exception ex) {
				break;
			}
		}
	}

	/**
	 * Inicia a aceitação de conexões de rede
	 */
	public final void startAccepting() {
		this.running = true;
	}

	/**
	 * Pausa a pesquisa por conexões de rede
	 */
	public final void stopAccepting() {
		// Clearing running first keeps the thread from looping back into accept after the close.
		this.running = false;
		closeServerSocket();
	}

	private void closeServerSocket() {
		try {
			if (this.serverSocket != null) {
				this.serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
