package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvolio.klnivrb.R;

/**
 * A message with an OK button and a cancel button; the cancel button is hidden when it has no
 * listener.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String message, View.OnClickListener cancelListener,
                        View.OnClickListener okListener) {
        super(context);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        findViewById(R.id.btn_ok).setOnClickListener(okListener);
        View cancel = findViewById(R.id.btn_cancel);
        // A null cancel listener hides the button entirely instead of leaving it without an
        // action.
        if (cancelListener == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(cancelListener);
        }
    }
}
