/*
 * Builds and posts local notifications. sendNotify shows a push model's title and content on
 * channel "com.norvadex.idosuser", and setAlarmParams then sets its sound and vibration from the
 * device ringer mode. show vibrates the device and posts a fixed meal-ready message on channel
 * "0110". Both methods take their tap target from getIntent and post with id 1, so each new
 * notification replaces whichever one is on screen. defaultMediaPlayer, an instance method, plays
 * the default notification sound on its own.
 */
package com.norvadex.idosuser.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.cook.CookListActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.model.PushModel;
import com.norvadex.idosuser.base.utils.App;

public class NotificationUtils {

/**
 * User-visible name of the "0110" channel that show creates.
 */
public static final String CHANNEL_NAME = "BOB通知";
public static void sendNotify(Context context, PushModel model) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Returns null until the createNotificationChannel call further down has run once, so on a
        // first run the disabled-channel check is skipped.
        NotificationChannel channel = notificationManager.getNotificationChannel("com.norvadex.idosuser");
        // 渠道被用户关闭时，跳转到渠道通知设置页
        if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
            // The passed context may be a receiver's, so the page starts in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Opening the settings page does not end the method. The notification is still built
            // and posted, but the system does not display it while the channel's importance is
            // none.
            BaseTipUtils.showHint("请手动将通知打开");
        }
    }
//     准备前往应用的意图，准备一个延迟意图对象
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, getIntent(context, model), PendingIntent.FLAG_UPDATE_CURRENT);

//     准备通知的构造器对象
    Notification.Builder builder = new Notification.Builder(context)
            .setAutoCancel(true)
            .setContentTitle(model.getTitle())
            .setContentText(model.getContent())
            .setContentIntent(pendingIntent)
            .setTicker(context.getString(R.string.hint_new_msg))
            .setSmallIcon(R.mipmap.logo)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
            .setWhen(System.currentTimeMillis());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Re-creating an existing channel id only updates its name, and an importance the user
        // lowered stays as it is. That is why the disabled-channel check above is needed.
        NotificationChannel channel = new NotificationChannel("com.norvadex.idosuser", context.getString(R.string.hint_notice), NotificationManager.IMPORTANCE_HIGH);
        if (null != notificationManager) {
            notificationManager.createNotificationChannel(channel);
        }
        builder.setChannelId("com.norvadex.idosuser");
    }

//     创建编译通知
    Notification notification = builder.getNotification();

//     设置是否震动、闪光等
    notification = setAlarmParams(context, notification,model);

//     立刻让通知显示出来
    notificationManager.notify(1, notification);
}

    /**
     * Returns an empty Intent with no target when CookListActivity is already on the back stack.
     * Otherwise it returns an Intent that opens CookListActivity in a new task, which is required
     * when the context is not an Activity.
     */
    public static  Intent getIntent(Context context,PushModel model){
        Intent intent = new Intent();
        if (ActivityUtils.isActivityExistsInStack(CookListActivity.class)) {
            return intent;
        }
        intent = new Intent(context, CookListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
/**
 * 设置通知的参数
 * @param context
 * @param notification
 * @return
 */
public static Notification setAlarmParams(Context context, Notification notification,PushModel model) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Silent mode clears both sound and vibration, vibrate mode adds default vibration and clears
    // sound, and normal mode adds vibration plus the default notification sound. Any other mode
    // leaves the notification unchanged. On API 26 and up the channel's own settings decide sound
    // and vibration.
    switch (audioManager.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            notification.sound = null;
            notification.vibrate = null;
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            // The OR keeps any default bits already set and adds vibration.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.sound = null;
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            break;
    }

    return notification;
}
    /**
     * 播放系统默认提示音
     *
     * @throws Exception
     */
    public void defaultMediaPlayer(Context context) throws Exception {
        // play() starts the sound and returns at once, without waiting for it to finish.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();
    }


    /**
     * This is a separate channel from the "com.norvadex.idosuser" channel used by sendNotify.
     */
    private static final String CHANNEL_ID = "0110";
    @TargetApi(Build.VERSION_CODES.O)
    public static void show(Context context) {

        NotificationChannel notificationChannel=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On older releases notificationChannel stays null, but it is only read under the same
            // version check further down.
            notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN); //指示灯颜色
            notificationChannel.setShowBadge(false); //是否在久按桌面图标时显示此渠道的通知
        }

        //获取震动服务
        Vibrator vibrator = (Vibrator)App.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Read as off/on pairs in milliseconds: wait 100, vibrate 100, pause 100, vibrate 1000.
        // The -1 below plays the pattern once without repeating.
        long[] pattern = {100,100,100,1000};
        vibrator.vibrate(pattern,-1);


        // getIntent reads only its context and the back stack, so null is accepted as the model.
        Intent intent = getIntent(context,null);
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getActivity(context,
                    0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notif = null;
        // API 26 and up must name a channel in the builder; older releases use NotificationCompat
        // without one and show a shorter text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notif = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle("您有一条新消息")
                    .setContentText("您的餐品已经烹饪完毕，请尽快取餐")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.logo)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                    .setTicker("BOFB")
                    .build();
        } else {
            notif = new NotificationCompat.Builder(context)
                    .setContentTitle("您有一条新消息")
                    .setContentText("您的餐品已经烹饪完毕")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.logo)
                    .setContentIntent(pendingIntent)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                    .setTicker("BOFB")
                    .build();
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has to exist before notify, or the notification is dropped on API 26 and
            // up. Creating it again on later calls only updates the existing channel.
            nm.createNotificationChannel(notificationChannel);
        }
        // Same id 1 as sendNotify, so this replaces a push notification that is still shown.
        nm.notify(1, notif);
    }
}
