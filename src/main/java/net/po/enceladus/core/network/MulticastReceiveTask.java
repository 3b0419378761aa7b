package net.po.enceladus.core.network;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * @see MulticastChannel
 */
final class MulticastReceiveTask implements Runnable {

	private MulticastChannel owner;

	/**
	 * Cria uma nova tarefa de transmissão em modo Multicast
	 * 
	 * @param owner
	 *            O objeto que a cria
	 */
	MulticastReceiveTask(MulticastChannel owner) {
		this.owner = owner;
	}

	/**
	 * Método de recebimento de dados
	 * 
	 * @see Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			while (true) {

				// Espera pelo recebimento de dados.
				// Nota: É lançado um frame estourado enquanto o servidor não
				// estiver aberto. Trate-o (IOException)
				try {
					// Waits up to 15 seconds. A timeout is an IOException, which is ignored, so
					// the loop just polls again.
					DatagramPacket packet = owner.receive(15000);

					// getData is the channel's shared 2048-byte buffer, not trimmed to the
					// datagram length.
					owner.listener.onUdpData(packet.getData(),
							packet.getAddress());
				} catch (IOException ex) {
				}

				// Impede que loope milhões de vezes e trave o programa
				Thread.sleep(150);
			}
		} catch (InterruptedException e) {
			// Interruption during the sleep is the only way out of the loop.
			e.printStackTrace();
		}
	}
}
