/*
 * A simple confirm dialog built from the dialog_tips layout. The constructor looks up the title,
 * the message and both buttons, and sends both buttons' clicks to this dialog's onClick. The
 * setters change the texts and store the listeners. setTitleText and setCancelListener also make
 * their view visible, so the title or the cancel button appears only after it is set. onClick
 * dismisses the dialog first and then calls the listener for the button pressed, so the dialog is
 * already closing when that listener runs.
 */
package com.nornenix.ebook.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nornenix.ebook.app.R;

/**
 * A message with an ok button. The title shows once set; the cancel button shows once a cancel
 * listener (even null) is set. Either button closes the dialog, then calls its listener.
 */
public class TipsDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private Button okButton;
    private Button cancelButton;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public TipsDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform refuses window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tips);
        titleView = (TextView) findViewById(R.id.dialog_tips_title_txt);
        messageView = (TextView) findViewById(R.id.dialog_tips_message_txt);
        okButton = (Button) findViewById(R.id.dialog_tips_ok_btn);
        cancelButton = (Button) findViewById(R.id.dialog_tips_cancel_btn);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // Visibility is only ever raised, never lowered, so a title once shown stays on screen
        // even if it is later set to an empty string.
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setOkListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public void setOkListener(String label, ConfirmListener listener) {
        okButton.setText(label);
        setOkListener(listener);
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
        // Shows the button even when listener is null; a tap then only dismisses the dialog.
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void setCancelListener(String label, CancelListener listener) {
        cancelButton.setText(label);
        setCancelListener(listener);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any click that is not the ok button counts as cancel; only these two buttons are wired
        // to this listener.
        if (v == okButton) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        } else if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
