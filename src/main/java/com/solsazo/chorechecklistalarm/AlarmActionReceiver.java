/*
 * Handles the Done and Snooze buttons that AlarmReceiver attaches to an alarm notification. A
 * positive snoozeInterval extra cancels the pending alarm and reschedules it that many minutes
 * from now. Without that extra, the receiver loads the alarm's checklist, checks off the matching
 * chore, recomputes its due date, resets its alarm and saves the list. Both paths then clear the
 * notification posted under the alarm id.
 */
package com.solsazo.chorechecklistalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsazo.chorechecklist.Checklist;
import com.solsazo.chorechecklist.Chore;
import com.solsazo.chorechecklist.ChoreChecklistApplication;
import com.solsazo.chorechecklist.DataHelper;
import com.solsazo.chorechecklist.Routine;
import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

public class AlarmActionReceiver extends BroadcastReceiver {

    private AlarmService alarmService;

    @Override
    public void onReceive(Context context, Intent intent) {
        alarmService = new AlarmService(context);
        int snoozeInterval = intent.getIntExtra("snoozeInterval", 0);
        Alarm alarm = intent.getParcelableExtra("alarm");
        String listName = alarm.getListName();
        String choreId = alarm.getChoreId();
        // Read before the snooze path moves the alarm time, because getAlarmId depends on that
        // time; the old id is needed to stop the pending alarm and to clear the notification.
        int alarmId = alarm.getAlarmId();

        // The Done intent carries no snoozeInterval, so the default 0 selects the Done branch.
        // With the default preference of 5, the alarm is rescheduled for now plus 5 minutes.
        if (snoozeInterval > 0) {
            //call alarmservice to remove pending alarm and to reset alarm to a later time
            alarmService.openDatabase();
            alarmService.stopAlarm(alarmId, choreId);
            DateTime alarmTime = DateTime.now();
            alarmTime.addMinutes(snoozeInterval);
            alarm.setAlarmTime(alarmTime);
            alarmService.startAlarm(alarm, false);
            alarmService.closeDatabase();
        } else {
            //go thru the chores of the list, find the one that is supposed to trigger the notification and call checkchore with true
            DataHelper helper = new DataHelper(context);
            ChoreChecklistApplication app = (ChoreChecklistApplication) ChoreChecklistApplication.getInstance();

            // Alarms without a list name only get their notification cleared. The break leaves
            // only the inner loop, so chores in the remaining routines are still compared.
            if (listName != null && !listName.equalsIgnoreCase("")) {
                Checklist checklist = new Checklist(listName);
                helper.loadList(listName, true, checklist);
                for (Routine routine : checklist.getRoutines()) {
                    for (Chore chore : routine.getChores()) {
                        if (chore.getLocalId().equalsIgnoreCase(choreId)) {
                            chore.checkChore(true, DateTime.now());
                            chore.calculateDueDate();
                            app.resetAlarm(alarmId, chore);
                            break;
                        }
                    }
                }

                // Saving writes back the checked state and the new due date; it runs even when no
                // chore id matched.
                helper.saveList(checklist);
            }
        }

        ApplicationUtility appUtility = new ApplicationUtility(context);
        // AlarmReceiver posts the notification under the same alarmId, so this removes that exact
        // notification.
        appUtility.clearNotification(alarmId);
    }
}
