/*
 * Scales a bitmap to an exact width and height with filtering, ignoring its aspect ratio.
 */
package com.taltevan.qrcodedemo.utils;

import android.graphics.Bitmap;

public class BitmapHelper {

    /**
     * 缩放图片到给定的宽高
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
