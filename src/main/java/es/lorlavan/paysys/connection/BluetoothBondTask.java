/*
 * Finds the configured pin pad by name among the adapter's bonded Bluetooth devices and opens its
 * socket. If no bonded device matches, it starts a Bluetooth discovery instead. onPreExecute
 * fetches the adapter, doInBackground searches and connects, and onPostExecute reports through the
 * connection's context. Outcomes pass through the two flags and through fields written on the
 * shared connection. When discovery starts, this task reports nothing and the discovery receiver
 * reports later.
 */
package es.lorlavan.paysys.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.AsyncTask;

import java.util.Iterator;

import es.lorlavan.paysys.support.DebugLog;

final class BluetoothBondTask extends AsyncTask
{
  final BluetoothPinPadConnection connection;
  /**
   * Set only when a bonded device matched, so onPostExecute knows a socket attempt was made here
   * and reads socketOpen.
   */
  boolean deviceBonded = false;
  /**
   * Set only when startDiscovery refused to start; no broadcast will follow, so onPostExecute must
   * report the pin pad as not found.
   */
  boolean discoveryFailed = false;
  
  BluetoothBondTask(BluetoothPinPadConnection pConnection)
  {
    this.connection = pConnection;
  }
  
  private synchronized Integer searchBondedDevice()
  {
    // If the connection is already open, neither flag is set and onPostExecute reports nothing.
    if (!this.connection.isOpen())
    {
      BluetoothDevice remoteDevice = null;
      String deviceToConnect = this.connection.configuration.getName();
      
      Iterator<BluetoothDevice> iterator = this.connection.bluetoothAdapter.getBondedDevices().iterator();
      while (iterator.hasNext())
      {
        remoteDevice = iterator.next();
        if (remoteDevice.getName() != null && remoteDevice.getName().equals(deviceToConnect))
        {
          DebugLog.info("RedCLSConnectionPinPadBluetooth", "Se ha encontrado vinculaci\u221a\u2265n con el dispositivo: " + deviceToConnect);
          break;
        }
        // Cleared after each non-matching device, so after the loop remoteDevice is non-null only
        // when a name matched; the first match wins.
        remoteDevice = null;
      }
      if (remoteDevice == null)
      {
        DebugLog.info("RedCLSConnectionPinPadBluetooth", "No se ha encontrado vinculaci\u221a\u2265n con el dispositivo: " + deviceToConnect);
      }
      
      this.connection.bluetoothDevice = remoteDevice;
      if (this.connection.bluetoothDevice != null)
      {
        DebugLog.info("RedCLSConnectionPinPadBluetooth", "Device found in bonded devices - NO discovery");
        this.deviceBonded = true;
        // Connects synchronously on the background thread; onPostExecute reads the stored result
        // afterwards.
        this.connection.socketOpen = this.connection.connectSocket(this.connection.bluetoothDevice);
      }
      else
      {
        DebugLog.info("RedCLSConnectionPinPadBluetooth", "Device NOT found in bonded devices - START DISCOVERY");
        
        // Se sustituye el receptor de descubrimiento anterior, si lo hay
        if (this.connection.receiver != null)
        {
          // Drops a receiver left from an earlier discovery so it stops getting broadcasts before
          // being replaced.
          this.connection.connectionContext.getContext().unregisterReceiver(this.connection.receiver);
        }
        this.connection.receiver = new BluetoothDiscoveryReceiver(this.connection);
        
        IntentFilter localIntentFilter1 = new IntentFilter("android.bluetooth.device.action.FOUND");
        IntentFilter localIntentFilter2 = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        // One receiver is registered under both filters, so it gets found-device and
        // discovery-finished broadcasts alike.
        this.connection.connectionContext.getContext().registerReceiver(this.connection.receiver, localIntentFilter1);
        this.connection.connectionContext.getContext().registerReceiver(this.connection.receiver, localIntentFilter2);
        boolean startDiscovery = this.connection.bluetoothAdapter.startDiscovery();
        if (!startDiscovery)
        {
          DebugLog.warn(this.getClass().getName(), "startDiscovery return false");
          this.discoveryFailed = true;
        }
      }
    }
    return 0;
  }
  
  @Override
  protected final Object doInBackground(Object... pParams)
  {
    return searchBondedDevice();
  }
  
  @Override
  protected final void onPostExecute(Object pResult)
  {
    if (this.deviceBonded)
    {
      if (this.connection.socketOpen) {
        this.connection.connectionContext.conexionPinPadRealizada();
      } else {
        this.connection.connectionContext.pinPadNoEncontrado();
      }
    }
    else if (this.discoveryFailed)
    {
      this.connection.connectionContext.pinPadNoEncontrado();
    }
  }
  
  @Override
  protected final void onPreExecute()
  {
    // Runs before doInBackground, so the adapter is set before the search reads it.
    this.connection.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  }
}
