/*
 * Runs as a chooser that answers through setResult. onCreate sets the layout, fills the paired
 * list from the bonded devices, and registers one receiver for found devices and discovery end,
 * which onDestroy unregisters. The scan button starts discovery once and hides itself. Found
 * devices that are not bonded, and not listed already, go into the new-devices list. Tapping any
 * line with an address cancels discovery and returns that address.
 */
package bingo.touch.plugins.zhbluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Set;

import zjj.zhzj.app.R;

/**
 * Lists the paired devices and, after "scan", the devices found nearby, each as "name\naddress".
 * Choosing one finishes with RESULT_OK and the device's address in EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    /**
     * The result extra key; callers read the chosen address under this name.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    /**
     * This is a field because the broadcast receiver adds discovered devices to it long after
     * onCreate.
     */
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Leaving without a choice answers "canceled".
        setResult(Activity.RESULT_CANCELED);

        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding the button keeps the scan from being started again from this screen.
                v.setVisibility(View.GONE);
                doDiscovery();
            }
        });

        ArrayAdapter<String> paired = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(paired);
        // Both lists share one click listener, since both show lines of the same form.
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver stays registered until onDestroy, so results that arrive while the screen
        // is open are always received.
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            // The paired title is shown only when there is at least one bonded device.
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                // The name and address are joined by a newline; the click listener takes the
                // address after the last newline. A null name shows as "null".
                paired.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            paired.add(getString(R.string.none_paired));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            // Discovery is adapter-wide and would otherwise keep running after this screen is
            // gone.
            mBtAdapter.cancelDiscovery();
        }
        unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        setTitle(R.string.scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        // A scan already in progress is stopped before a new one starts.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String info = (String) parent.getItemAtPosition(position);
            // The last newline is used, so the address is still found even if the name itself
            // holds a newline.
            int newline = info.lastIndexOf('\n');
            if (newline < 0) {
                return; // the "none paired" / "none found" line
            }
            // Discovery is stopped before returning, so it does not keep running after a device
            // has been chosen.
            mBtAdapter.cancelDiscovery();
            Intent intent = new Intent();
            // Example: for the line "Printer\n00:11:22:33:44:55", the returned extra is
            // "00:11:22:33:44:55".
            intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(newline + 1));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String line = device.getName() + "\n" + device.getAddress();
                // Paired devices are listed already.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED
                        && mNewDevicesArrayAdapter.getPosition(line) < 0) {
                    mNewDevicesArrayAdapter.add(line);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                setTitle(R.string.select_device);
                // The placeholder is added only when the scan found nothing.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    mNewDevicesArrayAdapter.add(getString(R.string.none_found));
                }
            }
        }
    };
}
