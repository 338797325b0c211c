/*
 * Runs when a scheduled alarm fires. It rebuilds the Alarm from a marshalled byte-array extra and
 * posts a notification if the day pattern allows today. For alarms tied to a chore, it adds Done
 * and Snooze actions that go to AlarmActionReceiver. For repeating alarms, it reschedules the next
 * occurrence through AlarmService. The notification id, both action request codes and the content
 * request code all derive from the alarm id.
 */
package com.solsazo.chorechecklistalarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.solsazo.chorechecklist.ChoreChecklistActivity;
import com.solsazo.chorechecklist.ChoreChecklistWidgetActivity;
import com.solsazo.chorechecklist.PreferencesActivity;
import com.solsazo.chorechecklist.R;
import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

public class AlarmReceiver extends BroadcastReceiver {
    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("AlarmReceiver", "entering onReceive");
        
        ApplicationUtility appUtility = new ApplicationUtility(context);
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm arrives as raw bytes, not as a Parcelable extra, and is unmarshalled by hand
        // below; without that extra the receiver does nothing.
        byte[] bytes = intent.getByteArrayExtra("alarm");
        if (bytes == null) {
            return;
        }

        // Defaults to true, so an intent without this extra still reschedules a repeating alarm.
        boolean repeat = intent.getBooleanExtra("repeat", true);

        // Read parcelable from byte arrary
        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, and createFromParcel reads
        // from the current position, so it must be rewound first.
        p.setDataPosition(0);
        Alarm alarm = Alarm.CREATOR.createFromParcel(p);
        p.recycle();

        String alarmMessage = alarm.getAlarmMessage();
        String listName = alarm.getListName();
        String choreId = alarm.getChoreId();        
        boolean useVibrate = alarm.isUseVibrate();
        boolean useSound = alarm.isUseSound();
        Uri soundUri = alarm.getSoundUri();

        String alarmDays = alarm.getDayPattern();
        // Taken while the alarm still holds its scheduled time, so it matches the id used when the
        // alarm was set.
        int alarmId = alarm.getAlarmId();
        DateTime today = DateTime.today();
        int dayOfWeek = today.getDayOfWeek();

        //check for day of week 
        boolean isValidDay = false;
        // The character at index dayOfWeek - 1 decides the day. For example, with dayOfWeek 3 and
        // pattern "0010000", substring(2, 3) is "1", so the alarm shows.
        if (alarmDays  == null || alarmDays.isEmpty() ||  alarmDays.equals("0000000")) {
            isValidDay = true;
        } else if (alarmDays.substring(dayOfWeek - 1, dayOfWeek).equalsIgnoreCase("1")) {
            isValidDay = true;
        }

        if (isValidDay) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.statusbar);
            contentView.setTextViewText(R.id.TextViewStatusTitle, listName);
            contentView.setTextViewText(R.id.TextViewStatus, alarmMessage);
            contentView.setTextViewText(R.id.TextViewStatusDate, DateTime.format(DateTime.DateTimeFormatType.ShortDate, DateTime.today()));

            // The user's notification text colour, falling back to the overdue colour resource.
            int fontColor = appUtility.getColor(PreferencesActivity.NOTIFICATION_BAR_TEXT_COLOR, R.color.overdue_text);
            contentView.setTextColor(R.id.TextViewStatus, fontColor);
            contentView.setTextColor(R.id.TextViewStatusDate, fontColor);
            contentView.setTextColor(R.id.TextViewStatusTitle, fontColor);
            // The chore id and the sound URI text together form the channel id, so each distinct
            // chore and sound pair gets its own channel.
            String channelId = choreId + ((soundUri != null)?soundUri.toString() : "");

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.chorechecklist)
                .setContentTitle(listName)
                .setContentText(alarmMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alarmMessage))
                .setContent(contentView)
                .setWhen(System.currentTimeMillis())
                .setTicker(listName)
                .setTimeoutAfter(-1)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

            //if older version, need to set vibrate and sound using the notifcationBuilder
            if (!ApplicationUtility.isAndroidOreoAndAbove()) {
                
                // Before Oreo, vibration and sound are set on the builder. Each setDefaults call
                // replaces the earlier flags, so DEFAULT_LIGHTS is ORed back in every time. When
                // sound is on but no URI is set, the defaults used also include DEFAULT_VIBRATE.
                if (useVibrate) {
                    notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                }

                if (useSound) {
                    if (soundUri != null)
                        notificationBuilder.setSound(soundUri);
                    else
                        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                }
            }

            //Add action buttons when the alarm belongs to a chore
            if (!choreId.isEmpty()) {
                //add Done action button
                Intent doneIntent = new Intent(context, AlarmActionReceiver.class);
                // Done uses alarmId as its request code; FLAG_ONE_SHOT lets the PendingIntent fire
                // only once.
                doneIntent.putExtra("alarm", alarm);
                notificationBuilder.addAction(R.drawable.finished, context.getString(R.string.labelDone), PendingIntent.getBroadcast(context, alarmId, doneIntent, PendingIntent.FLAG_ONE_SHOT));

                //add snooze button
                Intent snoozeIntent = new Intent(context, AlarmActionReceiver.class);
                snoozeIntent.putExtra("alarm", alarm);
                SharedPreferences prefs = appUtility.getPreferences();
                // The snooze preference is stored as text and defaults to "5" minutes; a value
                // that is not a number makes parseInt throw.
                int snoozeInterval = Integer.parseInt(prefs.getString(PreferencesActivity.SNOOZE_INTERVAL, "5"));
                snoozeIntent.putExtra("snoozeInterval", snoozeInterval);
                // Both actions target the same receiver class and differ only in extras, which
                // Intent matching ignores, so the offset request code keeps the two PendingIntents
                // apart.
                notificationBuilder.addAction(R.drawable.blank, context.getString(R.string.labelSnooze), PendingIntent.getBroadcast(context, alarmId + 7, snoozeIntent, PendingIntent.FLAG_ONE_SHOT));
            }

            Notification warnNotification = notificationBuilder.build();

            //on click open the widget view or the main view, depending on the preference
            SharedPreferences prefs = appUtility.getPreferences();
            boolean toggleView = prefs.getBoolean(PreferencesActivity.OPEN_WIDGETVIEW, false);
            Intent openIntent = new Intent(context, (toggleView?ChoreChecklistWidgetActivity.class:ChoreChecklistActivity.class));
            openIntent.putExtra("listName", listName);

            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            //offset the request code so it differs from those of the action buttons
            warnNotification.contentIntent = PendingIntent.getActivity(context, alarmId + 17, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Posted under alarmId, the id AlarmActionReceiver later clears.
            notificationManager.notify(alarmId, warnNotification);
        }

            //if repeating notification, add the interval
            if (alarm.getIntervalInDays() > 0 && repeat) {
                //set new alarm and pending notification
                AlarmService alarmService = new AlarmService(context);
                // The repeat branch runs even on days the pattern skipped, so a repeating alarm
                // keeps advancing.
                alarmService.openDatabase();
                // The pending alarm is stopped before the time is advanced, because getAlarmId
                // depends on the alarm time.
                alarmService.stopAlarm(alarm.getAlarmId(), alarm.getChoreId());

                DateTime alarmTime = alarm.getAlarmTime();
                // At least one interval is always added. For example, with a 1-day interval, a
                // time of 08:00 three days ago and now at 10:00, four additions land on 08:00
                // tomorrow.
                do {
                    alarmTime.addDays(alarm.getIntervalInDays());
                } while (alarmTime.before(DateTime.now(), false)); //in case passed alarm time, keep adding interval until after now
                alarm.setAlarmTime(alarmTime);
                // The moved alarm is scheduled again under the id computed from its new time.
                alarmService.startAlarm(alarm);
                alarmService.closeDatabase();
                Log.w("AlarmReceiver", "start repeating alarm: " + DateTime.format(DateTime.DateTimeFormatType.LongDateTime, alarmTime));
            }
        Log.w("AlarmReceiver", "exiting onReceive");
    }
}
