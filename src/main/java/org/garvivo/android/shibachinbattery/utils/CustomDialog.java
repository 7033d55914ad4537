/*
 * Untitled dialog whose content is a single view passed in by the caller; setContentLayout only
 * forwards to setDialogView.
 */
package org.garvivo.android.shibachinbattery.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog with no title that shows one inflated view.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // The title feature has to be requested before any content view is set, so it is done in
        // the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setDialogView(View view) {
        setContentView(view);
    }

    public void setContentLayout(View view) {
        setDialogView(view);
    }
}
