package com.solsazo.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A mutable date and time on the device's calendar. Months count from 0 as in
 * java.util.Calendar, getDayOfWeek is 1 for Sunday to 7 for Saturday, and the add methods change
 * this object.
 */
public class DateTime {

	public enum DateTimeFormatType {
		LongDate, LongDateTime, LongDateNoYear, ShortDate
	}

	private final Calendar calendar = Calendar.getInstance();

	public DateTime(Date date) {
		calendar.setTime(date);
	}

	public DateTime(int year, int month, int dayOfMonth) {
		this(year, month, dayOfMonth, 0, 0, 0);
	}

	public DateTime(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
		calendar.clear();
		calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
	}

	public Date getDate() {
		return calendar.getTime();
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getDaysInMonth() {
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public void addDays(int days) {
		calendar.add(Calendar.DAY_OF_MONTH, days);
	}

	public void addWeeks(int weeks) {
		calendar.add(Calendar.WEEK_OF_YEAR, weeks);
	}

	public void addMonths(int months) {
		calendar.add(Calendar.MONTH, months);
	}

	public void addYears(int years) {
		calendar.add(Calendar.YEAR, years);
	}

	public void addMinutes(int minutes) {
		calendar.add(Calendar.MINUTE, minutes);
	}

	/**
	 * Keeps the day and sets the time of day, seconds cleared.
	 */
	public void setTime(int hourOfDay, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private long compare(DateTime other, boolean dateOnly) {
		if (dateOnly) {
			return dayNumber() - other.dayNumber();
		}
		return getDate().getTime() - other.getDate().getTime();
	}

	/**
	 * Days since the epoch of this date on the local calendar, whatever its time of day.
	 */
	private long dayNumber() {
		Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(getYear(), getMonth(), getDayOfMonth());
		return utc.getTimeInMillis() / 86400000L;
	}

	public boolean before(DateTime other, boolean dateOnly) {
		return compare(other, dateOnly) < 0;
	}

	public boolean after(DateTime other, boolean dateOnly) {
		return compare(other, dateOnly) > 0;
	}

	public boolean isSame(DateTime other, boolean dateOnly) {
		return compare(other, dateOnly) == 0;
	}

	/**
	 * Whole calendar days from other to this date.
	 */
	public int daysAfter(DateTime other) {
		return (int) compare(other, true);
	}

	/**
	 * An int that identifies the day (dateOnly) or the minute of this time.
	 */
	public int getDateTimeId(boolean dateOnly) {
		return (int) (dateOnly ? dayNumber() : getDate().getTime() / 60000L);
	}

	public static DateTime now() {
		return new DateTime(new Date());
	}

	public static DateTime today() {
		DateTime now = now();
		return new DateTime(now.getYear(), now.getMonth(), now.getDayOfMonth());
	}

	public static DateTime tomorrow() {
		DateTime date = today();
		date.addDays(1);
		return date;
	}

	public static DateTime yesterday() {
		DateTime date = today();
		date.addDays(-1);
		return date;
	}

	public static DateTime getFirstDayOfMonth(int year, int month) {
		return new DateTime(year, month, 1);
	}

	public static DateTime getLastDayOfMonth(int year, int month) {
		DateTime date = new DateTime(year, month, 1);
		return new DateTime(year, month, date.getDaysInMonth());
	}

	private static String getPattern(DateTimeFormatType type) {
		switch (type) {
			case LongDateTime:
				return "MMM d, yyyy HH:mm:ss";
			case LongDateNoYear:
				return "EEE, MMM d";
			case ShortDate:
				return "M/d/yyyy";
			default:
				return "MMM d, yyyy";
		}
	}

	public static String format(DateTimeFormatType type, DateTime date) {
		return format(type, date, Locale.getDefault());
	}

	public static String format(DateTimeFormatType type, DateTime date, Locale locale) {
		return new SimpleDateFormat(getPattern(type), locale).format(date.getDate());
	}

	/**
	 * Time of day, as "H:mm" when shortFormat, else with the locale's hours and AM/PM.
	 */
	public static String formatTime(boolean shortFormat, DateTime date) {
		return new SimpleDateFormat(shortFormat ? "H:mm" : "h:mm a", Locale.getDefault()).format(date.getDate());
	}

	public static DateTime parse(DateTimeFormatType type, String text) {
		return parse(type, text, Locale.getDefault());
	}

	/**
	 * Returns null for text that doesn't match the format.
	 */
	public static DateTime parse(DateTimeFormatType type, String text, Locale locale) {
		try {
			return new DateTime(new SimpleDateFormat(getPattern(type), locale).parse(text));
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A LongDate string has no time, so no colon.
	 */
	public static boolean isLongDate(String text) {
		return text.indexOf(':') < 0;
	}
}
