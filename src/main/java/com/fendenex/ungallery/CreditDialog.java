/*
 * Shows a borderless, transparent, undimmed dialog that renders an HTML string in a WebView with a
 * close button. The constructor builds the window and caches the views once, so show(String) can
 * be called repeatedly on the same instance. Showing goes through the private show(), which skips
 * the dialog when the owning Activity is finishing and widens the window after it appears. The
 * close button, the back key and dismiss() all end by cancelling the same Dialog.
 */
package com.fendenex.ungallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public class CreditDialog implements View.OnClickListener {
    private Context mContext;
    Dialog dialog;

    private ViewHolder holder;
    /**
     * Returns true for every key, so the dialog consumes all key events; only the back key also
     * dismisses it.
     */
    DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_close) {
            dismiss();
        }
    }

    private class ViewHolder {
        Button btnClose;
        WebView webView;
    }

    /**
     * The context must be an Activity, because the private show() casts it to check isFinishing().
     */
    public CreditDialog(Context context) {
        mContext = context;
        dialog = new Dialog(mContext);
        dialog.setOnKeyListener(onKeyListener);
        // The no-title feature is requested before setContentView, as Android requires window
        // features to be set before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.view_credit);

        holder = new ViewHolder();
        holder.btnClose = dialog.findViewById(R.id.btn_close);
        holder.btnClose.setOnClickListener(this);
        holder.webView = dialog.findViewById(R.id.web_content);
        holder.webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void show(String htmlString) {
        holder.webView.setVisibility(View.VISIBLE);
        holder.webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        show();
    }

    private void show() {
        if( ! ((Activity) mContext).isFinishing()) {
            dialog.show();
            resizeView();
        }
    }

    /**
     * Runs after dialog.show(), so the full-width, wrap-height attributes are applied to the
     * window that is already shown.
     */
    public void resizeView() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(layoutParams);
    }

    /**
     * Uses cancel rather than dismiss, so any cancel listener on the Dialog is notified as well.
     */
    public void dismiss() {
        if (dialog != null)
            dialog.cancel();
    }
}
