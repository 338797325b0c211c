/*
 * Orders dated chores by due date, then higher priority, then reminder; chores without a due date
 * sort last.
 */
package com.solsazo.chorechecklist;

import com.solsazo.common.DateTime;

import java.util.Comparator;

/***
 * 
 * Order by: Due Date, Priority, Reminder 
 *
 */
public class ChoreComparatorByDueDateAndReminder implements Comparator<Chore> 
{
	@Override
	public int compare(Chore lhs, Chore rhs) {
		
		int result = 0;
		if (lhs.getDueDate() != null && rhs.getDueDate() != null)
		{
			if (lhs.getDueDate().before(rhs.getDueDate(), false))
			{
				result = -1;
			}
			else if (lhs.getDueDate().after(rhs.getDueDate(), false))
			{
				result = 1;
			}
			else if (lhs.getPriority() > rhs.getPriority())
			{
				result = -1;	
			}
			else if (lhs.getPriority() < rhs.getPriority())
			{
				result = 1;
			}
			else if (lhs.isReminderEnabled() && rhs.isReminderEnabled())
			{
				// When both have reminders the earlier alarm time sorts first; equal times leave
				// the result at 0.
				if (lhs.getAlarmTime().before(rhs.getAlarmTime(), false))
				{
					result = -1;
				}
				else if (lhs.getAlarmTime().after(rhs.getAlarmTime(), false))
				{
					result = 1;
				}
			}
			else if (lhs.isReminderEnabled() && !rhs.isReminderEnabled())
			{
				// On the same date and priority, a chore with a reminder comes before one without.
				result = -1;
			}
			else if (!lhs.isReminderEnabled() && rhs.isReminderEnabled())
			{
				result = 1;
			}
		}
			
		// Checked after the dated block, so a dated chore always sorts before an undated one; two
		// undated chores stay 0.
		if (lhs.getDueDate() != null && rhs.getDueDate() == null)
		{
			result = -1;
		}
		else if (lhs.getDueDate() == null && rhs.getDueDate() != null)
		{
			result = 1;
		}
		
		return result;
	}
}
