/*
 * A Cordova plugin that finds, connects to and reads from a Bluetooth serial device, handling the
 * actions init, search and connect. init gets the default adapter and either asks the system to
 * enable Bluetooth or registers a receiver that logs state changes. search shows a dialog that
 * searchReceiver fills during discovery; tapping an entry saves its address to shared preferences
 * and calls connectDevice. connect calls connectDevice directly with a given address.
 * connectDevice opens an RFCOMM socket, reads text lines on a pool thread and passes each one to
 * the JavaScript function named by search, while recording the link state as a MainActivity
 * runtime variable.
 */
package bingo.touch.plugins.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import bingo.touch.core.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothPlugin extends CordovaPlugin {

	/**
	 * Set by init, or lazily by connectDevice; search calls startDiscovery on it with no null
	 * check, so init has to run first.
	 */
	BluetoothAdapter bluetoothAdapter = null;
	int requestCode = 1;
	String TAG = "BluetoothPlugin";
	/**
	 * Overwritten on every execute call; only the init branch reports a result through it.
	 */
	public CallbackContext cb = null;
	public AlertDialog listDialog = null;
	public TextView tv = null;
	public List<String> deviceList = null;
	public ArrayAdapter<String> listAdapter = null;
	/**
	 * Name of the JavaScript function that receives each line read from the device; only search
	 * sets it, so connect alone uses whatever value it last held, "" at first.
	 */
	public String jsmethod = "";

	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	private String connectedAddress = "";

	@Override
	public boolean execute(String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		cb = callbackContext;

		if (action.equals("init")) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (bluetoothAdapter == null) {
				LOG.d(TAG, "The device doesn't support bluetooth");
				cb.error("The device doesn't support bluetooth");
			} else {
				try {

					// When Bluetooth is off, only the enable request is launched: no callback
					// result is sent and the state receiver is not registered on this call.
					if (!bluetoothAdapter.isEnabled()) {
						Intent intent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						cordova.getActivity().startActivityForResult(intent,
								requestCode);
					} else {
						LOG.d(TAG, "Bluetooth is ready");
						// 注册监听蓝牙state
						cordova.getActivity()
								.registerReceiver(
										bluetoothState,
										new IntentFilter(
												BluetoothAdapter.ACTION_STATE_CHANGED));
						callbackContext.success("ok");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (action.equals("search")) {
			// Preferences file named after the package; the click listener below needs it to store
			// the chosen address under "bluetooth_key".
			sp = cordova.getActivity().getSharedPreferences(
					cordova.getActivity().getPackageName(),
					Context.MODE_PRIVATE);

			// args[0] is the JavaScript callback name, later spliced unchanged into the
			// javascript: URL.
			jsmethod = args.getString(0);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					cordova.getActivity());
			builder.setTitle("正在搜索蓝牙设备");

			deviceList = new ArrayList<String>();
			listAdapter = new ArrayAdapter<String>(cordova.getActivity(),
					android.R.layout.select_dialog_singlechoice, deviceList);
			builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listDialog.dismiss();
					String info = listAdapter.getItem(which);
					// Entries are built as name + "\n" + address by searchReceiver, so the address
					// is the text after the first newline; for "ZBK1\nAB" this yields "AB".
					String address = info.substring(info.indexOf("\n") + 1);
					connectedAddress = address;
					editor = sp.edit();
					editor.putString("bluetooth_key", address);
					editor.commit();
					connectDevice(address);
				}
			});
			listDialog = builder.create();

			// The dialog has to be shown on the UI thread; the adapter is empty at first and grows
			// as discovery results arrive.
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					listDialog.show();
				}
			});

			// 注册广播
			cordova.getActivity().registerReceiver(searchReceiver,
					new IntentFilter(BluetoothDevice.ACTION_FOUND));
			// 开启
			bluetoothAdapter.startDiscovery();

		} else if (action.equals("connect")) {
			sp = cordova.getActivity().getSharedPreferences(
					cordova.getActivity().getPackageName(),
					Context.MODE_PRIVATE);
			String address = args.getString(0);
			connectDevice(address);
			// The toast appears as soon as connectDevice returns, which happens before the pool
			// thread has finished connecting, or right away when no socket could be created.
			Toast.makeText(cordova.getActivity(),
					"连接成功：" + address, Toast.LENGTH_SHORT)
					.show();
		}

		return true;
	}

	@Override
	public void onDestroy() {
		// 注销广播；未注册的抛出IllegalArgumentException
		for (BroadcastReceiver receiver : new BroadcastReceiver[] { bluetoothState, searchReceiver }) {
			try {
				cordova.getActivity().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param address
	 */
	private void connectDevice(String address) {
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
		}
		// Discovery is cancelled first because an ongoing discovery slows down or disturbs a new
		// connection.
		bluetoothAdapter.cancelDiscovery();
		final BluetoothDevice device = bluetoothAdapter
				.getRemoteDevice(address);

		BluetoothSocket socket = null;
		try {
			// createRfcommSocket(int) is called by reflection to open channel 1 directly, without
			// a service lookup. Any reflection failure is only printed; socket then stays null and
			// no connection is tried.
			Method m = device.getClass().getMethod("createRfcommSocket",
					new Class[] { int.class });
			try {
				socket = (BluetoothSocket) m.invoke(device, 1);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		// Final copy so the pool-thread runnable can capture the socket.
		final BluetoothSocket thatSocket = socket;
		final String packageName = cordova.getActivity().getPackageName();
		((MainActivity) cordova.getActivity()).setRuntimeVariable(
				packageName + "_bluetoothIsConnected", "F");
		// The state flag is "F" before any attempt, "H" while connect() blocks, "S" once
		// connected, and "F" again when the stream ends or an IOException occurs.
		if (thatSocket == null) {
			return;
		}
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					((MainActivity) cordova.getActivity())
							.setRuntimeVariable(packageName
									+ "_bluetoothIsConnected", "H");
					// Blocks until the link is up or throws IOException; that exception is handled
					// by the outer catch, which resets the flag to "F".
					thatSocket.connect();

					try {
						((MainActivity) cordova.getActivity())
								.setRuntimeVariable(packageName
										+ "_bluetoothIsConnected", "S");
						BufferedReader in = new BufferedReader(
								new InputStreamReader(
										thatSocket.getInputStream()));
						String s;
						while (true) {
							// readLine blocks until a line ends with \n, \r or \r\n; a null return
							// means the remote side closed the stream.
							s = in.readLine();
							// 流已结束，连接断开
							if (s == null) {
								break;
							}
							if (!s.isEmpty()) {
								// 转义后放入js字符串字面量
								final String value = JSONObject.quote(s)
										.replace("%", "\\u0025")
										.replace("\u2028", "\\u2028")
										.replace("\u2029", "\\u2029");
								try {
									LOG.d(TAG + "____________", s);
									// Stores the value in window.bluetoothValue and then calls the
									// callback with the same value.
									webView.loadUrl("javascript:window.bluetoothValue="
											+ value
											+ ";"
											+ jsmethod
											+ "("
											+ value + ");");

								} catch (Exception e) {
									e.printStackTrace();

								}
							}

						}
						((MainActivity) cordova.getActivity())
								.setRuntimeVariable(packageName
										+ "_bluetoothIsConnected", "F");
					} catch (IOException e) {
						e.printStackTrace();
						((MainActivity) cordova.getActivity())
								.setRuntimeVariable(packageName
										+ "_bluetoothIsConnected", "F");
					}

				} catch (IOException e) {
					e.printStackTrace();
					((MainActivity) cordova.getActivity())
							.setRuntimeVariable(packageName
									+ "_bluetoothIsConnected", "F");
				} finally {
					// Runs on every path out of the try, so the socket is closed after a normal
					// end, an IOException or any other exception.
					try {
						thatSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	// 监听蓝牙状态代码
	private BroadcastReceiver bluetoothState = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String stateExtra = BluetoothAdapter.EXTRA_STATE;
			// A missing extra gives -1, which matches no case, so nothing is logged.
			int state = intent.getIntExtra(stateExtra, -1);
			switch (state) {
			case BluetoothAdapter.STATE_TURNING_ON:
				LOG.d(TAG, "Bluetooth is turnning on.");
				break;
			case BluetoothAdapter.STATE_ON:
				LOG.d(TAG, "Bluetooth is on.");
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				LOG.d(TAG, "Bluetooth is turnning off.");
				break;
			case BluetoothAdapter.STATE_OFF:
				LOG.d(TAG, "Bluetooth is off.");
				break;

			}

		}
	};

	// 搜索
	private BroadcastReceiver searchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 接收搜索结果，将每个结果打印到日志中
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				final BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				LOG.d(TAG, device.getName() + "-----" + device.getAddress());
				cordova.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only devices whose name starts with "ZBK" or "00:19" are listed; any
						// other device is logged above but left out of the list.
						if (device != null && device.getName() != null
								&& (device.getName().startsWith("ZBK") || device
										.getName().startsWith("00:19"))) {
							// ACTION_FOUND can fire more than once for the same device, so entries
							// are compared as the exact name + "\n" + address text;
							// listAdapter.add also updates deviceList, which backs the adapter.
							if (!deviceList.contains(device.getName() + "\n"
									+ device.getAddress())) {
								listAdapter.add(device.getName() + "\n"
										+ device.getAddress());
							}
						}

					}
				});

			}

		}
	};
}
