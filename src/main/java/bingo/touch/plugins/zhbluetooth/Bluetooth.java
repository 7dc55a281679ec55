/*
 * Exposes a Cordova plugin that lets a web page pick a Bluetooth printer and print a receipt
 * described in XML. execute handles two actions. "init" opens DeviceListActivity, and the chosen
 * address comes back through onActivityResult to BluetoothChatService.connect. "print" walks the
 * XML with a pull parser and turns each tag into printer command bytes and GBK-encoded text, all
 * written through the same service. The shared isConnected flag is set only by mHandler, which the
 * chat service feeds, and is cleared by it or by onDestroy. initialize must run first: it looks up
 * the adapter and, when Bluetooth is already on, creates the chat service that the connect and
 * print paths use.
 */
package bingo.touch.plugins.zhbluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import zjj.zhzj.app.R;

/**
 * Bluetooth Phonegap Plugin
 * 蓝牙打印的功能
 * @module Bluetooth
 * @main Bluetooth
 */
public class Bluetooth extends CordovaPlugin {

    /**
     * Host interface saved in initialize; used to start activities and to route activity results
     * back to this plugin.
     */
    private CordovaInterface cordova;

    // Debugging
    private static final String TAG = "BluetoothChat";
    /**
     * Debug switch; when true, the log calls guarded by D are emitted.
     */
    private static final boolean D = true;

    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Values of Message.what that mHandler switches on; a state change carries the new state in
     * arg1, and a read carries the byte count in arg1 and the buffer in obj.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    /**
     * Bundle keys under which the chat service's messages carry the device name and the toast
     * text.
     */
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request codes told apart in onActivityResult: 1 for the device picker, 2 for the
     * enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Name of the connected device
     */
    private String mConnectedDeviceName = null;
    /**
     * Array adapter for the conversation thread
     */
    private ArrayAdapter<String> mConversationArrayAdapter;
    /**
     * String buffer for outgoing messages
     */
    private StringBuffer mOutStringBuffer;
    /**
     * Local Bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Member object for the chat services
     */
    private BluetoothChatService mChatService = null;
    /**
     * The host activity, used to build intents and read string resources.
     */
    private Context context = null;
    /**
     * Callback of the most recent execute call; onActivityResult reports socket errors through it,
     * so each later call replaces the target.
     */
    private CallbackContext cb = null;

    /**
     * With no adapter it stops after the toast and leaves mChatService null; with Bluetooth
     * already on it creates the chat service with mHandler as its message sink.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.context = cordova.getActivity();
        this.cordova = cordova;
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(cordova.getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
            return;
        }
        // If BT is not on, request that it be enabled.
        // The chat service will then be set up during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            cordova.getActivity().startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else {
            // Keeps a repeated initialize from replacing a live service.
            if (mChatService == null) {
                mChatService = new BluetoothChatService(cordova.getActivity(), mHandler);
                mOutStringBuffer = new StringBuffer("");
            }
        }
    }

    /**
     * Stores the callback, then dispatches on action; it returns true for every action, and an
     * action other than init or print gets no callback reply at all.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.cb = callbackContext;
        if (action.equals("init")) {
            Intent serverIntent = new Intent(this.context, DeviceListActivity.class);
            // Registering this plugin routes the picker's result to onActivityResult below.
            cordova.setActivityResultCallback(this);
            cordova.getActivity().startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        } else if (action.equals("print")) {
            // True only after the chat service reported STATE_CONNECTED through mHandler.
            if (this.isConnected) {
                try {
                    this.PrintDemo(args.getString(0));
                    // Success is reported once PrintDemo has parsed the whole XML and issued every
                    // write without throwing.
                    callbackContext.success();
                } catch (XmlPullParserException e) {
                    callbackContext.error(e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // When not connected, the picker is opened so the user can connect, and this print
                // call fails at once; the caller has to print again afterwards.
                Intent serverIntent = new Intent(this.context, DeviceListActivity.class);
                cordova.setActivityResultCallback(this);
                cordova.getActivity().startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                callbackContext.error(this.context.getString(R.string.not_connected));
            }
        }
        return true;
    }

    /**
     * For the picker, a RESULT_OK result carries the chosen MAC address as an extra, which becomes
     * a BluetoothDevice handed to the chat service to connect.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D) Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    Toast.makeText(cordova.getActivity(), "" + address, Toast.LENGTH_SHORT).show();
                    // Get the BLuetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                    // An IOException here goes to the last execute callback, and the connect
                    // attempt below still runs.
                    try {
                        device.createRfcommSocketToServiceRecord(uuid);
                    } catch (IOException e) {
                        this.cb.error(e.getMessage());
                        e.printStackTrace();
                    }
                    // Attempt to connect to the device
                    mChatService.connect(device);
                }
                break;

            // On refusal the host activity is finished; on success a fresh chat service replaces
            // any existing reference.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up the chat service
                    mChatService = new BluetoothChatService(cordova.getActivity(), mHandler);
                    mOutStringBuffer = new StringBuffer("");
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(cordova.getActivity(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    cordova.getActivity().finish();
                }
                break;
        }
    }

    /**
     * Clears the flag before stopping the chat service, so a later print call takes the reconnect
     * path.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isConnected = false;
        if (mChatService != null) mChatService.stop();
        if (D) Log.e(TAG, "--- ON DESTROY ---");
    }

    /**
     * Asks the user to make this device discoverable for 300 seconds, but only when it is not
     * already connectable and discoverable.
     */
    private void ensureDiscoverable() {
        if (D) Log.d(TAG, "ensure discoverable");
        if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            cordova.getActivity().startActivity(discoverableIntent);
        }
    }

    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    private void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            // Returns without touching the buffer when the chat service is not in STATE_CONNECTED.
            Toast.makeText(cordova.getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Check that there's actually something to send
        if (message.length() > 0) {
            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);
        }
    }

    // The action listener for the EditText widget, to listen for the return key
    private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
        // Acts only when the action id equals KEYCODE_UNKNOWN and the event is a key-up, then
        // passes the view's text to sendMessage; returning true marks every action as handled.
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // If the action is a key-up event on the return key, send the message
            if (actionId == KeyEvent.KEYCODE_UNKNOWN && event.getAction() == KeyEvent.ACTION_UP) {
                String message = view.getText().toString();
                sendMessage(message);
            }
            if (D) Log.i(TAG, "END onEditorAction");
            return true;
        }
    };

    /**
     * Shared connection flag: set and cleared by mHandler, cleared by onDestroy, read by execute.
     */
    private boolean isConnected = false;
    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new Handler() {
        // A Handler built with no Looper argument runs on the thread that constructs the plugin;
        // the chat service posts state, read, device-name and toast messages here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    if (D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        case BluetoothChatService.STATE_CONNECTED:
                            if (D) Log.i(TAG, "Connected");
                            // Makes the next print call parse and send instead of opening the
                            // picker.
                            isConnected = true;
                            break;
                        // disconnected states
                        case 1:
                        case BluetoothChatService.STATE_NONE:
                            // An arg1 of 1 is handled like STATE_NONE: the flag is cleared and, if
                            // Bluetooth is off, the enable prompt is shown again.
                            if (D) Log.i(TAG, "Disconnected");
                            isConnected = false;
                            // Get the local Bluetooth adapter
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            // If the adapter is null, then Bluetooth is not supported
                            if (mBluetoothAdapter == null) {
                                Toast.makeText(cordova.getActivity(), "本机没有找到蓝牙硬件或驱动存在问题", Toast.LENGTH_SHORT).show();
                            }
                            //如果蓝牙没开启，则开启蓝牙
                            if (!mBluetoothAdapter.isEnabled()) {
                                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                cordova.getActivity().startActivityForResult(intent, REQUEST_ENABLE_BT);
                            }
                            break;
                    }
                    break;
                case MESSAGE_READ:
                    // Only the first arg1 bytes of the buffer are valid; they are decoded with the
                    // platform default charset and added as "name:  text".
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    mConversationArrayAdapter.add(mConnectedDeviceName + ":  " + readMessage);
                    break;
                // The stored name becomes the prefix of later read lines.
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "" + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(cordova.getActivity().getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Inserts the characters of the second string after every character of the first;
     * whatever is left over is appended at the end.
     */
    public String str(String one, String two) {
        // Works on a copy of one in a StringBuffer. i1 starts at 1 and steps by 2, because each
        // earlier insert shifts the next gap one place right. Once i reaches one's length, i1
        // jumps to the end and the step becomes 0, so the rest is appended. Example: one "ab", two
        // "XYZ" inserts at 1 giving "aXb", at 3 giving "aXbY", then at the end giving "aXbYZ". An
        // empty two returns one unchanged.
        char[] d1 = one.toCharArray();
        char[] d2 = two.toCharArray();
        StringBuffer result = new StringBuffer();
        result.append(d1);
        int i1 = 1;
        int i2 = 2;
        for (int i = 0; i < two.length(); i++, i1 += i2) {
            if (i >= d1.length) {
                i1 = result.length();
                i2 = 0;
            }
            // Before the switch to appending, the i-th insert lands at 1 + 2i, which never passes
            // the buffer end because i is below one's length.
            result.insert(i1, d2[i]);
        }
        return result.toString();
    }

    /**
     * Encodes the text as GBK before handing the bytes to the chat service; if the JVM lacks GBK,
     * the stack trace is printed, nothing is written, and true is still returned.
     */
    public boolean printContent(String code) {
        try {
            mChatService.write((code).getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Writes the raw bytes through the chat service unchanged and returns true once write returns.
     */
    public boolean setCommand(byte[] command) {
        mChatService.write(command);
        return true;
    }

    public boolean PrintStr(String str) {
        return this.printContent(str);
    }

    public boolean PrintStrLine(String str) {
        return this.printStrLine(str);
    }

    /**
     * Appends CR LF so each call ends its own printed line.
     */
    public boolean printStrLine(String str) {
        return this.printContent(str + "\r\n");
    }


    public boolean PrinterBeep() {
        return (this.setCommand(new byte[]{}));
    }


    public boolean PrintLF() {
        return (this.setCommand(new byte[]{}));
    }

    public boolean PrintCR() {
        return (this.setCommand(new byte[]{}));
    }

    /**
     * Sends eight zero bytes, then blocks the calling thread for 300 ms; an interrupt cuts the
     * wait short and is swallowed, and true is returned either way.
     */
    public boolean PrinterWake() {
        byte[] src = new byte[8];
        this.setCommand(src);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        return true;
    }

    public boolean FeedToBlack() {
        return (this.setCommand(new byte[]{}));
    }


    public boolean PrinterReset() {
        return (this.setCommand(new byte[]{}));
    }

    /**
     * The flag byte d goes out unchanged as the third byte; PrintDemo sends 1 to turn bold on and
     * 0 to turn it off.
     */
    public boolean FontBold(byte d) {
        return (this.setCommand(new byte[]{0x1B, 0x45, d}));
    }

    public boolean FontDouble(byte d) {
        return (this.setCommand(new byte[]{0x1B, 0x47, d}));
    }

    /**
     * Values above 2 are refused with false and nothing is sent; because byte is signed, negative
     * values pass the check.
     */
    public boolean FontUnderLine(byte d) {
        if (d > 0x02) {
            return (false);
        } else {
            return (this.setCommand(new byte[]{0x1B, 0x2D, d}));
        }
    }

    /**
     * Returns false without writing if either factor exceeds 2; otherwise returns the result of
     * setCommand.
     */
    public boolean FontZoom(byte w, byte h) {
        if ((w > 0x02) || (h > 0x02)) {
            return (false);
        } else {
            return (this.setCommand(new byte[]{}));
        }
    }

    public boolean Code128() {
        return (this.setCommand(new byte[]{}));
    }


    /**
     * Passes d through unchecked, unlike the underline and alignment setters.
     */
    public boolean SetRotation(byte d) {
        return (this.setCommand(new byte[]{0x1B, 0x56, d}));
    }

    /**
     * Alignment byte as PrintDemo uses it: 0 left, 1 center, 2 right; anything above 2 returns
     * false unsent.
     */
    public boolean SetSnapMode(byte d) {
        if (d > 0x02) {
            return (false);
        } else {
            return (this.setCommand(new byte[]{0x1B, 0x61, d}));
        }
    }

    /**
     * Splits d into low and high bytes, but since d is a byte, d / 256 is always 0 and d % 256
     * equals d; for example, 40 sends 40, 0.
     */
    public boolean SetLeftMargin(byte d) {
        return (this.setCommand(new byte[]{0x1D, 0x4C, (byte) (d % 256), (byte) (d / 256)}));
    }

    /**
     * The cast keeps only the low 8 bits of d, so 300 is sent as 44.
     */
    public boolean SetLineSpace(int d) {
        return (this.setCommand(new byte[]{0x1B, 0x33, (byte) d}));
    }

    /**
     * Same low-byte truncation as SetLineSpace; PrintDemo feeds 30 after a title and 70 after the
     * document.
     */
    public boolean Feed(int d) {
        return (this.setCommand(new byte[]{0x1B, 0x4A, (byte) d}));
    }

    /**
     * Sends d as a little-endian pair: d = 300 gives 300 % 256 = 44, then 300 / 256 = 1; values
     * from 65536 up lose their upper bits in the casts.
     */
    public boolean SetAbsPos(int d) {
        return (this.setCommand(new byte[]{0x1B, 0x24, (byte) (d % 256), (byte) (d / 256)}));
    }


    /**
     * Case-sensitive form of RepStringX.
     */
    public static String RepString(String strFrom, String strNew, String strVal) {
        return RepStringX(strFrom, strNew, strVal, false);
    }

    /**
     * Replaces every occurrence of strNew in strFrom with strVal;
     * when bIgnoreCase is set, matching ignores case.
     */
    public static String RepStringX(String strFrom, String strNew, String strVal, boolean bIgnoreCase) {
        // Consumes strCur from the left. Each match moves the text before it, plus strVal, into
        // strExp, and the text after the match becomes the new strCur; the unmatched tail is
        // appended at the end. Example: "a-b-c", "-", "+" builds strExp "a+", then "a+b+", and
        // returns "a+b+c".
        String strExp = "";
        String strCur = "";
        String strTmp;
        String strFromEx = "";

        // Any null argument returns strFrom unchanged, so a null strFrom gives null.
        if ((strFrom == null) || (strNew == null) || (strVal == null)) {
            return strFrom;
        }
        strCur = strFrom;
        if (bIgnoreCase) {
            strFromEx = strNew.toLowerCase();
        }
        while (true) {
            if (!bIgnoreCase) {
                if (strCur.indexOf(strNew) == -1) {
                    break;
                }
                int npos = strCur.indexOf(strNew);
                strTmp = strCur.substring(0, npos);
                strCur = strCur.substring(npos + strNew.length());
                strExp = strExp + strTmp + strVal;
                continue;
            }
            // In ignore-case mode only the search runs on lowercased text; slices are cut from the
            // original strCur, so text outside matches keeps its case.
            if (strCur.toLowerCase().indexOf(strFromEx) == -1) {
                break;
            }
            int npos = strCur.toLowerCase().indexOf(strFromEx);
            strTmp = strCur.substring(0, npos);
            strCur = strCur.substring(npos + strFromEx.length());
            strExp = strExp + strTmp + strVal;
        }
        return strExp + strCur;
    }

    /**
     * 获取打印的xml文件后，根据xml中规范的打印标准来打印回执单。
     *
     * @param xmlData 打印的 xml 内容
     * @return 总是返回 true
     */
    public boolean PrintDemo(String xmlData) throws XmlPullParserException, IOException {
        /*** 实例化pull解析器 */
        XmlPullParser xmlPullParser = Xml.newPullParser();
        /*** 设置xml文件解析的输入 */
        xmlPullParser.setInput(new StringReader(xmlData));
        /*** 获取解析事件 */
        int eventType = xmlPullParser.getEventType();
        /***  一直循环解析  */
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Walks the parse events once; only START_TAG for info, title and text emits commands,
            // and every other tag and event is passed over.
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    /*** 文档的头，这里好像还没开始，只是刚刚开始 */
                    break;
                case XmlPullParser.START_TAG:
                    /*** 开始到标签，如果是info，则一般是预留 </info> */
                    if ("info".equals(xmlPullParser.getName())) {
                        /*** 表示居中  */
                        this.SetSnapMode((byte) 1);
                    } else if ("title".equals(xmlPullParser.getName())) {
                        //	<title alga="center" bold="true">停车费用回执联</title>
                        String bold = xmlPullParser.getAttributeValue("", "bold");
                        // Bold is sent when the attribute is "true" or absent; any other value
                        // sends no bold command, so an earlier setting stays.
                        if (bold != null && "true".equals(bold)) {
                            this.FontBold((byte) 1);
                        } else if (bold == null) {
                            this.FontBold((byte) 1);
                        }

                        // nextText reads the element's text and leaves the parser on its END_TAG,
                        // so the next() below moves past the element.
                        PrintStrLine(xmlPullParser.nextText());

                        // After a title, the zoom command, bold off and a feed of 30 are sent, so
                        // bold is reset before the following tags.
                        this.FontZoom((byte) 1, (byte) 1);
                        this.FontBold((byte) 0);
                        this.Feed(30);
                    } else if ("text".equals(xmlPullParser.getName())) {
                        //<text align="center">车牌号:&carNo&</text>
                        String align = xmlPullParser.getAttributeValue("", "align");
                        // An unknown align value sends no alignment command and keeps whatever the
                        // previous tag set; a missing align resets to 0.
                        if (align != null) {
                            if (align.equals("left")) {
                                this.SetSnapMode((byte) 0);
                            } else if (align.equals("center")) {
                                this.SetSnapMode((byte) 1);
                            } else if (align.equals("right")) {
                                this.SetSnapMode((byte) 2);
                            }
                        } else
                            this.SetSnapMode((byte) 0);

                        String bold = xmlPullParser.getAttributeValue("", "bold");
                        if ((bold != null) && bold.equals("true")) {
                            this.FontBold((byte) 1);
                        }
                        PrintStrLine(xmlPullParser.nextText());

                        // Bold is switched off after every text line, whether or not it was turned
                        // on.
                        this.FontBold((byte) 0);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;

                default:
                    break;
            }
            /*** 解析下一个事件  */
            eventType = xmlPullParser.next();
        }

        // A parse error thrown earlier skips this final feed and reaches execute, which reports it
        // through the callback.
        this.Feed(70);
        return true;
    }


}
