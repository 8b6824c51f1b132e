/*
 * Dialog callback passing the Dialog, a View and three strings.
 */
package com.norvadex.idosuser.imp;

import android.app.Dialog;
import android.view.View;

public interface PBThreeStringDialogListener {
    void onClick(Dialog dialog, View view, String s1, String s2, String s3);
}
