package net.po.enceladus.core.network;

import java.net.InetAddress;

/**
 * Listener padrão para comunicação com conexões de rede
 */
public interface ConnectionListener {
	/**
	 * Eventhandler para quando são enviados dados para o CLIENTE, pelo
	 * servidor.
	 * 
	 * @param data
	 *            Os dados recebidos
	 */
	public void onClientData(byte[] data);

	/**
	 * Eventhandler para quando os dados são enviados utilizando-se do protocolo
	 * UDP. Esses dados podem ser utilizados tanto por clientes quanto por
	 * servidores.
	 * 
	 * @param data
	 *            Os dados recebidos
	 * @param source
	 *            A respectiva origem dos dados
	 */
	public void onUdpData(byte[] data, InetAddress source);

	/**
	 * Método lançado no evento da conexão ser fechada. O método pode ser
	 * utilizdo para tarefas extras de limpeza, etc.
	 * 
	 * @param connection
	 *            A conexão.
	 */
	public void onConnectionClosed(ServerConnection connection);

	/**
	 * Método lançado quando um servidor recebe dados. Nota o método não libera
	 * automaticamente recursos. Utilize o método 'close()' para fazê-lo.
	 */
	public void onConnectionData(byte[] data, ServerConnection connection);

	/**
	 * Método lançado no evento de aceitação de uma conexão de rede no servidor.
	 * O método pode ser utilizado 'extra' para preparação de arquivos que serão
	 * utilizados na recepção de conteúdo, etc.
	 * 
	 * @param connection
	 */
	public void onConnectionAccepted(ServerConnection connection);

	/**
	 * Método lançado quando o cliente tenta se conectar na rede e falha.
	 */
	public void onConnectFailed();

	/**
	 * Método lançado no evento da desconexão do client a um servidor. O método
	 * pode ser utilizdo para tarefas extras de limpeza, etc.
	 */
	public void onClientClosed();

	/**
	 * Método lançado no evento de uma conexão do cliente a um servidor com
	 * sucesso. O método pode ser utilizdo para tarefas extras de preparação de
	 * dados, etc.
	 * 
	 * @param client
	 *            A conexão atual do cliente.
	 */
	public void onClientConnected(ClientConnection client);
}
