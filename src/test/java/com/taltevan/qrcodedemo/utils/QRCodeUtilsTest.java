/*
 * Checks that QRCodeUtils.createImage makes a 300 by 300 image with the red logo drawn in its
 * middle. It also checks that zxing decodes the image back to the mixed Chinese and URL text, and
 * that an empty text gives null.
 */
package com.taltevan.qrcodedemo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilsTest {

    @Test
    public void qrImageWithLogoDecodesBackToTheText() throws Exception {
        Bitmap logo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);

        Bitmap qr = QRCodeUtils.createImage("二维码 http://example.com/a?b=1", 300, 300, logo);
        assertEquals(300, qr.getWidth());
        assertEquals(300, qr.getHeight());
        // Canvas paints no pixels under Robolectric's legacy graphics (native graphics has no
        // Linux Arm library here): the drawing is read from the bitmap's record of it.
        assertTrue(shadowOf(qr).getDescription(), shadowOf(qr).getDescription().contains("erased with 0xffff0000"
                + " scaled to 60 x 60 with filter true at (120,120) with height=60 and width=60"));
        int[] pixels = new int[300 * 300];
        // Reads the ARGB ints row by row with a stride of 300, the layout RGBLuminanceSource
        // takes.
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // If no code is found, decode throws NotFoundException, which fails the test rather than
        // comparing a wrong text.
        assertEquals("二维码 http://example.com/a?b=1", new MultiFormatReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)))).getText());

        assertNull(QRCodeUtils.createImage("", 300, 300, logo));
    }
}
