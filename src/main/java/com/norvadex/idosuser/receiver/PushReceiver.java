/*
 * Builds a new PushModel from each broadcast's title and message extras and passes it to
 * NotificationUtils.sendNotify. The intent's action is never checked.
 */
package com.norvadex.idosuser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvadex.idosuser.base.model.PushModel;
import com.norvadex.idosuser.utils.NotificationUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * Shows JPush's custom messages as notifications.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushModel model = new PushModel();
        // getStringExtra gives null when an extra is absent, so the model may carry a null title
        // or null content.
        model.setTitle(intent.getStringExtra(JPushInterface.EXTRA_TITLE));
        model.setContent(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        NotificationUtils.sendNotify(context, model);
    }
}
