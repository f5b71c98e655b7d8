/*
 * Lets the user pick a Bluetooth printer address and returns it to the calling activity. On
 * creation it lists bonded devices, prefills the manual field with the last saved address and
 * registers one receiver for discovery results. The scan button starts discovery, and each found
 * device is merged into the list by address. Choosing a row or entering a valid address saves it
 * under PREF_DEVICE_ADDRESS and finishes with RESULT_OK carrying it, while back finishes with
 * RESULT_FIRST_USER. The subclass DeviceListActivity_ sets displayInfo before this onCreate runs
 * and binds the view fields during setContentView.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Set;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.LocalPrefsManager;

public class DeviceListActivity extends Activity {

    public static String PREF_DEVICE_ADDRESS = "device_address";
    /**
     * The result extra uses the same key as the saved preference.
     */
    public static String EXTRA_DEVICE_ADDRESS = PREF_DEVICE_ADDRESS;

    ProgressBar scanProgressBar;

    Button scanButton;

    EditText addressEditText;

    LocalPrefsManager displayInfo;

    BluetoothAdapter bluetoothAdapter;

    DeviceListAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // displayInfo must already be set here; tablets are locked to landscape and phones to
        // portrait.
        if(displayInfo.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Besides inflating the layout, this binds scanButton, scanProgressBar, addressEditText
        // and the back and manual-connect buttons through the subclass, so those fields are used
        // only after this line.
        setContentView(R.layout.device_list);

        setTitleText(R.string.title_select_device);

        // Default result, so leaving without cancel() or a selection reports RESULT_CANCELED to
        // the caller.
        setResult(Activity.RESULT_CANCELED);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Initialize the adapter for the device list
        deviceAdapter = new DeviceListAdapter(this);
        ListView devicesList = (ListView) findViewById(R.id.devices_list);
        devicesList.setAdapter(deviceAdapter);
        devicesList.setOnItemClickListener(itemClickListener);

        Button scanButton = (Button) findViewById(R.id.scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setTitleText(R.string.title_scanning);
                scanProgressBar.setVisibility(View.VISIBLE);
                // Stays disabled until ACTION_DISCOVERY_FINISHED re-enables it, so a scan cannot
                // be restarted while the progress bar shows.
                DeviceListActivity.this.scanButton.setEnabled(false);

                // A discovery already in progress is stopped and restarted instead of running two.
                if(bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                bluetoothAdapter.startDiscovery();
            }
        });

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver is registered under two filters; the single unregisterReceiver in onDestroy
        // removes both.
        this.registerReceiver(discoveryReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(discoveryReceiver, filter);

        // Paired devices are listed only when an adapter exists and Bluetooth is on; otherwise the
        // title changes and the manual entry and scan controls are hidden.
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

            // If there are paired devices, add each one to the adapter
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    deviceAdapter.addDevice(device.getName(), device.getAddress(), R.drawable.bluetooth_paired);
                }
            }
        } else {
            setTitleText(R.string.title_bluetooth_disabled);
            findViewById(R.id.direccionManualLayout).setVisibility(View.GONE);
            findViewById(R.id.scan).setVisibility(View.GONE);
        }

        // Prefills the manual field with the last address saved by either selection path, or null
        // if none was saved.
        String address = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString(PREF_DEVICE_ADDRESS, null);
        addressEditText.setText(address);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            // Discovery is adapter-wide and would keep running after the activity is gone unless
            // cancelled here.
            bluetoothAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(discoveryReceiver);
    }

    /**
     * Treat the back key as cancelling the device selection.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Consumed on key up, so the back press finishes with cancel's result rather than the
        // default RESULT_CANCELED.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Back button event handler.
     */
    final void cancel() {
        // RESULT_FIRST_USER lets the caller tell an explicit back apart from the RESULT_CANCELED
        // set in onCreate.
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }

    /**
     * Manually enter bluetooth address event handler.
     */
    final void connectManualAddress() {
        // Organizar el string con la direccion con el formato correcto
        bluetoothAdapter.cancelDiscovery();
        // Normalises the typed text: whitespace and colons are dropped and hex letters uppercased,
        // e.g. "00 11:22aabbcc" becomes "001122AABBCC".
        final String unclumpedAddress = org.apache.commons.lang3.StringUtils.remove(org.apache.commons.lang3.StringUtils.deleteWhitespace(addressEditText.getText().toString()), ':').toUpperCase(java.util.Locale.ROOT);
        // Capacity covers the characters, one colon per pair and one spare; for 12 characters that
        // is 12 + 6 + 1 = 19.
        StringBuilder sb = new StringBuilder(
                unclumpedAddress.length() +
                        ":".length() * (unclumpedAddress.length() / 2) + 1);
        String dones = "";
        // Rejoins the text in pairs with a colon before every pair but the first, so
        // "001122AABBCC" becomes "00:11:22:AA:BB:CC". An odd length leaves a one-character tail,
        // e.g. "ABC" becomes "AB:C", which the check below rejects.
        for (int i = 0; i < unclumpedAddress.length(); i += 2) {
            sb.append(dones);
            sb.append(unclumpedAddress.substring(i,
                    Math.min(i + 2, unclumpedAddress.length())));
            dones = ":";
        }
        final String address = sb.toString();

        // checkBluetoothAddress accepts only the 17-character uppercase colon form. On success the
        // address is saved and returned; otherwise the field shows an error and the activity stays
        // open.
        if(BluetoothAdapter.checkBluetoothAddress(address)) {
            addressEditText.setError(null);
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(this).edit();
            editor.putString(PREF_DEVICE_ADDRESS, address);
            // commit writes synchronously, so the saved address is stored before the activity
            // finishes.
            editor.commit();
            finishWithAddress(address);
        } else {
            addressEditText.setError(getString(R.string.formato_direccion_bluetooth_invalido));
        }

    }

    /**
     * Individual device touch handler
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // arg2 is the tapped row's position in the adapter.
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            bluetoothAdapter.cancelDiscovery();
            DeviceItem selectedDevice = (DeviceItem) deviceAdapter.getItem(arg2);
            String address = selectedDevice.getAddress();

            // A row whose address fails the check is ignored and the picker stays open.
            if(BluetoothAdapter.checkBluetoothAddress(address)) {
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(DeviceListActivity.this).edit();
                editor.putString(PREF_DEVICE_ADDRESS, address);
                editor.commit();
                finishWithAddress(address);
            }
        }
    };

    /**
     * Shared exit for both selection paths; the caller reads the address under
     * EXTRA_DEVICE_ADDRESS.
     */
    private void finishWithAddress(String address) {
        // Create the result Intent and include the MAC address
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

        // Set result and finish this Activity
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The BroadcastReceiver that listens for discovered devices and
     * changes the title when discovery is finished
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond state picks the icon: bonded devices get the paired icon.
                final boolean paired =
                        (device.getBondState() == BluetoothDevice.BOND_BONDED);
                final int iconRes =
                        paired ? R.drawable.bluetooth_paired : R.drawable.bluetooth;
                // Matched by address, so a device already listed, such as one from the bonded
                // list, is updated in place rather than added twice.
                DeviceItem deviceItemByAddress = deviceAdapter.findByAddress(device.getAddress());
                if(deviceItemByAddress == null) {
                    deviceAdapter.addDevice(device.getName(), device.getAddress(), iconRes);
                } else {
                    deviceItemByAddress.setName(device.getName());
                    deviceItemByAddress.setIconRes(iconRes);
                }
            // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Restores the idle state that the scan button changed before discovery started.
                scanProgressBar.setVisibility(View.GONE);
                scanButton.setEnabled(true);
                setTitleText(R.string.title_select_device);
            }
        }
    };

    /**
     * Writes the title into the layout's dialogTitle view, since the window title bar is removed
     * in onCreate.
     */
    private void setTitleText(int id) {
        ((TextView)findViewById(R.id.dialogTitle)).setText(getString(id));
    }
}
