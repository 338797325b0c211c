/*
 * Schedules chore reminder alarms through AlarmManager and keeps a row for each in a local table
 * keyed by alarm id and chore id, so an alarm can be cancelled later by rebuilding its Intent.
 * startAlarm marshals the Alarm into a Parcel, stores the resulting Intent URI, then registers a
 * broadcast to AlarmReceiver; stopAlarm parses that stored URI back into an Intent to cancel the
 * matching PendingIntent. On Oreo and above it also creates, finds and prunes notification
 * channels whose ids begin with a chore id. openDatabase and closeDatabase wrap the adapter's open
 * and close.
 */
package com.solsazo.chorechecklistalarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Parcel;
import android.util.Log;

import com.solsazo.chorechecklist.Chore;
import com.solsazo.chorechecklist.Routine;
import com.solsazo.common.ApplicationUtility;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class AlarmService {
	private AlarmManager am;
	private Context context;
	/**
	 * One Intent is reused by every startAlarm call, so its extras are overwritten each time
	 * before being stored and scheduled.
	 */
	private Intent intent;
	public ApplicationUtility applicationUtility;
	private AlarmDBAdapter alarmDBAdapter;
	private NotificationManager notificationManager;
	/**
	 * Ascending list of selectable durations; findDuration maps a value to its position here, e.g.
	 * 45 gives 5.
	 */
	public static int[] DURATIONS = {10, 15, 20, 25, 30, 45, 60, 120, 180, 720, 60 * 24, 60 * 24 * 2, 60 * 24 * 7, 60 * 24 * 14};
	

	public AlarmService(Context context){
		this.context=context;
		this.intent = new Intent(context, AlarmReceiver.class);
		this.intent.setAction(Intent.ACTION_VIEW);
		this.am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		applicationUtility=new ApplicationUtility(context);
		alarmDBAdapter=new AlarmDBAdapter(context);
		
		this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	
	public void startAlarm(Alarm alarm){
		startAlarm(alarm, true);
	}
	
	/**
	 * startOnReboot is carried to the receiver as the "repeat" extra alongside the marshalled
	 * alarm bytes.
	 */
	public void startAlarm(Alarm alarm, boolean startOnReboot){
		Parcel alarmParcel = Parcel.obtain();
		alarm.writeToParcel(alarmParcel, 0);
		alarmParcel.setDataPosition(0);
		intent.putExtra("alarm", alarmParcel.marshall());
		intent.putExtra("repeat", startOnReboot);
		
		int alarmId = alarm.getAlarmId();

    	// Any existing row for this alarm and chore is removed first so the table keeps at most
    	// one row per pair.
    	AlarmItem alarmItem = alarmDBAdapter.getAlarm(alarmId, alarm.getChoreId());
    	if(alarmItem != null){
    		alarmDBAdapter.removeAlarm(alarmId, alarm.getChoreId());
    	}
    	// toUri(0) encodes the action, component and extras, which stopAlarm later parses back
    	// into an equivalent Intent.
    	alarmDBAdapter.insertAlarm(new AlarmItem(alarmId, alarm.getChoreId(), intent.toUri(0)));
    	
		// The alarm id is the request code; with FLAG_UPDATE_CURRENT a later start with the same
		// id replaces the extras of the existing PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	// The trigger time is the alarm date in epoch milliseconds, and the alarm type decides how
    	// AlarmManager interprets it.
    	am.set(alarm.getAlarmType(), alarm.getAlarmTime().getDate().getTime(), pendingIntent);

    	Log.i("AlarmService", "Start alarm:" + alarmId + "-" + alarm.getAlarmMessage());
	}
	
	public void stopAlarm(int alarmId, String choreId){
		try {
    		AlarmItem alarm = alarmDBAdapter.getAlarm(alarmId, choreId);
        	// No stored row means nothing is scheduled for this pair, so the method returns
        	// without touching AlarmManager.
        	if(alarm == null){
        		return; //the alarm is already canceled
        	}

			Intent deleteAlarmIntent = Intent.parseUri(alarm.getAlarmUri(), 0);
			// Cancelling matches on request code and Intent equality (action, component, data), so
			// the parsed Intent must equal the one originally scheduled.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, deleteAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pendingIntent);	
	    	alarmDBAdapter.removeAlarm(alarmId, choreId);
			Log.i("AlarmService", "Stop alarm:" + alarmId);
		} catch (URISyntaxException e) {
			// On a bad stored URI only a log line is written and the row stays in the table.
			Log.i("AlarmService", "URISyntaxException:" + e.getMessage());
		}
		
	}
	
	//stop all unused alarms
	public void stopAlarm(ArrayList<Alarm> alarms){
		//get pending alarms
		Cursor cursor = alarmDBAdapter.getAllAlarmsCursor();
		// Rows are walked from last to first; column 1 holds the request id and column 2 the chore
		// id.
		if(cursor.moveToLast()){
			do{
				boolean matched =false;
				int requestId = cursor.getInt(1);
				String choreId = cursor.getString(2);
				for(Alarm a:alarms){
					// Chore ids compare case-insensitively, so a row "abc" matches an alarm with
					// chore id "ABC".
					if(requestId == a.getAlarmId() && a.getChoreId().equalsIgnoreCase(choreId)){
						matched = true;
						break;
					}
				}
				
				// Any stored alarm absent from the given list is cancelled and its row removed.
				if(!matched){
					stopAlarm(requestId, choreId);
				}
				
			}while(cursor.moveToPrevious());
		}
		
		cursor.close();
	}
	
	public boolean hasAlarm(Alarm alarm){
		if(alarmDBAdapter.getAlarm(alarm.getAlarmId(), alarm.getChoreId()) == null){
			return false;
		}
		else{
			return true;
		}
	}

	public void createNotificationChannel(Chore chore){
		if (ApplicationUtility.isAndroidOreoAndAbove()) {
			// Chores with reminder sound get a high-importance channel, others a low-importance
			// one.
			NotificationChannel notificationChannel = new NotificationChannel(chore.getNotificationChannelId(), chore.getName(), chore.isReminderSound()? NotificationManager.IMPORTANCE_HIGH: NotificationManager.IMPORTANCE_LOW);

			// Configure the notification channel.
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			notificationChannel.setShowBadge(true);

			if(chore.isReminderSound() && chore.getReminderSoundUri() != null){
				AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
				notificationChannel.setSound(chore.getReminderSoundUri(), audioAttributes);
			}
			else{
				// Clearing the sound keeps the channel silent instead of using the default
				// notification sound.
				notificationChannel.setSound(null,null);
			}

			this.notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	public NotificationChannel getNotificationChannelById(String choreId) {
		if (ApplicationUtility.isAndroidOreoAndAbove()) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager != null) {
				List<NotificationChannel> existingChannelNames = notificationManager.getNotificationChannels();
				for (int i = 0; existingChannelNames != null && i < existingChannelNames.size(); i++) {
					if(existingChannelNames.get(i) != null && existingChannelNames.get(i).getId()!=null){
						// Matching is by prefix, so the first channel whose id starts with the
						// chore id is returned; null when none matches or below Oreo.
						if (existingChannelNames.get(i).getId().startsWith(choreId)) {
							return existingChannelNames.get(i);
						}
					}
				}
			}
		}

		return null;
	}

	public void deleteNotificationChannel(String choreId){
		if (ApplicationUtility.isAndroidOreoAndAbove()) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager != null) {
				List<NotificationChannel> existingChannelNames = notificationManager.getNotificationChannels();
				if(existingChannelNames != null) {
					// Channels are scanned from last to first, deleting every one whose id starts
					// with the chore id.
					for (int i = existingChannelNames.size()-1; i>=0; i--) {
						if (existingChannelNames.get(i).getId().startsWith(choreId)) {
							notificationManager.deleteNotificationChannel(existingChannelNames.get(i).getId());
						}
					}
				}

			}
		}
	}

	public void deleteUnusedNotificationChannels(ArrayList<Routine> routines){
		if (ApplicationUtility.isAndroidOreoAndAbove()) {
			if(routines != null){
				List<NotificationChannel> existingChannelNames = notificationManager.getNotificationChannels();
				if (existingChannelNames != null) {
					for (int i = existingChannelNames.size() - 1; i >= 0; i--) {
						boolean existingChannel = false;

						for (Routine routine : routines) {
							if (routine.getChores() != null) {
								for (Chore chore : routine.getChores()) {
									// A channel survives if its id starts with the local id of any
									// reminder-enabled chore in any routine; e.g. chores with
									// reminders off leave their channels to be deleted.
									if (chore.isReminderEnabled() && existingChannelNames.get(i).getId().startsWith(chore.getLocalId())) {
										existingChannel = true;
										break;
									}
								}
							}

							if (existingChannel) {
								break;
							}
						}

						if (!existingChannel) {
							notificationManager.deleteNotificationChannel(existingChannelNames.get(i).getId());
						}
					}
				}
			}
		}

	}

	/**
	 * Returns the index of an exact match in DURATIONS, or -1 when the value is not listed, e.g.
	 * 50 gives -1.
	 */
	public static int findDuration(int duration){
		for(int i=0; i<DURATIONS.length; i++){
			if(DURATIONS[i] == duration){
				return i;
			}
		}

		return -1;
	}
	
	public void openDatabase(){
		this.alarmDBAdapter.open();
	}
	
	public void closeDatabase(){
		this.alarmDBAdapter.close();
	}

}
