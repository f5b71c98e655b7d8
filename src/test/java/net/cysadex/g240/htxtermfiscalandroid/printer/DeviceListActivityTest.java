package net.cysadex.g240.htxtermfiscalandroid.printer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;
import android.widget.EditText;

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
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        DeviceListActivity_ picker = Robolectric.buildActivity(DeviceListActivity_.class).setup().get();

        ((EditText) picker.findViewById(R.id.direccionBluetoothTextEdit)).setText("00 11 22 AA BB CC");
        picker.findViewById(R.id.botonConexionManual).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("00:11:22:AA:BB:CC", shadowOf(picker).getResultIntent().getStringExtra("device_address"));
        assertEquals("00:11:22:AA:BB:CC",
                PreferenceManager.getDefaultSharedPreferences(picker).getString("device_address", null));
    }
}
