package com.norvadex.idosuser.view.popupwindow;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A PopupWindow whose back key can be taken over: with an OnBackPressListener set, back calls
 * onBack() instead of closing the window. The content is wrapped in a frame that sees the key
 * before the window does.
 */
public class CustomPopupWindow extends PopupWindow {

    private OnBackPressListener onBackPressListener;

    public CustomPopupWindow(View contentView, int width, int height) {
        super(width, height);
        BackFrame frame = new BackFrame(contentView.getContext());
        frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frame);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        this.onBackPressListener = listener;
    }

    public interface OnBackPressListener {
        void onBack();
    }

    private class BackFrame extends FrameLayout {

        BackFrame(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            if (onBackPressListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressListener.onBack();
                }
                return true;
            }
            return super.dispatchKeyEventPreIme(event);
        }
    }
}
