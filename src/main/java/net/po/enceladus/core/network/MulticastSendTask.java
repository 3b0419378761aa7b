package net.po.enceladus.core.network;

import android.util.Log;

import java.io.IOException;

/**
 * @see MulticastChannel
 */
final class MulticastSendTask implements Runnable {

	private MulticastChannel owner;

	/**
	 * Cria uma nova tarefa de transmissão em modo Multicast
	 * 
	 * @param owner
	 *            O objeto que a cria
	 */
	MulticastSendTask(MulticastChannel owner) {
		this.owner = owner;
	}

	/**
	 * Método de envio de dados
	 * 
	 * @see Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			while (true) {
				// Nota: É lançado um frame estourado enquanto o servidor não
				// estiver aberto. Trate-o (IOException)
				try {

					// Drains the whole queue, oldest first, to the broadcast address.
					while (!owner.queue.isEmpty()) {
						byte[] temp = (byte[]) owner.queue.remove(0);
						owner.broadcast(temp, temp.length);
					}

					// Impede que loope milhões de vezes e trave o programa
					Thread.sleep(1000);
				} catch (IOException e) {
					// A failed send drops that message and skips the sleep before the next pass.
					e.printStackTrace();

					Log.w("MULT_ERR", e);
				}
			}
		} catch (InterruptedException e) {
			// Interruption during the sleep is the only way out of the loop.
			e.printStackTrace();
		}
	}
}
