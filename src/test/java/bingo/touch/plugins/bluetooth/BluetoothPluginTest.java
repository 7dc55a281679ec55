/*
 * Exercises BluetoothPlugin under Robolectric: init and the enable request, discovering scales
 * into a pick list, connecting over an RFCOMM socket, and handing each line read from the socket
 * to a page callback. Progress is read from the activity runtime variable
 * bingo.touch.template_bluetoothIsConnected. It holds H while connecting, S once connected and F
 * when the connection ends or cannot be made. awaitState polls it because connecting and reading
 * happen off the main thread. The socket created in setUp is the one the checks below see
 * connected and fed, and the scripts the plugin runs are captured by ScriptRecordingWebView.
 */
package bingo.touch.plugins.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScriptRecordingWebView.class, BluetoothPluginTest.RfcommDevice.class})
public class BluetoothPluginTest {
    private static final String SCALE = "00:19:5D:00:00:01";

    /** Robolectric's device, also answering the hidden createRfcommSocket(channel) the plugin calls. */
    @Implements(BluetoothDevice.class)
    public static class RfcommDevice extends ShadowBluetoothDevice {
        /**
         * Delegates to the public record-based method so the hidden channel call gets a socket the
         * shadow can block, feed and close; the channel number is ignored.
         */
        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
            return createRfcommSocketToServiceRecord(null);
        }
    }

    private Page page;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        // Bluetooth is on unless a test turns it off, so init answers ok by default.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        socket = ShadowBluetoothDevice.newInstance(SCALE).createRfcommSocketToServiceRecord(null);
        page = Page.launch();
    }

    private String state() {
        return (String) page.activity.getRuntimeVariable("bingo.touch.template_bluetoothIsConnected", null);
    }

    private void awaitState(String expected) throws InterruptedException {
        // Polls every 10 ms up to 500 times, about five seconds, then asserts, so a timeout fails
        // showing the last state seen.
        for (int i = 0; i < 500 && !expected.equals(state()); i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, state());
    }

    // Broadcasts a discovery result, then idles the main looper so the plugin's receiver has
    // handled it before the test goes on.
    private void found(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        page.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Page.idle();
    }

    @Test
    public void initAnswersOkAsksToEnableOrFails() throws Exception {
        assertEquals("ok", page.success(page.exec("BluetoothPlugin", "init")));
        // A successful init registers a receiver for adapter state changes.
        assertTrue(shadowOf(page.activity.getApplication())
                .hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, init gives no answer yet and starts the enable request instead.
        String call = page.exec("BluetoothPlugin", "init");
        assertNull(page.answer(call));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(page.activity).getNextStartedActivity().getAction());

        // An unsupported adapter is an error even though it is also still switched off here.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("The device doesn't support bluetooth",
                page.error(page.exec("BluetoothPlugin", "init")));
    }

    @Test
    public void searchListsScalesOnceAndReadsTheChosenOne() throws Exception {
        page.exec("BluetoothPlugin", "init");
        page.exec("BluetoothPlugin", "search", "onWeight");
        found("ZBK01", SCALE);
        found("Headset", "00:11:22:33:44:55");
        found(null, "00:19:5D:00:00:03"); // name not known yet
        found("ZBK01", SCALE);
        found("00:19-B", "00:19:5D:00:00:02");
        // The repeated ZBK01 is listed once, the headset and the device with no name yet are left
        // out, and each item reads name, newline, address.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("ZBK01\n" + SCALE, items.getItem(0));
        assertEquals("00:19-B\n00:19:5D:00:00:02", items.getItem(1));

        // Holding the connect open lets the test see state H and the stored address before the
        // connection completes.
        shadowOf(socket).blockConnect();
        shadowOf(dialog).clickOnItem(0);
        // Choosing an item stores its address under bluetooth_key in the template preferences.
        assertEquals(SCALE, page.activity.getSharedPreferences("bingo.touch.template",
                Context.MODE_PRIVATE).getString("bluetooth_key", null));
        awaitState("H");
        shadowOf(socket).unblockConnect();
        awaitState("S");
        OutputStream scale = shadowOf(socket).getInputStreamFeeder();
        // Each line handed on has its line ending removed, sets window.bluetoothValue and then
        // calls the callback named in search, with the inner quotes escaped for the script string.
        scale.write("12.5 kg\r\n\r\n\"13\"\n".getBytes("UTF-8"));
        scale.close();
        // Closing the feeder ends the stream, which ends the connection and sets F.
        awaitState("F");
        // Idling runs the scripts queued on the main looper before they are checked.
        Page.idle();
        assertTrue(ScriptRecordingWebView.SCRIPTS.contains(
                "window.bluetoothValue=\"12.5 kg\";onWeight(\"12.5 kg\");"));
        assertTrue(ScriptRecordingWebView.SCRIPTS.contains(
                "window.bluetoothValue=\"\\\"13\\\"\";onWeight(\"\\\"13\\\"\");"));
    }

    @Test
    public void connectOpensTheStoredAddressOrStaysDisconnected() throws Exception {
        // connect takes the address directly, skipping discovery, and success shows a toast with
        // the address.
        page.exec("BluetoothPlugin", "connect", SCALE);
        assertEquals("连接成功：" + SCALE, ShadowToast.getTextOfLatestToast());
        awaitState("S");
        assertTrue(socket.isConnected());
        shadowOf(socket).getInputStreamFeeder().close();
        awaitState("F");

        // No socket when the device refuses access.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE))
                .setShouldThrowSecurityExceptions(true);
        page.exec("BluetoothPlugin", "connect", SCALE);
        // With access refused there is no state change to wait for, so the test drains the
        // activity's thread pool and then checks that the state is still F.
        page.activity.getThreadPool().shutdown();
        assertTrue(page.activity.getThreadPool().awaitTermination(5, TimeUnit.SECONDS));
        assertEquals("F", state());
    }
}
