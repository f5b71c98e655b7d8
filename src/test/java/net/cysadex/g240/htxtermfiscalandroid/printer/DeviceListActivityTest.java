/*
 * Tests the Bluetooth device picker under Robolectric's Bluetooth shadows. A typed address is
 * normalised, saved to default preferences under device_address and returned as the activity
 * result. A scan lists each discovered device once, alongside the paired ones. Each test enables
 * the default adapter and sets its bonded devices before building the activity.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collections;

import net.cysadex.g240.htxtermfiscalandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Test
    public void typedAddressGetsItsColonsAndIsStoredAndReturned() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With an empty set of paired devices, nothing is listed at setup and the manual address
        // is the only input.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        DeviceListActivity_ picker = Robolectric.buildActivity(DeviceListActivity_.class).setup().get();

        ((EditText) picker.findViewById(R.id.direccionBluetoothTextEdit)).setText("00 11 22 AA BB CC");
        picker.findViewById(R.id.botonConexionManual).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The same address goes both into the result extra and into preferences, each under the
        // key device_address.
        assertEquals("00:11:22:AA:BB:CC", shadowOf(picker).getResultIntent().getStringExtra("device_address"));
        assertEquals("00:11:22:AA:BB:CC",
                PreferenceManager.getDefaultSharedPreferences(picker).getString("device_address", null));

        // Colons already typed and lower-case letters are accepted as well.
        picker = Robolectric.buildActivity(DeviceListActivity_.class).setup().get();
        ((EditText) picker.findViewById(R.id.direccionBluetoothTextEdit)).setText("00:11:22:aa:bb:cd");
        picker.findViewById(R.id.botonConexionManual).performClick();
        // Lower-case letters come back upper-cased, so aa:bb:cd becomes AA:BB:CD.
        assertEquals("00:11:22:AA:BB:CD", shadowOf(picker).getResultIntent().getStringExtra("device_address"));
    }

    @Test
    public void scanAddsTheDevicesDiscoveryFindsOnceEach() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        DeviceListActivity_ picker = Robolectric.buildActivity(DeviceListActivity_.class).setup().get();

        picker.findViewById(R.id.scan).performClick();
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:DD:EE:FF");
        // found is broadcast twice and the paired device once more, yet the list must end with two
        // entries: the paired one from setup and found once.
        for (BluetoothDevice device : new BluetoothDevice[] {found, paired, found}) {
            picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        picker.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Runs the queued main-looper work, so the receiver has handled every broadcast before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        DeviceListAdapter devices = (DeviceListAdapter) ((ListView) picker.findViewById(R.id.devices_list)).getAdapter();
        assertEquals(2, devices.getCount());
        // Paired devices carry the paired icon and discovered ones the plain Bluetooth icon.
        assertEquals(R.drawable.bluetooth_paired, ((DeviceItem) devices.getItem(0)).getIconRes());
        assertEquals("66:77:88:DD:EE:FF", ((DeviceItem) devices.getItem(1)).getAddress());
        assertEquals(R.drawable.bluetooth, ((DeviceItem) devices.getItem(1)).getIconRes());
        // Finishing discovery turns the scan button back on.
        assertTrue(picker.findViewById(R.id.scan).isEnabled());
    }
}
