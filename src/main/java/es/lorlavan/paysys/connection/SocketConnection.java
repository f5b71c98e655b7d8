package es.lorlavan.paysys.connection;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

import es.lorlavan.paysys.Operative.PaymentListener;
import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.codec.ByteFieldReader;
import es.lorlavan.paysys.codec.MessageBuilder;
import es.lorlavan.paysys.codec.ResponseParser;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;

public class SocketConnection implements PinPadConnection {
	public static final String TAG = SocketConnection.class.getName();
	Socket socket = null;
	InputStream inputStream;
	OutputStream outputStream;
	Queue<byte[]> pendingMessages = new LinkedList<byte[]>();
	Boolean ready = true;
	boolean readThreadStarted = false;
	PaymentListener listener;
	ReadThread readThread;
	PinPadConfiguration config;
	
	public SocketConnection(PaymentListener pPaySysContext, PinPadConfiguration config)
	{
		this.listener = pPaySysContext;
		this.readThread = new ReadThread(this);
		this.config = config;
	}

	void openStreams() throws ProcessingException
	{
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		} catch (IOException e) {
			DebugLog.logLong("redCLSConectionPinPad", "Error: Imposible obtener InputStream/OutputStream del socket.");
			throw new ProcessingException("Error: Imposible obtener InputStream/OutputStream del socket.", 1009);
		}
	}

	@Override
	public final void connect() {
		ConnectTask connectTask = new ConnectTask(this);
		connectTask.execute();
	}

	@Override
	public final int clearReceived() {
		return 0;
	}
	
	/*********************************************************************
	 * Metodo de comunicación Bloqueante para enviar un mensaje al PinPad.
	 * Se encarga de dividir el mensaje a enviar en bloques de tamaño
	 * tamaño máximo y espera la confirmación para enviar el siguiente
	 * bloque.
	 * Recibe como Argumento el mensaje a enviar
	 *********************************************************************/
	@Override
	public final void send(byte [] msg) throws ProcessingException
	{
		String identifier = ByteFieldReader.readField(msg, 2, 5);
		DebugLog.info("RedCLSConectionPinPad",  "Enviando...");
		//Mientras que este no sea el ultimo bloque se dividen y envian de forma iterativa 
		if(msg.length>config.getSizeBufferPinPad())
		{
			byte []aux;
			int blocks=1;
			
			//Formamos la trama para la división. 
			aux = ByteFieldReader.toFrameString(msg).getBytes();
			
			//Mientras que no se envie el ultimo bloque 
			while(aux.length+6>config.getSizeBufferPinPad())
			{
				byte [] block = new byte[config.getSizeBufferPinPad()-6];
				//Copiamos un bloque al buffer de salida. 
				System.arraycopy(aux, 0, block, 0, block.length);
				//A este bloque le añadimos la cabecera y el final adecuado.
				byte [] temp = MessageBuilder.encodeWithFlag(new String(block),true);
				try 
				{
					//Se envia el bloque con cabecera y final adecuado. 
					outputStream.write(temp);
				} catch (IOException e) {
					//Si no se puede enviar se lanza una excepcion. 
		            throw new ProcessingException(e, "Exception writing msg in outputStream", 1009);
				}
				blocks++;
				//Se copia en el local el resto del mensaje.
				byte []aux2 = new byte[aux.length - config.getSizeBufferPinPad()+6];
				System.arraycopy(aux, (config.getSizeBufferPinPad()-6), aux2, 0, aux2.length);
				aux = aux2;
				try {
					//Se espera a la confirmacion
					byte[] aux3 = this.receive();
					boolean confirmacion = ResponseParser.checkAck(aux3);
					if(confirmacion)
					{
						DebugLog.info("RedCLSConectionPinPad", "confirmacion = true");
					}
					else
					{
						DebugLog.info("RedCLSConectionPinPad", "Confirmacion negativa");
						//Si la confirmacion es negativa se lanza una excepcion
						throw new ProcessingException("RedCLSConectionPinPad: Se ha recibo una confirmaci\u221a\u2265n negativa al envio de un bloque que forma parte de un mensaje.",1009);
					}
				}
				catch (TimeoutException ex)
				{
					DebugLog.logLong("RedCLSConectionPinPad","TimeOutException waiting for a confirmation block");
					//Si sale por timeout se lanza una excepcion
			        throw new ProcessingException(ex,ex.getMessage(), 1009);
				} 
			}
			//Mandamos el resto del mamensaje
			byte []temp = MessageBuilder.encodeWithFlag(new String(aux),false);
			try {
				outputStream.write(temp);
			} catch (IOException e) {
				throw new ProcessingException(e, "Exception writing msg in outputStream", 1009);
			}
	
			DebugLog.info("redCLSConectionPinPad", "Envio:" + identifier + " divido en "+blocks+" trozos.");
			
		}
		else
		{
			DebugLog.info("redCLSConectionPinPad", "Envio:" + identifier);
			try {
				outputStream.write(msg);
				outputStream.flush();
				DebugLog.info("redCLSConectionPinPad", "Enviado:" + new String(msg));
			} catch (IOException e) {
				throw new ProcessingException(e, "Exception writing msg in outputStream", 1009);
			}
		}
		
	}

	@Override
	public final int close() {
		try {
			outputStream.flush();
			socket.close();
		} catch (Exception ex) {
			DebugLog.warn(this.getClass().getName(),"CloseSocket:" + ex.getLocalizedMessage());
		}
		socket = null;
		return 0;
	}

	@Override
	public final byte[] receive() throws ProcessingException, TimeoutException {
		byte[] l_buffer;
		if (!readThreadStarted) {
			// El hilo de lectura solo se arranca con el socket conectado
			boolean isSocketNotConnected = socket == null
					|| (Build.VERSION.SDK_INT >= 14 && !socket.isConnected());
			if(isSocketNotConnected)
			{
				throw new ProcessingException(this.getClass().getName()+ "- Socket not connected, imposible start readThread",1009);
			}
			readThread.start();
		}
		
		synchronized(pendingMessages)
		{
			l_buffer = pendingMessages.peek();
			if (l_buffer == null)
			{
				try {
					pendingMessages.wait(config.getTimeOutUser());
				} catch (InterruptedException ex) {
					DebugLog.logLong("RedCLSConectionPinPad","InterruptedException in readStreamTimeOut");
					throw new ProcessingException(ex,ex.getMessage(), 1008);
				}
			}
			l_buffer = pendingMessages.poll();
			if (l_buffer == null) {
				throw new TimeoutException("readStreamTimeOut: TimeOut (" + config.getTimeOutUser() + ")ms en la lectura vencido.");
			}			
		}
		return l_buffer;
	}

	@Override
	public final PinPadConfiguration getConfiguration() {
		return config;
	}
}
