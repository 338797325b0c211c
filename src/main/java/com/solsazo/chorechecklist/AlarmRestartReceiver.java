/*
 * Re-schedules the app's alarms when this receiver gets a broadcast. The receiver wraps the work
 * in a LongWaitingThread that has two callbacks: a run callback and a finish callback that only
 * logs. The run callback waits five seconds and then asks the application object to set all alarms
 * again.
 */
package com.solsazo.chorechecklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solsazo.common.LongWaitingThread;
import com.solsazo.common.OnFinishedListener;
import com.solsazo.common.OnRunListener;

public class AlarmRestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new LongWaitingThread(
                new OnRunListener() {
                    @Override
                    public void OnRun() {
                       Log.w("AlarmRestartReceiver", "entering onReceive");
                        try {
                            // The pause delays setAlarms by five seconds. If the sleep is
                            // interrupted, the stack trace is printed and setAlarms still runs.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.w("AlarmRestartReceiver", "before set alarms");
                        ((ChoreChecklistApplication)ChoreChecklistApplication.getInstance()).setAlarms();
                        Log.w("AlarmRestartReceiver", "exiting onReceive");
                    }
                },
                new OnFinishedListener() {
                    public void OnFinished() {
                        Log.w("AlarmRestartReceiver", "thread is finishing.");
                    }
                }
        ).run();

    }
}
