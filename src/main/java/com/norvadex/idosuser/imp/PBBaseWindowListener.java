/*
 * Callback receiving both the PopupWindow and the View clicked.
 */
package com.norvadex.idosuser.imp;

import android.view.View;
import android.widget.PopupWindow;

public interface PBBaseWindowListener {
    void onClick(PopupWindow popupWindow, View view);
}
