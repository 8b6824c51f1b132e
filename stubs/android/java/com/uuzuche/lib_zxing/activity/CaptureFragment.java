// Stand-in for lib_zxing's CaptureFragment: each preview start decodes the next image file listed in the system property idosuser.camera.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * No camera runs here. Files are split on File.pathSeparator and used up one per onResume or
 * handler message; an unreadable image or one without a QR code gives onAnalyzeFailed, and past
 * the list or at an empty entry nothing is reported.
 */
public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private boolean previewing;
    private int next;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scan();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        previewing = true;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        previewing = false;
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public Handler getHandler() {
        return handler;
    }

    private void scan() {
        String[] files = System.getProperty("idosuser.camera", "").split(File.pathSeparator);
        if (!previewing || analyzeCallback == null || next >= files.length || files[next].isEmpty()) {
            return;
        }
        Bitmap bitmap = null;
        String text = null;
        try (InputStream in = new FileInputStream(files[next++])) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                        Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            }
        } catch (IOException | ReaderException ignored) {
        }
        if (text == null) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(bitmap, text);
        }
    }
}
