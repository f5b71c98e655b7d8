package es.lorlavan.paysys.connection;

import java.io.IOException;

import es.lorlavan.paysys.codec.ByteFieldReader;
import es.lorlavan.paysys.support.DebugLog;

final class ReadThread extends Thread {

	/** Se le pasa la referencia a la clase propietaria para acceso a atributos, métodos
	 * */
	final SocketConnection owner;
	
	ReadThread (SocketConnection parent) {
		super();
		owner=parent;
	}
	
	@Override
	public final void run () {	
		
		
		owner.readThreadStarted = true;
		
		do {
			try {

				// datos iniciales del bucle
				bufferLength = 0;
				bytesRead = 0;
				frameEnd = false;
				readBuffer = new byte[1024];
				frameBuffer = new byte[1024];
				running = true;

				// Bucle de lectura hasta recibir un DLE ETX, DLE ACK o DLE NAK
				do {
					bytesRead = 0;
					bytesRead = owner.inputStream.read (readBuffer);
					if (bytesRead < 0) {
						throw new IOException ("Conexión cerrada por el extremo remoto");
					}

					String text = new String (readBuffer);

					DebugLog.info ("RedCLSConectionPinPadBluetooth", "id:" + this.getId ()
							+ "-- mensaje:" + text);


					if (bytesRead > 0) {
						if (bytesRead > frameBuffer.length - bufferLength) {
							// la trama supera el tamaño del buffer sin fin de trama, se descarta
							DebugLog.warn (this.getClass ().getName (),
									"Trama recibida demasiado larga, se descarta");
							bufferLength = 0;
						}
						System.arraycopy (readBuffer, 0, frameBuffer, bufferLength, bytesRead);
						bufferLength += bytesRead;
						
						// Verificar fin de trama
						for (int k = 0; k < bufferLength - 1; k++) {
	
							if ((frameBuffer[k] == DLE && frameBuffer[k + 1] == ETX)
									|| (frameBuffer[k] == DLE && frameBuffer[k + 1] == ACK)
									|| (frameBuffer[k] == DLE && frameBuffer[k + 1] == NAK)
									) {
	
								DebugLog.info ("RedCLSConectionPinPad", "LeidoFinish == TRUE");
	
								// Añade el array de bytes a la cola de mensajes
								synchronized (owner.pendingMessages) {
									
									byte[] message = new byte[1024];
									System.arraycopy (frameBuffer, 0, message, 0, bufferLength);
	
									// comprueba si el mensaje se encuentra ya en la cola, en caso
									// afirmativo no lo añade, porque es un mensaje retry
									// se recibe un mensaje que coincide con el ultimo de la cola
									// --> ya se ha recibido ese mensaje se ignora
									byte[] lastNow = owner.pendingMessages.peek ();
	
									if (lastNow != null) {
										if (ByteFieldReader.extract (lastNow, 2, 5).equals (
												ByteFieldReader.extract (frameBuffer, 2, 5))) {
											DebugLog.warn (this.getClass ().getName (),
													"Se ha recibo un mensaje reintento que todav\u221a\u2260a est\u221a\u00b0 en la cola"
															+ " sin tratar, no se a\u221a\u00b1ade a la misma");
										} else {
	
											owner.pendingMessages.add (message);
											owner.pendingMessages.notify ();
	
										}
	
									} else {
										owner.pendingMessages.add (message);
										owner.pendingMessages.notify ();
									}
	
									frameEnd = true;
	
									break;
								}
							}
						}
					}
				} while (!frameEnd);

			} catch (IOException e) {

				DebugLog.logLong ("redCLSConectionPinPad", "readStreamTimeOut:"
						+ "Error en la lectura del buffer de entrada-> " + e.getMessage ());
				
				running = false;
				owner.readThreadStarted = false;

				// cierre de sesión
				owner.socket = null;

				// crea un nuevo hilo de recepción
				owner.readThread = new ReadThread (owner);

				synchronized (owner.pendingMessages) {
					owner.pendingMessages.notify ();
				}

			}

		} while (running);

	}
	
	
	private Boolean running = true;
	private Boolean frameEnd = false;

	int bufferLength = 0;
	int bytesRead = 0;
	byte[] readBuffer = null;
	byte[] frameBuffer = null;

	private static final byte DLE = 0x10;
	private static final byte ETX = 0x03;
	private static final byte ACK = 0x06;
	private static final byte NAK = 0x15;
	
}
