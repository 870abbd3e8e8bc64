/*
 * Wraps an inflated frame layout in a title-less ShowDialog and keeps handles to its content slot
 * and two buttons. Callers call reset, init or prepareCustomView, then set the content, texts and
 * listeners, then call show. One instance can be filled again after reset.
 */
package ks.cm.antivirus.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alterel.security_qrcode.R;

import ks.cm.antivirus.main.ShowDialog;

/**
 * A dialog built from a frame layout holding a content slot (dialog_content) and two buttons
 * (dialog_btn_positive, dialog_btn_negative). The buttons do not dismiss by themselves: their
 * listeners do.
 */
public class AlertDialogView {

    /**
     * Every show, dismiss and listener call goes to this dialog. It is built once in the
     * constructor around the inflated root.
     */
    private final ShowDialog dialog;
    /**
     * It holds at most one child, because setCustomView empties it first.
     */
    private final ViewGroup contentSlot;
    private final TextView positiveButton;
    private final TextView negativeButton;

    private AlertDialogView(Context context, int frameLayoutRes) {
        // Inflating with a null parent means the frame root's own layout_ attributes are not
        // applied.
        View root = LayoutInflater.from(context).inflate(frameLayoutRes, null);
        // The frame layout must contain these three ids. If one is missing, its field is null and
        // the first call that uses it fails.
        contentSlot = (ViewGroup) root.findViewById(R.id.dialog_content);
        positiveButton = (TextView) root.findViewById(R.id.dialog_btn_positive);
        negativeButton = (TextView) root.findViewById(R.id.dialog_btn_negative);
        dialog = new ShowDialog(context, android.R.style.Theme_Dialog, root);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Each call inflates a new frame and builds a new dialog.
     */
    public static AlertDialogView create(Context context, int frameLayoutRes) {
        return new AlertDialogView(context, frameLayoutRes);
    }

    /** Empties the content slot and shows both buttons again, before new content is set. */
    public void reset() {
        contentSlot.removeAllViews();
        setButtonVisibility(true, true);
    }

    /**
     * Does the same as reset.
     */
    public void init() {
        reset();
    }

    /**
     * Does the same as reset.
     */
    public void prepareCustomView() {
        reset();
    }

    public void setCustomView(View view) {
        // Clears the slot first, so a second call replaces the content and does not stack views.
        contentSlot.removeAllViews();
        contentSlot.addView(view);
    }

    public void setContentView(View view) {
        setCustomView(view);
    }

    public void setPositiveButtonText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setPositiveButtonText(int resId) {
        positiveButton.setText(resId);
    }

    /**
     * Sets only the positive button, like setPositiveButtonText with a resource id.
     */
    public void setButtonText(int resId) {
        setPositiveButtonText(resId);
    }

    public void setNegativeButtonText(CharSequence text) {
        negativeButton.setText(text);
    }

    public void setNegativeButtonText(int resId) {
        negativeButton.setText(resId);
    }

    public void setPositiveButtonTextColor(int color) {
        positiveButton.setTextColor(color);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button leaves no empty space. (true, false) gives a
     * single-button dialog.
     */
    public void setButtonVisibility(boolean showPositive, boolean showNegative) {
        positiveButton.setVisibility(showPositive ? View.VISIBLE : View.GONE);
        negativeButton.setVisibility(showNegative ? View.VISIBLE : View.GONE);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        // Passes the dialog's own state through, so it is true only between show and dismiss.
        return dialog.isShowing();
    }
}
