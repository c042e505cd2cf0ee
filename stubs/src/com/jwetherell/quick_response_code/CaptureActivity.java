/*
 * Stand-in for the barcode scanner activity of the quick_response_code library
 * (com.jwetherell.quick_response_code.CaptureActivity), which can't be had here, and for the
 * camera, a device this host has not. Its frame is the image file named by the system property
 * capture.frame. It decodes every code in that frame with zxing (only the product formats for
 * SCAN_MODE PRODUCT_MODE) and answers RESULT_OK with SCAN_RESULT, a String array of the codes'
 * texts, or RESULT_CANCELED when there is no frame, it can't be read, or it holds no code.
 */
package com.jwetherell.quick_response_code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

    private static final String TAG = "CaptureActivity";

    private static final String FRAME_PROPERTY = "capture.frame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean productMode = "PRODUCT_MODE".equals(getIntent().getStringExtra("SCAN_MODE"));
        String[] codes = scan(System.getProperty(FRAME_PROPERTY), productMode);

        if (codes == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", codes));
        }
        finish();
    }

    /**
     * The texts of the codes in the frame file, or null when there is no frame, it can't be
     * read, or no code is found.
     */
    private static String[] scan(String framePath, boolean productMode) {
        if (framePath == null || framePath.isEmpty()) {
            Log.w(TAG, "no frame: " + FRAME_PROPERTY + " is not set");
            return null;
        }

        BufferedImage frame;
        try {
            frame = ImageIO.read(new File(framePath));
        } catch (IOException e) {
            Log.w(TAG, "frame " + framePath + " can't be read: " + e.getMessage());
            return null;
        }
        if (frame == null) {
            Log.w(TAG, "frame " + framePath + " is no image this host reads");
            return null;
        }

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (productMode) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13));
        }

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(frame)));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            Log.d(TAG, "no code in frame " + framePath);
            return null;
        }

        String[] codes = new String[results.length];
        for (int i = 0; i < results.length; i++) {
            codes[i] = results[i].getText();
        }
        return codes;
    }
}
