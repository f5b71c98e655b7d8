/*
 * Background reader that gathers bytes from the connection's input stream into a 1024-byte buffer
 * until it holds a frame. It then puts that frame on the shared receivedQueue and notifies one
 * waiter, and starts over with fresh buffers. If the stream is missing or any exception occurs,
 * the reader stops. It then clears readerStarted and socket, leaves an unstarted replacement
 * thread in readerThread, and wakes a queue waiter so that waiter can time out.
 */
package es.lorlavan.paysys.connection;

import es.lorlavan.paysys.codec.ByteFieldReader;
import es.lorlavan.paysys.support.DebugLog;

final class BluetoothReadThread extends Thread {
	final BluetoothPinPadConnection connection;
	int totalBytesRead = 0;
	int bytesRead = 0;
	byte[] chunk = null;
	byte[] msg = null;
	private Boolean running = true;
	private Boolean finished = false;
 
	BluetoothReadThread(final BluetoothPinPadConnection connection) 
	{
		this.connection = connection;
	}

	@Override
	public final void run() 
	{
		this.connection.readerStarted = true;
		while (true) 
		{
			try 
			{
				totalBytesRead = 0;
				bytesRead = 0;
				finished = false;
				chunk = new byte[1024];
				msg = new byte[1024];
				running = true;
				while (true) 
				{
					bytesRead = 0;
					if (this.connection.inputStream != null) 
					{
						// Blocks until the stream yields data; the count is added to
						// totalBytesRead below.
						bytesRead = this.connection.inputStream.read(chunk);
					} 
					else 
					{
						// bytesRead stays 0 so nothing is added; finished ends the inner loop and
						// running then ends the outer one.
						running = false;
						finished = true;
						this.connection.readerStarted = false;
						this.connection.socket = null;
						//reiniciamos el thread
						this.connection.readerThread = new BluetoothReadThread(this.connection);
						//Despertamos a los que estuvieran parados en el wait() para que den timeout.
						synchronized (this.connection.receivedQueue) 
						{
							this.connection.receivedQueue.notify();
						}
					}
					try {
						DebugLog.info("RedCLSConectionPinPadBluetooth", "id:" + getId()
								+ "-- Se han leido:" + bytesRead + " bytes");
						// A negative count (end of stream) or more than 1024 accumulated bytes
						// makes arraycopy throw; the connection is then closed and the read counts
						// as 0 bytes.
						System.arraycopy(chunk, 0, msg, totalBytesRead, bytesRead);
					} 
					catch (IndexOutOfBoundsException ex) 
					{
						this.connection.close();
						ex.printStackTrace();
						bytesRead = 0;
					}
					totalBytesRead = totalBytesRead + bytesRead;
					// Stops one short of the data end so msg[index + 1] is always a read byte; the
					// break after the start search means only the first end pair is handled.
					for (int index = 0; index < totalBytesRead - 1; index = index + 1) {
						// Buscamos la marca de fin del mensaje (DLE ETX, DLE ACK o DLE NAK)
						if (((index < msg.length + 1) && (msg[index] == 0x10)
								&& (msg[index + 1] == 0x03))
								|| (msg[index] == 0x10 && msg[index + 1] == 0x06)
								|| (msg[index] == 0x10 && msg[index + 1] == 0x15)) 
						{

							int index2 = 0;
							// Buscamos el índice de comienzo primero
							while (index2 <= index) 
							{
								// The start is the earliest DLE STX, DLE ACK or DLE NAK pair at or
								// before the end pair, so a lone ACK or NAK is both start and end.
								if ((msg[index2] == 0x10 && msg[index2 + 1] == 0x02)
										|| (msg[index2] == 0x10 && msg[index2 + 1] == 0x06)
										|| (msg[index2] == 0x10 && msg[index2 + 1] == 0x15)) 
								{
									/*
									 * Una vez encontrado el comienzo, se copia
									 * el mensaje a la cola de respuestas
									 */
									byte[] aux2;
									DebugLog.info("RedCLSConnectionPinPadBluetooth","Cabecera reconocida correctamente.");
									if(index2!=0)
									{
										DebugLog.info("RedCLSConnectionPinPadBluetooth","Cabecera estaba desplazada "+ index2 + " posiciones");
									}
									DebugLog.info("RedCLSConnectionPinPadBluetooth", "LeidoFinish == TRUE");
									// Copia el mensaje obtenido en la cola de
									// respuestas, incluidos los 2 bytes tras la
									// marca de fin
									synchronized (this.connection.receivedQueue)
									{
										aux2 = new byte[1024];
										// Copies from the start pair to two bytes past the end
										// pair, capped at the buffer end; e.g. a start at 3 and an
										// end pair at 20 copy min(24, 1024) - 3 = 21 bytes.
										System.arraycopy(msg, index2,aux2, 0,Math.min(index + 4, msg.length) - index2);
										byte[] peek = this.connection.receivedQueue.peek();
										if(peek!=null)
										{
											String mensajeRecibido = ByteFieldReader.readField(aux2, 2, 5);
											String mensajeCola = ByteFieldReader.readField(peek, 2, 5);
											// A frame whose field read at 2, 5 equals that of the
											// unprocessed queue head is taken as a retry and
											// dropped; only the head is compared.
											if(mensajeCola.equals(mensajeRecibido))
											{
												DebugLog.warn(this.getClass().getName(),"Se ha recibo un mensaje reintento que todav\u221a\u2260a est\u221a\u00b0 en la cola sin tratar, no se a\u221a\u00b1ade a la misma");
											}
											else
											{
												DebugLog.info(this.getClass().getName(),"Existe un mensaje en la cabeza de la cola sin procesar("+ mensajeCola+") se a\u221a\u00b1ade el mensaje: "+ mensajeRecibido);
												this.connection.receivedQueue.add(aux2);
												this.connection.receivedQueue.notify();
											}
										}
										else
										{
											DebugLog.info(this.getClass().getName(),"La cola est\u221a\u00b0 vacia - Se a\u221a\u00b1ade");
											this.connection.receivedQueue.add(aux2);
											this.connection.receivedQueue.notify();
										}
									}									
									finished = true;
									break;
								}
								else
								{
									// Reached when the scan arrives at the end pair itself with no
									// start pair found; the bytes gathered are dropped when the
									// outer loop resets the buffers.
									if(index2>=index)
									{
										finished = true;
										DebugLog.logLong("RedCLSConnectionPinPadBluetooth","No se ha encontrado la cabecera antes del fin del mensaje");
										break;
									}
								}
								index2 = index2 + 1;
							}
							break;
						}
					}
					if(finished)
					{
						break;
					}
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				running = false;
				this.connection.readerStarted = false;
				this.connection.socket = null;
				//reiniciamos el thread
				this.connection.readerThread = new BluetoothReadThread(this.connection);
				//Despertamos a los que estuvieran parados en el wait() para que den timeout.
				synchronized(this.connection.receivedQueue)
				{
					this.connection.receivedQueue.notify();
				}
			}
			if(!running)
			{
				break;
			}
		}
	}
}
