/*
 * Orders chores by earliest due date, then by higher priority value; chores without a due date
 * come after dated ones.
 */
package com.solsazo.chorechecklist;

import com.solsazo.common.DateTime;

import java.util.Comparator;

/***
 * 
 * Order by: Due Date, Priority; chores without a due date last
 * 
 *
 */
public class ChoreComparatorByDueDate implements Comparator<Chore> 
{

	@Override
	public int compare(Chore lhs, Chore rhs) {
		if (lhs.getDueDate() != null && rhs.getDueDate() != null)
		{
			if (lhs.getDueDate().before(rhs.getDueDate(), false))
			{
				return -1;
			}
			else if (lhs.getDueDate().after(rhs.getDueDate(), false))
			{
				return 1;
			}
			else if (lhs.getPriority() > rhs.getPriority())
			{
				// Higher priority numbers sort first, so priority 3 comes before priority 1 on the
				// same date.
				return -1;
			}
			else if (lhs.getPriority() < rhs.getPriority())
			{
				return 1;
			}
		}
		else if (lhs.getDueDate() != null && rhs.getDueDate() == null)
		{
			return -1;
		}
		else if (lhs.getDueDate() == null && rhs.getDueDate() != null)
		{
			return 1;
		}
		// Reached for equal date and priority, or when both dates are null, so a stable sort keeps
		// their earlier order.
		return 0;
	}
}
