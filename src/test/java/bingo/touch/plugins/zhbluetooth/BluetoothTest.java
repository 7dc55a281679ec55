/*
 * Tests the receipt printer flow of the Bluetooth plugin. init starts DeviceListActivity for a
 * result, listing bonded devices. The chosen address comes back to the page's activity, which
 * connects to that device, and a toast with the device name shows the connection is made. print
 * turns a small receipt XML into GBK text and control bytes and writes them to the socket; with no
 * connection it answers an error and opens the device list instead. setUp bonds one printer and
 * creates the socket whose sink and feeder the tests read and close.
 */
package bingo.touch.plugins.zhbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

import zjj.zhzj.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class BluetoothTest {
    private static final String PRINTER = "00:19:5D:00:00:07";

    private BluetoothDevice printer;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        shadowOf(printer).setName("ZBK-P1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        socket = printer.createRfcommSocketToServiceRecord(null);
    }

    /**
     * Takes the latest activity started for a result and checks its component class, or its action
     * when it has no component.
     */
    private static Intent nextStarted(Page page, String expectedClassOrAction) {
        Intent intent = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(expectedClassOrAction, intent.getComponent() != null
                ? intent.getComponent().getClassName() : intent.getAction());
        return intent;
    }

    /**
     * Polls for about five seconds, idling the main looper each time so toasts queued by
     * background work get shown.
     */
    private static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            Page.idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** init, the list answering with the printer's address, and the connection made. */
    private static void connect(Page page) throws InterruptedException {
        page.exec("Bluetooth", "init");
        // The test answers for the list screen itself instead of running DeviceListActivity.
        Intent list = nextStarted(page, DeviceListActivity.class.getName());
        shadowOf(page.activity).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PRINTER));
        awaitToast("ZBK-P1");
    }

    @Test
    public void initOpensTheDeviceListAndConnectsTheChosenPrinter() throws Exception {
        Page page = Page.launch();
        page.exec("Bluetooth", "init");
        Intent list = nextStarted(page, DeviceListActivity.class.getName());

        // Runs the real list screen on the intent the plugin sent; the bonded printer shows as
        // name, newline, address.
        DeviceListActivity chooser = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        ListView paired = chooser.findViewById(R.id.paired_devices);
        assertEquals("ZBK-P1\n" + PRINTER, paired.getItemAtPosition(0));
        // Clicking finishes the list with the address as its result, which the test then delivers
        // back to the page's activity.
        paired.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        shadowOf(page.activity).receiveResult(list, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        // Receiving the result first shows the bare address as a toast, then the device name once
        // connected.
        assertEquals(PRINTER, ShadowToast.getTextOfLatestToast());
        awaitToast("ZBK-P1");
        assertTrue(socket.isConnected());
    }

    @Test
    public void initAsksToEnableBluetoothFirst() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Page page = Page.launch();
        page.exec("Bluetooth", "init");
        Intent list = nextStarted(page, DeviceListActivity.class.getName()); // latest first
        // The enable request was started before the list, without waiting for its result.
        Intent enable = nextStarted(page, BluetoothAdapter.ACTION_REQUEST_ENABLE);

        // The adapter is switched on before the enable result arrives, so the list result that
        // follows can connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(page.activity).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(page.activity).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PRINTER));
        awaitToast("ZBK-P1");
    }

    @Test
    public void printWritesTheReceiptOrOpensTheDeviceList() throws Exception {
        String receipt = "<receipt><info/><title bold=\"true\">停车费用回执联</title>"
                + "<text align=\"right\" bold=\"true\">车牌号:A1</text><text>OK</text></receipt>";
        Page page = Page.launch();
        assertEquals("未连接打印机", page.error(page.exec("Bluetooth", "print", receipt)));
        // Taking this list intent off the queue lets nextStarted in connect() see the one its own
        // init starts.
        nextStarted(page, DeviceListActivity.class.getName());

        connect(page);
        String call = page.exec("Bluetooth", "print", receipt);
        // Entry 1 of the answer is true for a completed print.
        assertTrue(page.answer(call).getBoolean(1));
        // Each text line is encoded in GBK and ends in CR LF, wrapped in the byte sequences its
        // attributes produce; the empty info element adds nothing.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[] {0x1B, 0x61, 1, 0x1B, 0x45, 1});
        expected.write("停车费用回执联\r\n".getBytes("GBK"));
        expected.write(new byte[] {0x1B, 0x45, 0, 0x1B, 0x4A, 30, 0x1B, 0x61, 2, 0x1B, 0x45, 1});
        expected.write("车牌号:A1\r\n".getBytes("GBK"));
        expected.write(new byte[] {0x1B, 0x45, 0, 0x1B, 0x61, 0});
        expected.write("OK\r\n".getBytes("GBK"));
        expected.write(new byte[] {0x1B, 0x45, 0, 0x1B, 0x4A, 70});
        // Everything written so far is waiting in the sink, so one read takes the whole receipt.
        InputStream printed = shadowOf(socket).getOutputStreamSink();
        byte[] got = new byte[printed.available()];
        printed.read(got);
        assertArrayEquals(expected.toByteArray(), got);

        // The printer going away drops the connection: printing opens the list again.
        shadowOf(socket).getInputStreamFeeder().close();
        // Closing the input side is seen by the plugin as the connection being lost.
        awaitToast("Device connection was lost");
        page.exec("Bluetooth", "print", receipt);
        nextStarted(page, DeviceListActivity.class.getName());
    }
}
