package net.po.enceladus.core.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Um canal de comunicação UDP
 */
public class UdpChannel implements Runnable {
	/**
	 * receiveSocket binds to the given port, but sendSocket always binds to an ephemeral one, so
	 * outgoing packets come from a different port.
	 */
	protected DatagramSocket receiveSocket;
	protected DatagramSocket sendSocket;

	protected ConnectionListener listener;

	protected DatagramPacket sendPacket = null;
	private Thread thread = null;
	private DatagramPacket receivePacket;
	private InetAddress broadcastAddress = InetAddress
			.getByName("255.255.255.255");
	/**
	 * Both buffers are reused for every packet, so outgoing data must fit in 2048 bytes.
	 */
	private byte[] receiveBuffer = new byte[2048];
	private byte[] sendBuffer = new byte[2048];
	protected int port;

	/**
	 * Cria um novo canal de recebimento UDP, numa porta aleatória
	 * 
	 * @throws IOException
	 */
	public UdpChannel() throws IOException {
		this(2048, 0);
	}

	/**
	 * Cria um novo canal de recebimento UDP específico para a porta
	 * selecionada.
	 * 
	 * @param port
	 *            A porta a conectar e receber os dados
	 * @throws IOException
	 *             O erro de conexão com a porta
	 */
	public UdpChannel(int port) throws IOException {
		this(2048, port);
	}

	private UdpChannel(int bufferLength, int port) throws IOException {
		// Delcara o destino
		this.receivePacket = new DatagramPacket(this.receiveBuffer,
				this.receiveBuffer.length);
		this.sendPacket = new DatagramPacket(this.sendBuffer,
				this.sendBuffer.length);
		this.sendPacket.setPort(port);

		// open must run after sendPacket exists, because it sets the packet's port.
		this.open(port);
	}

	/**
	 * Inicia a comunicação UDP
	 */
	public final void start() {
		// Garante que as threads de envio/recebimento não estejam abertas
		// simultaneamente quando não forem para estarem

		// A thread that is still alive keeps receiving, so no second one is started.
		if (this.thread != null && this.thread.isAlive()) {
			return;
		}

		this.thread = new Thread(this);
		this.thread.setName("Net UDP Thread");
		this.thread.start();
	}

	/**
	 * Fecha a conexão UDP
	 */
	public final void close() {
		if (this.sendSocket != null) {
			this.sendSocket.close();
		}
		if (this.receiveSocket != null) {
			this.receiveSocket.close();
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				DatagramPacket packet;
				try {
					// Blocks with no timeout. Closing the socket makes receive throw, which ends
					// the thread.
					packet = this.receive(0);
					// Handlers get the shared 2048-byte buffer itself, which is reused for the
					// next packet. The datagram length is not passed.
					if ((this.listener != null)
							&& (packet.getData() != null)) {
						this.listener.onUdpData(packet.getData(),
								packet.getAddress());
					}
				} catch (IOException ex) {
					return;
				}
				Thread.sleep(1L);
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Recebe dados de rede de uma determinada porta
	 * 
	 * @param timeout
	 *            O timeout de recebimento (0 para ilimitado)
	 * @throws IOException
	 */
	public final DatagramPacket receive(int timeout) throws IOException {
		// Espera a mensagem na porta de escuta
		this.receiveSocket.setSoTimeout(timeout);
		this.receiveSocket.receive(this.receivePacket);
		return this.receivePacket;
	}

	/**
	 * Envia um conteúdo para um novo IP
	 */
	public final void sendTo(byte[] buffer, int port, InetAddress targetIP) {
		try {
			int len = buffer.length;
			this.sendPacket.setAddress(targetIP);
			// Any failure here is swallowed, including a message longer than the 2048-byte buffer.
			System.arraycopy(buffer, 0, this.sendBuffer, 0, len);
			this.sendPacket.setPort(port);
			this.sendPacket.setLength(len);
			this.sendSocket.send(this.sendPacket);
		} catch (Exception e) {
		}
	}

	/**
	 * Envia um frame específico numa determinada porta
	 */
	public final void broadcast(byte[] buffer, int length) throws IOException {
		// Preenche o pacote com o texto de envio, porta e protocolo
		this.sendPacket.setAddress(this.broadcastAddress);
		System.arraycopy(buffer, 0, this.sendBuffer, 0, length);
		this.sendPacket.setLength(length);

		// Envia os dados
		this.sendSocket.send(this.sendPacket);
	}

	public void open(int port) throws IOException {
		if (this.receiveSocket != null) {
			this.receiveSocket.close();
		}

		// Port 0 binds to an ephemeral port, but this.port keeps 0 rather than the bound port.
		if (port > 0) {
			this.receiveSocket = new DatagramSocket(port);
		} else {
			this.receiveSocket = new DatagramSocket();
		}

		if (this.sendSocket != null) {
			this.sendSocket.close();
		}
		this.sendSocket = new DatagramSocket();
		this.sendPacket.setPort(port);
		this.port = port;
	}

	public final void setListener(ConnectionListener listener) {
		this.listener = listener;
	}
}
