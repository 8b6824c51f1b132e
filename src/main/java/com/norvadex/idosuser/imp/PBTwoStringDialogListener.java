/*
 * Dialog callback passing the Dialog, a View and two strings.
 */
package com.norvadex.idosuser.imp;

import android.app.Dialog;
import android.view.View;

public interface PBTwoStringDialogListener {
    void onClick(Dialog dialog, View view, String s1, String s2);
}
