/*
 * Wraps one Dialog built from a custom layout with a title, a content area, a close button and an
 * optional OK button, and reports button presses to a CustomDialogListener. Both constructors
 * build the dialog at once. The show variants fill in title and content, show or hide the OK
 * button, and store or keep the listener. They then call the private show, which displays the
 * dialog only while its Activity is not finishing and stretches it to full width. The close button
 * routes to dismiss, the OK button to onPositiveButtonClicked, and displayProgressBar toggles a
 * spinner in the same layout.
 */
package com.fendenex.ungallery.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendenex.ungallery.R;

public class CustomDialogManager implements View.OnClickListener {
    public interface CustomDialogListener {
        public void onPositiveButtonClicked();
        public void onCloseButtonClicked();
    }

    // used to manage the dialog
    Dialog dialog;

    // used to store the views that dialog references
    private ViewHolder holder;
    private Context mContext;
    CustomDialogListener listener;
    /**
     * True when the dismiss listener itself notifies onCloseButtonClicked, so dismiss does not
     * notify it a second time.
     */
    private boolean notifiesOnDismiss;

    /*
     * the back key dismisses the dialog; all key events are consumed.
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

    /**
     * The given dismiss listener replaces the default one, which forwards to onCloseButtonClicked.
     */
    public CustomDialogManager(Context context, DialogInterface.OnDismissListener dismissListener) {
        mContext = context;
        createDialog(context, dismissListener);
    }
    
    public CustomDialogManager(Context context) {
        mContext = context;
        // Reads the listener field when the dismiss happens, so the listener stored by the latest
        // show call is the one notified.
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onCloseButtonClicked();
            }
        };
        createDialog(context, dismissListener);
        notifiesOnDismiss = true;
    }

    /**
     * requestWindowFeature runs before setContentView, as the platform requires; the views are
     * then looked up from the dialog's own content.
     */
    private void createDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        dialog = new Dialog(mContext);
        dialog.setOnKeyListener(onKeyListener);

        // remove the white rectangular
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // get the custom_dialog_layout.xml values
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.setOnDismissListener(dismissListener);
        ViewGroup rootView = dialog.findViewById(R.id.ll_custom_dialog_root);
        // Applies the app font to every view inside the inflated layout.
        FontsOverride.setViewGroupTypeface(rootView, mContext);
        holder = new ViewHolder();
        // initialize views
        holder.title = dialog.findViewById(R.id.tv_custom_dialog_title);
        holder.llContent = dialog.findViewById(R.id.llFragmentContainer);
        holder.close = dialog.findViewById(R.id.btn_custom_dialog_close);
        holder.close.setOnClickListener(this);
        holder.ok = dialog.findViewById(R.id.btn_custom_dialog_ok);
        holder.ok.setOnClickListener(this);
        holder.llWrapContent = dialog.findViewById(R.id.ll_normal_dialog);
        holder.progressBar = dialog.findViewById(R.id.progress_bar_custom_dialog);
    }

    public void setTitle(String title) {
        holder.title.setText(title);
    }

    public void setMessage(String message) {
        // Clears earlier content first, so repeated calls replace the message instead of stacking
        // it.
        holder.llContent.removeAllViews();
        TextView tv = new TextView(mContext);
        // getDimension already returns pixels, so the size is applied in PX units to avoid scaling
        // it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(
                R.dimen.normal_text));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(message);
        holder.llContent.addView(tv);
        // Re-applied because the new TextView was created after the constructor set the fonts.
        FontsOverride.setViewGroupTypeface(holder.llContent, mContext);
    }


    /**
     * The custom icon stays until dismiss restores ic_close_bl.
     */
    public void changeICon(int iconResource) {

        holder.close.setBackgroundResource(iconResource);
    }

    /**
     * show the dialog with the title and message, without the ok button
     * 
     * @param title
     * @param message
     * @param listener
     */
    public void show(String title, String message, CustomDialogListener listener) {

        this.listener = listener;
        show(title, message);

    }

    /**
     * Keeps whatever listener an earlier call stored.
     */
    public void show(String title, String message) {
        // hide the ok button
        holder.ok.setVisibility(View.GONE);
        holder.title.setText(title);
        setMessage(message);
        show();
    }

    /**
     * show the dialog with the title, message and an ok button
     * 
     * @param title
     * @param message
     * @param bottomButtonLabel
     * @param listener
     */

    public void showWithOkButton(String title, String message, String bottomButtonLabel, CustomDialogListener listener) {
        this.listener = listener;
        holder.ok.setText(bottomButtonLabel);
        showWithOkButton(title,message);
    }
    /**
     * Keeps the listener and button label set by earlier calls.
     */
    public void showWithOkButton(String title, String message) {
        // show the ok button
        holder.ok.setVisibility(View.VISIBLE);
        holder.title.setText(title);
        setMessage(message);
        show();
    }

    /**
     * show the dialog with the title, referenceView and an ok button
     * 
     * @param title
     * @param referenceView
     * @param bottomButtonLabel
     * @param listener
     */
    public void showWithView(String title, View referenceView, String bottomButtonLabel, CustomDialogListener listener) {
        this.listener = listener;
        // show the ok button
        holder.ok.setVisibility(View.VISIBLE);
        holder.ok.setText(bottomButtonLabel);
        holder.title.setText(title);
        // Appends without clearing, so content from an earlier setMessage or showWithView stays
        // beside it.
        addToContent(referenceView);
        show();
    }

    public void showWithView(String title, View referenceView) {
        // Clears the listener, so neither the close button nor dismiss notifies anyone.
        this.listener = null;
        // hide the ok button
        holder.ok.setVisibility(View.GONE);
        holder.title.setText(title);
        addToContent(referenceView);
        show();
    }

    /**
     * A view shown before is first taken from where it stands, since a view has one parent.
     */
    private void addToContent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        holder.llContent.addView(view);
    }

    private void show() {
        // mContext must be an Activity for this cast; nothing is shown while that Activity is
        // finishing.
        if (!((Activity) mContext).isFinishing()) {
            dialog.show();
            resizeView();
        }
    }

    /**
     * Copies the current window attributes and overrides only the size: full width, with height
     * wrapped to the content. show() calls this right after dialog.show().
     */
    public void resizeView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * cancel() also triggers the dismiss listener set at construction; the close icon is reset
     * afterwards, undoing changeICon. The listener is told here only when that dismiss listener
     * does not tell it.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
            holder.close.setBackgroundResource(R.drawable.ic_close_bl);
        }
        if (listener != null && !notifiesOnDismiss)
            listener.onCloseButtonClicked();

    }

    public void addContentView(View v, ViewGroup.LayoutParams params) {
        dialog.addContentView(v, params);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by resource id, because this single object listens to both of them.
        switch (v.getId()) {
            case R.id.btn_custom_dialog_close:
                dismiss();
                break;
            case R.id.btn_custom_dialog_ok:
                if (listener != null)
                    listener.onPositiveButtonClicked();
                break;
            default:
                break;
        }
    }

    private class ViewHolder {
        Button close, ok;
        TextView title;
        LinearLayout llContent, llWrapContent;
        ProgressBar progressBar;
    }

    /**
     * Silently does nothing if the layout has no progress bar; the content area is redrawn after
     * the visibility change.
     */
    public void displayProgressBar(boolean display) {
        if (holder == null) return;
        if (holder.progressBar == null) return;
        if (display) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.llContent.invalidate();
        }
        else {
            holder.progressBar.setVisibility(View.GONE);
            holder.llContent.invalidate();
        }
    }
}
