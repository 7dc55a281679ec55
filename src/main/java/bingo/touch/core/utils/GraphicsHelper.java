/*
 * Two independent static helpers: one picks the decode sample size for a bitmap whose bounds have
 * already been read, the other writes a bitmap to a path. The path's extension chooses PNG or
 * JPEG.
 */
package bingo.touch.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具: 计算采样比例, 保存位图.
 */
public class GraphicsHelper {

    /**
     * 计算读取比例: 最大的2的幂, 使采样后的宽高仍不小于要求的宽高.
     * @param options 已读取尺寸(inJustDecodeBounds)的选项
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles the size while half of each current dimension still meets the request. Example:
        // 4000x3000 with a request of 1000x700 tries 2 (2000x1500, which fits), then 4 (1000x750,
        // which fits), then 8 (500 < 1000, which stops), and returns 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 保存位图到文件: .png 存为PNG, 其他存为JPEG.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File f = new File(path);
        // A bare file name has no parent, so no folders are created for it.
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        // The check ignores case, so ".PNG" is saved as PNG too; any other extension, or none,
        // gives JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(f);
        try {
            // Quality 90 affects only JPEG, since PNG is lossless. A false return from compress
            // becomes an IOException.
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("Can not save the image to " + path);
            }
        } finally {
            // The stream is closed even when compress fails or throws.
            out.close();
        }
    }
}
