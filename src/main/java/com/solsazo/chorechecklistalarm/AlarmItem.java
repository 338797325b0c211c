/*
 * Plain value holder for one row of the alarms table; AlarmDBAdapter builds it in getAlarm and
 * reads it in insertAlarm and updateAlarm.
 */
package com.solsazo.chorechecklistalarm;

public class AlarmItem {
    private int alarmId;
    private String choreId;
    private String alarmUri;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public String getChoreId() {
        return choreId;
    }

    public void setChoreId(String choreId) {
        this.choreId = choreId;
    }

    public String getAlarmUri() {
        return alarmUri;
    }

    public void setAlarmUri(String alarmUri) {
        this.alarmUri = alarmUri;
    }

    public AlarmItem(int alarmId, String choreId, String alarmUri) {
        this.alarmId = alarmId;
        this.choreId = choreId;
        this.alarmUri = alarmUri;
    }
}
