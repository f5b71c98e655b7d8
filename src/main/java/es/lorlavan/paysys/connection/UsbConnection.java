/*
 * Talks to a pin pad over USB host mode. connect picks a CDC-class device, then either opens it
 * and claims an interface with bulk IN and OUT endpoints, or first asks the user for permission.
 * send writes bulk transfers to ep_out, and receive reads one bulk transfer from ep_in. connect
 * reports its outcome through the listener's conexionPinPadRealizada and pinPadNoEncontrado
 * callbacks. openDevice sets connection, usb_interface and the endpoints, and the other methods
 * rely on them, so a successful connect must come before send or receive.
 */
package es.lorlavan.paysys.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import es.lorlavan.paysys.Operative.PaymentListener;
import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.codec.ByteFieldReader;
import es.lorlavan.paysys.codec.MessageBuilder;
import es.lorlavan.paysys.codec.ResponseParser;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;

public final class UsbConnection
implements PinPadConnection
{
	PaymentListener listener;
	UsbDeviceConnection connection = null;
	UsbInterface usb_interface = null;
	UsbEndpoint ep_in = null;
	UsbEndpoint ep_out = null;
	BroadcastReceiver permissionReceiver = null;
	BroadcastReceiver detachReceiver = null;
	/**
	 * Static, so the intent from the latest permission request is shared by every instance.
	 */
	private static PendingIntent permissionIntent = null;
	private PinPadConfiguration config;

	public UsbConnection(PaymentListener pPaySysContext, PinPadConfiguration config)
	{
		this.listener = pPaySysContext;
		this.config = config;
		permissionReceiver = new UsbPermissionReceiver(this);
		detachReceiver = new UsbDetachReceiver(this);
	}
	
	@Override
	public final void connect()
	{
		// On API level 12 or lower connect does nothing and the listener gets no callback.
		if (Build.VERSION.SDK_INT>12 ) {
			try {
				UsbManager manager = (UsbManager) listener.getContext().getSystemService(Context.USB_SERVICE);
				HashMap<String, UsbDevice> lista = manager.getDeviceList();
				if (lista != null && lista.size() > 0)
				{
					Iterator<UsbDevice> i = lista.values().iterator();
					UsbDevice usbDevice = null;
					// Stops at the first CDC-class device; if there is none, usbDevice is left as
					// the last one visited and the class check below sends the not-found callback.
					while (i.hasNext())
					{
						usbDevice = i.next();
						if (usbDevice.getDeviceClass() == 2) //CDC
						{
							break;
						}
					}
					
					if (usbDevice.getDeviceClass() == 2) //CDC
					{
						if(manager.hasPermission(usbDevice))
						{
							DebugLog.info("RedCLSConnectionPinPadUsb", "Has permission to access device");
							boolean open = openDevice(manager, usbDevice);
							if(!open && connection!=null)
							{
								connection.close();
							}
							// Success is judged by isConnected from the connection's file
							// descriptor, not by openDevice's return value.
							if (isConnected())
								listener.conexionPinPadRealizada();
							else
								listener.pinPadNoEncontrado();
						}
						else
						{
							DebugLog.info("RedCLSConnectionPinPadUsb", "NO Permission");
							IntentFilter filter = new IntentFilter();
							filter.addAction("com.android.paysys.USB_PERMISSION");
							listener.getContext().registerReceiver(permissionReceiver, filter);
							// The user's answer arrives later as a broadcast of this action to
							// permissionReceiver; nothing is reported to the listener on this
							// path.
							UsbConnection.permissionIntent = PendingIntent.getBroadcast(listener.getContext(), 0, new Intent("com.android.paysys.USB_PERMISSION"), 0);
							manager.requestPermission(usbDevice, UsbConnection.permissionIntent);
						}
					}
					else
					{
						listener.pinPadNoEncontrado();
					}
				}
				else
				{
					DebugLog.warn("RedCLSConnectionPinPadUsb", "No PinPad detected for connection");
					listener.pinPadNoEncontrado();
				}
			} catch (NoClassDefFoundError e) {
				// Only logged; the listener gets no callback in this case.
				DebugLog.error("CANNOT CONNECT USB", "ENABLE BLUETOOTH", e);
			}
		}
	}

	@Override
	public final void send(byte[] msg) throws ProcessingException
	{
		String identifier = ByteFieldReader.readField(msg, 0, 5);
		DebugLog.info("RedCLSConectionPinPad", "Enviando...");
		// Longer messages are reframed and cut into blocks of size - 6 bytes: with a size of 100
		// and a 250-byte frame string, 94 bytes go out, 156 remain, another 94 go, 62 remain, 62 +
		// 6 <= 100 ends the loop, and blocks ends at 3.
		if(msg.length>config.getSizeBufferPinPad())
		{
			if(connection == null)
			{
				throw new ProcessingException("Device not connected", 1009);
			}
			byte []aux;
			int blocks=1;
			aux = ByteFieldReader.toFrameString(msg).getBytes();
			//Mientras que no se envie el ultimo bloque 
			while(aux.length+6>config.getSizeBufferPinPad())
			{
				byte [] block = new byte[config.getSizeBufferPinPad()-6];
				//Copiamos un bloque al buffer de salida. 
				System.arraycopy(aux, 0, block, 0, block.length);
				//A este bloque le añadimos la cabecera y el final adecuado.
				byte [] temp = MessageBuilder.encodeWithFlag(new String(block),true);
				// bulkTransfer returns the byte count, or a negative value on failure, which
				// aborts the send.
				Integer result=connection.bulkTransfer(ep_out, temp, temp.length, config.getTimeOutUser());
				if(result<0)
				{
					throw new ProcessingException("Problem writing msg in destination device", 1009);
				}
				blocks++;
				//Se copia en el local el resto del mensaje.
				byte []aux2 = new byte[aux.length - config.getSizeBufferPinPad()+6];
				System.arraycopy(aux, (config.getSizeBufferPinPad()-6), aux2, 0, aux2.length);
				aux = aux2;
				// Each block with more to follow must be acknowledged before the next goes out; a
				// negative reply or a timeout aborts the whole send with code 1009.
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
			// The final piece is encoded with flag false, unlike the blocks before it.
			Integer result = connection.bulkTransfer(ep_out, temp, temp.length, config.getTimeOutUser());
			if(result<0)
			{
				throw new ProcessingException("Problem writing msg in destination device", 1009);
			}
			DebugLog.info("redCLSConectionPinPad", "Envio:" + identifier + " divido en "+blocks+" trozos.");
		}
		else
		{
			DebugLog.info("redCLSConectionPinPad", "Envio:" + identifier);
			if(connection == null)
		    {
		      throw new ProcessingException("Device not connected", 1009);
		    }
			Integer result = connection.bulkTransfer(ep_out, msg, msg.length, config.getTimeOutUser());
			if(result<0)
			{
				throw new ProcessingException("Problem writing msg in destination device", 1009);
			}
		}
	}
	
	/**
	 * For each interface in order, it takes that interface's bulk endpoints and stops at the first
	 * interface that has both an IN and an OUT one; a later endpoint of the same direction
	 * overwrites an earlier one. It then opens the device and claims the interface with force,
	 * which lets Android detach a kernel driver. Any failure after the endpoints are found ends
	 * the search with connection null, so true means a claimed interface.
	 */
	public final boolean openDevice(UsbManager manager, UsbDevice usbDevice)
	{
		boolean result = false;
		connection = null;
		for (int i = 0; i < usbDevice.getInterfaceCount(); i++)
		{
			this.usb_interface = usbDevice.getInterface(i);
			// Reset per interface so endpoints from an earlier interface never pair with this one.
			this.ep_in = null;
			this.ep_out = null;
			for (int j = 0; j < this.usb_interface.getEndpointCount(); j++)
			{
				if (this.usb_interface.getEndpoint(j).getType() == 2) //BULK
				{
					if (this.usb_interface.getEndpoint(j).getDirection() == 0) //OUT
					{
						this.ep_out = this.usb_interface.getEndpoint(j);
						continue;
					}
					if (this.usb_interface.getEndpoint(j).getDirection() == 128) //IN
					{
						this.ep_in = this.usb_interface.getEndpoint(j);
					}
				}
			}
			if ((this.ep_in != null) && (this.ep_out != null))
			{
				this.connection = manager.openDevice(usbDevice);
				if (this.connection != null && this.connection.claimInterface(this.usb_interface, true))
				{
					result = true;
					break;
				}
				if (this.connection == null)
				{
					DebugLog.logLong("RedCLSConnectionPinPadUsb", "No se ha podido abrir el dispositivo a pesar de tener epIn y epOut");
					break;
				}
				DebugLog.logLong("RedCLSConnectionPinPadUsb", "No se ha podido realizar el acceso exclusivo al dispositivo");
				this.connection.close();
				this.connection = null;
				break;
			}
		}
		return result;
	}

	@Override
	public final int close()
	{
		// Returns 0 when an open connection was closed and -1 when there was none.
		int ret=-1;
		if(connection!=null)
		{
			connection.close();
			connection=null;
			ret=0;
		}
		return ret;
	}

	@Override
	public final byte[] receive() throws TimeoutException
	{
		// The caller gets the whole 9999-byte buffer; the transfer's byte count is not returned,
		// so the bytes after the data stay zero.
		byte []aux = new byte[9999];
		Integer result=connection.bulkTransfer(ep_in, aux, aux.length, config.getTimeOutUser());
		// Only -1 becomes a TimeoutException, which send turns into a failed block
		// acknowledgement.
		if(result==-1)
		{
			throw new TimeoutException("readStreamTimeOut: TimeOut (" + config.getTimeOutUser() + ")ms en la lectura vencido.");
		}
		return aux;
	}

	@Override
	public final PinPadConfiguration getConfiguration() {
		return config;
	}

	@Override
	public final int clearReceived() {
		return 0;
	}
	
	public final boolean isConnected()
	{
		boolean result = false;
		// A file descriptor of -1 means the device connection is not open.
		if ((this.connection != null) && (this.connection.getFileDescriptor() != -1)) 
		{
			result = true;
		}
		return result;
	}
}
