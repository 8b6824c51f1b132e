/*
 * Callback receiving both the Dialog and the View clicked.
 */
package com.norvadex.idosuser.imp;

import android.app.Dialog;
import android.view.View;

public interface PBDialogListener {
    void onClick(Dialog dialog, View view);
}
