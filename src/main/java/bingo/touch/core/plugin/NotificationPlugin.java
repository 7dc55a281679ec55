/*
 * Posts a status-bar notification from a Cordova "notify" call, built from a positional JSON
 * array: title at index 0, text at 1, an auto-dismiss flag at 2, a delay in milliseconds at 3, and
 * a click action and its parameters at 4 and 5. execute stores the activity as context before
 * addNotification runs. The manager and the latest random id are kept in fields, which the delayed
 * cancel and delNotification later read. Tapping the notification reopens the host activity with
 * the click action and its parameters as intent extras.
 */
package bingo.touch.core.plugin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import bingo.touch.core.R;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>通知栏插件</p> 
 *
 */
public class NotificationPlugin extends CordovaPlugin {
    /**
     * Overwritten with a new random value on every addNotification call, so it only identifies the
     * most recent notification.
     */
    int NOTIFICATION_ID;   //设置广播标识，这个id用来取消指定的广播
    Context cx ;    
    long disappearTime = 0; //通知消失时间
    NotificationManager nm = null;  //通知管理工具

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        cx = this.cordova.getActivity();    //添加context
        if (action.equals("notify")) {
            this.addNotification(data, callbackContext);
        }
        return true;
    }

    @SuppressLint("NewApi")
    public void addNotification(JSONArray data, CallbackContext callbackContext) throws JSONException{
        // Values fall in 0 to 9999; if two calls draw the same id, the newer notification replaces
        // the older one.
        NOTIFICATION_ID = (int) (Math.random() * 10000);      //每次的广播id都不一样，这样才不会覆盖通知栏的广播，覆盖上一条
        Notification notification;      //定义一个广播
        try {
            nm = (NotificationManager) cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(cx,cordova.getActivity().getClass());//点击广播之后要跳转的界面
            notificationIntent.putExtra("clickAction", data.getString(4));
            notificationIntent.putExtra("clickActionParams", data.getJSONObject(5).toString());
            // Using the notification id as the request code keeps each PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras held by another notification's
            // intent.
            PendingIntent contentIntent = PendingIntent.getActivity(cx, NOTIFICATION_ID,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            // API 16 and above uses Notification.Builder; older releases take the constructor path
            // below.
            if(Build.VERSION.SDK_INT > 15){
                notification = new Notification.Builder(cx)
                    .setAutoCancel(true)
                    .setTicker(data.getString(0))
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(data.getString(0))
                    .setContentText(data.getString(1))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .build();
            }else{
                notification = new Notification(R.drawable.icon,data.getString(0), System.currentTimeMillis());
                notification.setLatestEventInfo(cx, data.getString(0), data.getString(1), contentIntent);
            }
            nm.notify(NOTIFICATION_ID, notification);//显示广播
            if (data.getBoolean(2)) { //判断通知是否在开始后隔一段时间自动消失
                // Copied into a final local so the delayed runnable cancels this notification even
                // after a later call has replaced NOTIFICATION_ID.
                final int cancelId = NOTIFICATION_ID;
                disappearTime = data.getLong(3);
                // With a delay of 3000 the notification is removed about three seconds after it is
                // shown.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        nm.cancel(cancelId);
                    }
                }, disappearTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or mistyped array entry lands here and sends its message to the script's
            // error callback.
            callbackContext.error(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    public void delNotification(){
        // Cancels only the id stored by the latest addNotification call; nm stays null until
        // addNotification has run once.
        nm.cancel(NOTIFICATION_ID);
    }
}
