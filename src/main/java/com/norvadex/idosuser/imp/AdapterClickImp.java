/*
 * Single-method callback taking an int flag and a View.
 */
package com.norvadex.idosuser.imp;

import android.view.View;

public interface AdapterClickImp {
    void onAdapterClick(int flag, View view);
}
