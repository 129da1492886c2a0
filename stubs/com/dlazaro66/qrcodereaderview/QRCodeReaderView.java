/*
 * Stand-in for the QR code reader view (the library is not served here). The camera is a device,
 * so the host plays it: showToCamera(text) puts a code in front of the camera, and every reader
 * whose camera is running and that is on screen (it needs a preview surface) reports it once, on
 * the main thread, to its listener.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QRCodeReaderView extends View {
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private static final Set<QRCodeReaderView> running = new CopyOnWriteArraySet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnQRCodeReadListener listener;
    private boolean backCamera;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    /** The host's side: a code that the camera now sees. */
    public static void showToCamera(final String text) {
        for (final QRCodeReaderView reader : running) {
            reader.handler.post(() -> {
                if (running.contains(reader) && reader.isAttachedToWindow() && reader.listener != null) {
                    reader.listener.onQRCodeRead(text, new PointF[0]);
                }
            });
        }
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setBackCamera() {
        backCamera = true;
    }

    public void startCamera() {
        running.add(this);
    }

    public void stopCamera() {
        running.remove(this);
    }
}
