/*
 * Holds the settings of one chore reminder and implements Parcelable so it can travel inside
 * intents and marshalled byte arrays. writeToParcel and CREATOR.createFromParcel must write and
 * read the fields in exactly the same order. The alarm time is carried as US-locale long date-time
 * text. getAlarmId derives an integer from the alarm time and the chore id, and the receivers use
 * that integer as the notification id and as the base for request codes.
 */
package com.solsazo.chorechecklistalarm;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.chorechecklist.Chore;
import com.solsazo.common.DateTime;

import java.util.Locale;

public class Alarm implements Parcelable {
    private String choreId;
    private String listName;
    /**
     * AlarmReceiver reads this as seven '0'/'1' characters, one per day of week; null, empty or
     * "0000000" lets the alarm fire on any day.
     */
    private String dayPattern;
    private String alarmMessage;
    private DateTime alarmTime;
    /**
     * A value above zero makes AlarmReceiver reschedule the alarm this many days later each time
     * it fires; zero leaves it one-shot.
     */
    private int intervalInDays;
    private int alarmType = 0;
    private boolean useVibrate;
    private boolean useSound;
    private Uri soundUri;

    public boolean isUseSound() {
        return useSound;
    }

    public void setUseSound(boolean useSound) {
        this.useSound = useSound;
    }

    public boolean isUseVibrate() {
        return useVibrate;
    }

    public void setUseVibrate(boolean useVibrate) {
        this.useVibrate = useVibrate;
    }

    public String getAlarmMessage() {
        return alarmMessage;
    }

    public void setAlarmMessage(String alarmMessage) {
        this.alarmMessage = alarmMessage;
    }

    public DateTime getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(DateTime alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getIntervalInDays() {
        return intervalInDays;
    }

    public void setIntervalInDays(int intervalInDays) {
        this.intervalInDays = intervalInDays;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public Uri getSoundUri() {
        return soundUri;
    }

    public void setSoundUri(Uri soundUri) {
        this.soundUri = soundUri;
    }

    public String getDayPattern() {
        return dayPattern;
    }

    public void setDayPattern(String dayPattern) {
        this.dayPattern = dayPattern;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    /**
     * The id changes whenever the alarm time changes, so callers read it before moving the time.
     * alarmTime must be set, since getDateTimeId is called on it directly.
     */
    public int getAlarmId() {
        int dt = getAlarmTime().getDateTimeId(false);
        return dt + Chore.convertChoreIdToInt(choreId);
    }

    public void setChoreId(String choreId) {
        this.choreId = choreId;
    }

    public String getChoreId() {
        return choreId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader in CREATOR consumes values in this order, so any added field must go in the
        // same position in both places.
        dest.writeString(choreId);
        dest.writeString(listName);
        dest.writeString(dayPattern);
        dest.writeString(alarmMessage);
        // An empty string marks "no alarm time", and the reader maps it back to null. Locale.US
        // keeps the text readable when the device's language changes before the alarm rings.
        dest.writeString(alarmTime != null?DateTime.format(DateTime.DateTimeFormatType.LongDateTime, alarmTime, Locale.US):"");
        dest.writeInt(alarmType);
        dest.writeInt(intervalInDays);
        // Booleans are written as 1/0 ints, and the reader treats only 1 as true.
        dest.writeInt(useSound?1:0);
        dest.writeInt(useVibrate?1:0);
        // writeParcelable also accepts a null Uri, which comes back as null.
        dest.writeParcelable(soundUri, flags);
    }

    public static final Parcelable.Creator<Alarm> CREATOR
            = new Parcelable.Creator<Alarm>(){

        @Override
        public Alarm createFromParcel(Parcel source) {
            Alarm a = new Alarm();
            a.setChoreId(source.readString());
            a.setListName(source.readString());
            a.setDayPattern(source.readString());
            a.setAlarmMessage(source.readString());
            String s = source.readString();
            a.setAlarmTime(s.equalsIgnoreCase("")?null:DateTime.parse(DateTime.DateTimeFormatType.LongDateTime, s, Locale.US));
            a.setAlarmType(source.readInt());
            a.setIntervalInDays(source.readInt());
            a.setUseSound(source.readInt() == 1);
            a.setUseVibrate(source.readInt() == 1);
            // Uri's class loader is passed so the Uri parcelable can be rebuilt.
            a.setSoundUri(source.readParcelable(Uri.class.getClassLoader()));
            return a;
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
