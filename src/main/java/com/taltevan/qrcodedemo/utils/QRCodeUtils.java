/*
 * Renders a string as a QR bitmap and stamps a logo in its centre. createImage encodes with the
 * highest error-correction level and UTF-8, paints set modules dark grey and the rest white into
 * an ARGB pixel array, then passes the bitmap to setQRCodeLogo, which draws the logo over the
 * middle fifth. Null or empty text, or an encoding error, gives null.
 */
package com.taltevan.qrcodedemo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeUtils {
    private static final String TAG = "QRCodeUtils";

    /**
     * @param str 二维码内容
     * @param width 二维码宽度
     * @param height 二维码高度
     * @param logo 二维码Logo
     * @return 二维码图片
     */
    public static Bitmap createImage(String str, int width, int height, Bitmap logo) {
        Bitmap mbp = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            if (str == null || "".equals(str) || str.length() < 1) {
                return null;
            }
            BitMatrix m = writer.encode(str, BarcodeFormat.QR_CODE, width, height);

            // 使用二维码纠错机制，减小Logo对二维码的影响
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 设置纠错等级
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");// 默认使用utf-8编码
            m = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height, hst);

            // Row-major layout puts pixel (x, y) at y * width + x, e.g. (3, 2) in a 100-wide image
            // is index 203, matching setPixels' stride of width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (m.get(x, y)) {
                        pixels[y * width + x] = 0xff404040;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            mbp = setQRCodeLogo(bitmap, logo);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mbp;
    }

    // 给二维码添加logo
    private static Bitmap setQRCodeLogo(Bitmap mbp, Bitmap logo) {
        // For example, a 500×500 code gives a 100×100 logo box starting at (200, 200).
        int logoWidth = mbp.getWidth()/5;
        int logoHeight = mbp.getHeight()/5;
        // logo大小为二维码整体大小的1/5
        logo = BitmapHelper.resizeImage(logo, logoWidth, logoHeight);

        int logoStartX,logoStartY;
        logoStartX = (mbp.getWidth()-logoWidth)/2;
        logoStartY = (mbp.getHeight()-logoHeight)/2;
        Rect rect = new Rect(logoStartX, logoStartY, logoWidth+logoStartX, logoHeight+logoStartY);

        Canvas canvas = new Canvas(mbp);
        // Draws the logo's top-left logoWidth×logoHeight region into the centred box on the QR
        // bitmap itself, so the returned object is the same bitmap passed in.
        canvas.drawBitmap(logo, new Rect(0, 0, logoWidth, logoHeight), rect, null);

        return mbp;
    }
}
