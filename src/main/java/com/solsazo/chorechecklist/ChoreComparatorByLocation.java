/*
 * Sorts chores by their location's own compareTo, putting chores without a location after those
 * with one; two missing locations compare equal.
 */
package com.solsazo.chorechecklist;

import java.util.Comparator;

public class ChoreComparatorByLocation implements Comparator<Chore> 
{
	@Override
	public int compare(Chore lhs, Chore rhs) 
	{
		int result = 0;
		if (lhs.getLocation() != null && rhs.getLocation() != null)
		{
			result = lhs.getLocation().compareTo(rhs.getLocation());
		}
		else if (lhs.getLocation() != null && rhs.getLocation() == null)
		{
			result = -1;
		}
		else if (lhs.getLocation() == null && rhs.getLocation() != null)
		{
			result = 1;
		}
		
		return result;
	}
}
