package es.lorlavan.paysys.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import es.lorlavan.paysys.support.DebugLog;

/**
 * Recibe la respuesta a la solicitud de permiso para la comunicacion USB
 *
 */
final class UsbPermissionReceiver extends BroadcastReceiver {

	/** Se le pasa la referencia a la clase propietaria para acceso a atributos, métodos
	 * */ 
	final UsbConnection owner;

	UsbPermissionReceiver (UsbConnection parent) {
		owner = parent;
	};

	@Override
	public final void onReceive (Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.android.paysys.USB_PERMISSION".equals(action)) {
			synchronized (this) {

				DebugLog.info(TAG, "Permiso autorizado para la comunicaci\u221a\u2265n USB");

				UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

					if(device != null){
						UsbManager usbManager = (UsbManager) owner.listener.getContext ().getSystemService (Context.USB_SERVICE);

						// la aplicacion tiene permiso para acceder al dispositivo
						// llamada al metodo para abrir la conexion con el dispositivo USB
						if (! owner.openDevice (usbManager, device)){
							if (owner.connection != null)
								// cierra el canal de comunicación si no puede abrir el dispositivo
								owner.connection.close();
						}

						if (owner.isConnected()) {
							owner.listener.conexionPinPadRealizada();
						} else {
							owner.listener.pinPadNoEncontrado();
						}
					}
					
				} else {
					// el usuario no autoriza a la aplicación para que acceda al dispositivo USB
					DebugLog.info(TAG, "Permiso denegado para la comunicaci\u221a\u2265n USB" + device);
					owner.listener.pinPadNoEncontrado();
				}

				// libera el recurso al broadcastReceiver
				owner.listener.getContext ().unregisterReceiver(owner.permissionReceiver);
			}
		}
	}

	private static final String TAG = "RedCLSConnectionPinPadUsb";
}
