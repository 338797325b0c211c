/*
 * Answers each broadcast it receives by sending a FORCE_WIDGET_UPDATE broadcast in its place.
 */
package com.solsazo.chorechecklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DateTimeChangedReceiver extends BroadcastReceiver 
{
  @Override
  public void onReceive(Context context, Intent intent) 
  {      
    context.sendBroadcast(new Intent(ChoreChecklistApplication.FORCE_WIDGET_UPDATE));
  }
}
