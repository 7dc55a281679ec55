// Stand-in for the camera scanner activity (zxing core has no Android activity): the picture comes
// from an image instead of the camera - the Uri in the intent's data or its "image" extra (a path or
// Uri), else one the user picks - and is decoded with zxing core. Answers the text in the "result"
// extra with RESULT_OK, or RESULT_CANCELED when there is no image or no code in it.
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri image = getIntent().getData();
        String extra = getIntent().getStringExtra("image");
        if (image == null && extra != null) {
            image = extra.contains("://") ? Uri.parse(extra) : Uri.fromFile(new File(extra));
        }
        if (image != null) {
            answer(image);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            answer(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void answer(Uri image) {
        String text = null;
        try {
            InputStream in = getContentResolver().openInputStream(image);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap != null) {
                text = decode(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The text of the code in the picture; null when none is found. */
    private static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
