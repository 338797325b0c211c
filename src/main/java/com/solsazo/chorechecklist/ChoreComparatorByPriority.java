/*
 * Orders chores by descending priority, found by subtracting lhs priority from rhs.
 */
package com.solsazo.chorechecklist;

import java.util.Comparator;

public class ChoreComparatorByPriority implements Comparator<Chore>
{
	@Override
	public int compare(Chore lhs, Chore rhs) 
	{
		return rhs.getPriority() - lhs.getPriority();
	}
}
