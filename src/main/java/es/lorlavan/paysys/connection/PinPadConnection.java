package es.lorlavan.paysys.connection;

import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.exception.ProcessingException;

import java.util.concurrent.TimeoutException;

/**
 * Transport to a pinpad. Callers connect, send byte messages, read replies one at a time with a
 * timeout, and close.
 */
public interface PinPadConnection {

	/** Initialize connection*/
	public void connect();

	/**
	 * Send data to open socket.
	 * 
	 * @param msgSend
	 * <TIPO data="bytearraymessage">Mensaje a enviar.</TIPO>
	 * 
	 */
	public void send(byte[] msgSend) throws ProcessingException;

	/**
	 * Reads data from socket and return msg
	 * 
	 * @return msgReturn
	 * <TIPO data="bytearraymessage">Mensaje recibido desde el socket.</TIPO>
	 * @throws TimeoutException 
	 * 
	 */
	public byte[] receive() throws ProcessingException, TimeoutException;

	/**
	 * In the Bluetooth implementation, this discards queued incoming messages and returns how many
	 * were dropped.
	 */
	public int clearReceived();

	/**
	 * command to close socket
	 * 
	 */
	public int close();

	/**
	 * Return configuration  ready to use.
	 *
	 */
	public PinPadConfiguration getConfiguration();
}
