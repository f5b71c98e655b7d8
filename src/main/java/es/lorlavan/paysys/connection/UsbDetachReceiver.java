/*
 * Reacts to the system's USB detach broadcast by closing the owning UsbConnection and
 * unregistering the owner's detach receiver through the listener's context.
 */
package es.lorlavan.paysys.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import es.lorlavan.paysys.support.DebugLog;

/**
 * Notifies unexpected USB disconnection
 *
 */

final class UsbDetachReceiver extends BroadcastReceiver {

	final UsbConnection owner;
	/** Se le pasa la referencia a la clase propietaria para acceso a atributos, métodos
	 * */
	UsbDetachReceiver (UsbConnection parent) {
		super ();
		owner = parent;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			synchronized (this) {
				if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
					DebugLog.info ("RedCLSConnectionPinPadUsb", "Device disconnected");
					owner.close();
					// Runs after close, so the listener must still supply a context. Unregistering
					// a receiver that is not registered makes the platform throw
					// IllegalArgumentException.
					owner.listener.getContext ().unregisterReceiver (owner.detachReceiver);
				}
			}
		}
	}
}
