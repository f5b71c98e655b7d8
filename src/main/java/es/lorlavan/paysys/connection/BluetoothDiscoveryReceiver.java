/*
 * Handles Bluetooth discovery broadcasts while holding the lock on connection.active. The first
 * found device whose name equals the configured name is connected, and the outcome is reported. A
 * discovery that ends with no match reports the pin pad as not found and closes the connection.
 */
package es.lorlavan.paysys.connection;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.lorlavan.paysys.support.DebugLog;

final class BluetoothDiscoveryReceiver extends BroadcastReceiver
{
	final BluetoothPinPadConnection connection;
	/**
	 * Keeps a finish broadcast that arrives after a match from also reporting failure.
	 */
	boolean found = false;
	
	BluetoothDiscoveryReceiver(final BluetoothPinPadConnection connection)
	{
		this.connection = connection;
	}

	@Override
	public final void onReceive(Context pContext, Intent pIntent)
	{
		synchronized(connection.active)
		{
			BluetoothDevice remoteDevice = (BluetoothDevice) pIntent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			String action = pIntent.getAction();
			if ("android.bluetooth.device.action.FOUND".equals(action)) 
			{
				// Devices with another name or no name are ignored and discovery keeps running.
				if ((remoteDevice != null) && (remoteDevice.getName() != null) && (remoteDevice.getName().equals(this.connection.configuration.getName())))
				{
					DebugLog.info("redCLSConectionPinPad","Se ha encontrado el Device con Address:" + remoteDevice.getAddress());
					found = true;
					// Unregisters the connection's current receiver, the one the bond task
					// registered, before connecting.
					this.connection.connectionContext.getContext().unregisterReceiver(this.connection.receiver);
					// The assignment stores the connect result in socketOpen and also picks the
					// callback; the connect runs inside onReceive itself.
					if(connection.socketOpen = connection.connectSocket(remoteDevice))
	          		{
						this.connection.connectionContext.conexionPinPadRealizada();
	          		}
	          		else
	          		{
	          			this.connection.connectionContext.pinPadNoEncontrado();
	          			DebugLog.info("RedCLSConnectionPinPadBluetooth","No se ha podido conectar con el pinpad: " + remoteDevice.getName() + "Address: " + remoteDevice.getAddress());
	          		}
				}
			}
			else if("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action) && !found)
			{
				DebugLog.info("RedCLSConnectionPinPadBluetooth","DISCOVERY_FINISHED - Pinpad no encontrado");
				this.connection.connectionContext.pinPadNoEncontrado();
				this.connection.close();
			}
		}
	}
}
