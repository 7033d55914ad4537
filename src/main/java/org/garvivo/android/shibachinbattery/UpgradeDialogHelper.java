/*
 * Shows the upgrade dialog from dialog_upgrade inside CustomDialog, with back-press cancelling
 * turned off so the close button is the only way out.
 */
package org.garvivo.android.shibachinbattery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.shibachinbattery.utils.CustomDialog;

public class UpgradeDialogHelper {
    @SuppressLint("InflateParams")
    public static void showUpgradeDialog(final Activity activity) {
        // A null parent is passed because CustomDialog hosts the view, hence the InflateParams
        // suppression.
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogView(dialogView);
        dialog.setCancelable(false);

        View button = dialogView.findViewById(R.id.ButtonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
