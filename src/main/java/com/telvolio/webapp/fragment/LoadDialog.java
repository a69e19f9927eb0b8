package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The page loading indicator: a dialog holding a spinning progress bar.
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context) {
        super(context);
        // Must come before setContentView, as window features cannot be requested later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }
}
