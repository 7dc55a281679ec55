/*
 * mSocket is the one current connection, and every step checks it by identity. connect swaps in a
 * new socket under the lock, and a background thread connects it, publishes the output stream
 * through connected, and then reads until the link drops. A thread whose socket has since been
 * closed or replaced finds mSocket changed, so it neither publishes nor reports; stopping
 * therefore gives no "lost" toast. All state lives behind this object's lock, and messages reach
 * the Handler's thread in the order they are sent.
 */
package bingo.touch.plugins.zhbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps one serial-port (RFCOMM) connection to a Bluetooth device, such as a receipt printer.
 * connect() opens it on a thread of its own; write() sends bytes to it; stop() closes it.
 * Every state change goes to the handler as Bluetooth.MESSAGE_STATE_CHANGE (arg1: the state),
 * the connected device's name as MESSAGE_DEVICE_NAME, failures as MESSAGE_TOAST.
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    /**
     * The service-record UUID the RFCOMM socket is created with.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;       // not connected
    public static final int STATE_CONNECTING = 2; // opening a connection
    public static final int STATE_CONNECTED = 3;  // connected to a device

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    /**
     * Set only while connecting or connected. The background thread and write compare it by
     * identity to tell whether they are still current.
     */
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;
    private int mState = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // arg1 carries the new state and arg2 is always -1; the listener reads the state from
        // arg1.
        mHandler.obtainMessage(Bluetooth.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /** Drops any connection and opens a new one to the device. */
    public synchronized void connect(final BluetoothDevice device) {
        // Closes the previous socket first; its reader thread then fails, but finds mSocket
        // changed and stays silent.
        close();
        final BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            // close has already set mSocket to null, so this reports the failure and leaves the
            // state at STATE_NONE.
            fail("Unable to connect device");
            return;
        }
        mSocket = socket;
        setState(STATE_CONNECTING);
        new Thread("BluetoothChatService") {
            public void run() {
                InputStream in;
                try {
                    // A running discovery slows the connection down.
                    mAdapter.cancelDiscovery();
                    // connect() blocks on this thread, not on the caller's, and runs outside the
                    // lock, so stop or a new connect can proceed meanwhile.
                    socket.connect();
                    in = socket.getInputStream();
                    // The stream is taken before the ownership check, but it is used only if
                    // connected confirms this socket is still the current one.
                    if (!connected(socket, device)) {
                        return;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "connect failed", e);
                    failed(socket, "Unable to connect device");
                    return;
                }
                // Nothing the device sends is used; reading only tells when the link goes down.
                try {
                    byte[] buffer = new byte[256];
                    // read blocks until data arrives; it returns -1 at end of stream or throws
                    // when the socket is closed, and either ends the loop.
                    while (in.read(buffer) >= 0) {
                    }
                } catch (IOException e) {
                    Log.e(TAG, "disconnected", e);
                }
                // This is reached on both a clean end and an error. failed ignores it when stop or
                // a new connect already replaced this socket.
                failed(socket, "Device connection was lost");
            }
        }.start();
    }

    private synchronized boolean connected(BluetoothSocket socket, BluetoothDevice device)
            throws IOException {
        // This runs under the lock, so mOutStream is published only for the socket still current,
        // and write never sees a stream from a replaced socket.
        if (mSocket != socket) {
            return false; // stopped or replaced meanwhile
        }
        mOutStream = socket.getOutputStream();
        Message msg = mHandler.obtainMessage(Bluetooth.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Bluetooth.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // The device name is sent before the state change, so the handler gets the name first.
        setState(STATE_CONNECTED);
        return true;
    }

    private synchronized void failed(BluetoothSocket socket, String message) {
        // Only the current socket's failure is reported; a stale thread's failure is dropped.
        if (mSocket == socket) {
            close();
            fail(message);
        }
    }

    private void fail(String message) {
        // A toast message always comes before the STATE_NONE change, so the handler sees the
        // reason first.
        Message msg = mHandler.obtainMessage(Bluetooth.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Bluetooth.TOAST, message);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_NONE);
    }

    /** Sends the bytes to the connected device; does nothing when not connected. */
    public void write(byte[] out) {
        OutputStream stream;
        BluetoothSocket socket;
        // The state and stream are copied under the lock, and the write runs outside it so a slow
        // write does not block connect or stop.
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            stream = mOutStream;
            socket = mSocket;
        }
        try {
            stream.write(out);
            stream.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            // The socket captured at the start of the write is passed, so a failure on a socket
            // already replaced is ignored.
            failed(socket, "Device connection was lost");
        }
    }

    public synchronized void stop() {
        close();
        // STATE_NONE is always sent, even when nothing was connected.
        setState(STATE_NONE);
    }

    /**
     * Callers hold the lock. Closing the socket also unblocks the reader thread's read.
     */
    private void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        mSocket = null;
        mOutStream = null;
    }
}
