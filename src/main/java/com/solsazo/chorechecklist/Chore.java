/*
 * Models one checklist chore: its schedule fields, completion state and reminder settings, and how
 * they move between XML, Android Parcels and a report database. Checking a chore with checkChore
 * records the completion in ReportDBAdapter unless the app is the lite build. It also keeps one
 * backup of finished date, due date and progress, so that unchecking or undo can restore them.
 * Scheduling runs from calculateDueDate through a private overload that steps forward by the
 * routine's frequency, using getNextDueDate for nth-weekday rules and getPreviousDueDate to look
 * one period back. A Routine must be attached before scheduling or fromXml, and the static
 * resetProgressHour is shared by every chore.
 */
package com.solsazo.chorechecklist;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solsazo.chorechecklist.Routine.FrequencyType;
import com.solsazo.common.DateTime;
import com.solsazo.common.DateTime.DateTimeFormatType;
import com.solsazo.common.Item;
import com.solsazo.common.Utility;
import com.solsazo.services.CommonXmlFormatConstants;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Extends Item, which supplies the server id, name and active flag used by toXml, the Parcel
 * creator and clone.
 */
public class Chore extends Item {

	/**
	 * Device-side identifier used as the XML id attribute, the report database key, the hash
	 * source for alarm ids and the prefix of the notification channel id; toXml fills it with a
	 * random UUID when it is empty or the literal text null.
	 */
	private String localId;
	private String note;
	private DateTime finishedDate;
	/**
	 * String of weekday flags in which the character '1' marks a scheduled day; the scans double
	 * it so a seven-character pattern can wrap past the end of the week, and getNextDueDate uses
	 * only its first '1'.
	 */
	private String dayPattern;
	private DateTime dueDate;
	private DateTime startDate;
	private DateTime endDate;
	/**
	 * Due dates on or before this date are passed over when the next due date is calculated.
	 */
	private DateTime skippedDueDate;
	/**
	 * A value of 100 means done (isDone); checkChore sets it and resetProgress drops it back to 0
	 * when a new period starts.
	 */
	private int progress;
	/**
	 * This field, finishedDateBackup and dueDateBackup hold the state from just before the last
	 * check, giving one level of restore for unchecking and undo; each check overwrites them.
	 */
	private int progressBackup;
	private DateTime finishedDateBackup;
	private DateTime dueDateBackup;
	private boolean reminderEnabled;
	private int reminderHour;
	private int reminderMinute;
	/**
	 * Minutes before the due date at which the alarm fires; zero or less means reminderHour and
	 * reminderMinute give a fixed time of day on the due date instead.
	 */
	private int reminderDuration;
	private boolean reminderNotificationBar = true;
	private boolean reminderSound;
	private Uri reminderSoundUri;
	private boolean reminderVibrate;
	/**
	 * Chooses whether the next due date counts on from the current due date (true) or from the
	 * finished date (false).
	 */
	private boolean calculateFromDueDate = true;
	/**
	 * Hour of day at which a once-daily chore's completion expires; 0 means the reset happens at
	 * midnight.
	 */
	public static int resetProgressHour = 0;
	/**
	 * 0 means no week rule; 1 to 4 pick that occurrence of the pattern's first weekday in a month,
	 * 5 its last occurrence and 6 the month's last day, as getNextDueDate reads them.
	 */
	private int weekNumber = 0;
	/**
	 * Month for a yearly week rule, counted from 1; it is passed to getFirstDayOfMonth minus one.
	 */
	private int monthNumber = 0;
	private Attribute location;
	private int priority = 0;
	private boolean manualChecked = false;
	private ChoreChecklistHelper helper;
	/**
	 * Supplies frequency, the daily flag and the vacation range; calculateDueDate,
	 * getPreviousDueDate and fromXml dereference it without a null check, while isOneTimeChore,
	 * resetProgress and skippedMultipleTimes accept null.
	 */
	private Routine routine;

	public Chore() {
		super();
	}

	public String getLocalId() {
		return this.localId;
	}

	public void setLocalId(String id) {
		this.localId = id;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDayPattern() {
		return this.dayPattern;
	}

	public void setDayPattern(String dayPattern) {
		this.dayPattern = dayPattern;
	}

	public DateTime getFinishedDate() {
		return this.finishedDate;
	}

	public void setFinishedDate(DateTime date) {
		this.finishedDate = date;
	}

	public DateTime getDueDate() {
		return this.dueDate;
	}

	public void setDueDate(DateTime date) {
		this.dueDate = date;
	}

	public DateTime getSkippedDueDate() {
		return this.skippedDueDate;
	}

	public void setSkippedDueDate(DateTime date) {
		this.skippedDueDate = date;
	}

	public DateTime getStartDate() {
		return this.startDate;
	}

	public void setStartDate(DateTime date) {
		this.startDate = date;
	}

	public DateTime getEndDate() {
		return this.endDate;
	}

	public void setEndDate(DateTime date) {
		this.endDate = date;
	}

	public int getProgress() {
		return this.progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Routine getRoutine() {
		return this.routine;
	}

	public void setRoutine(Routine routine) {
		this.routine = routine;
	}

	public boolean isReminderNotificationBar() {
		return this.reminderNotificationBar;
	}

	public boolean isReminderSound() {
		return this.reminderSound;
	}

	public boolean isReminderVibrate() {
		return this.reminderVibrate;
	}

	public Uri getReminderSoundUri() {
		return this.reminderSoundUri;
	}

	public boolean isCalculateFromDueDate() {
		return this.calculateFromDueDate;
	}

	public void setReminderNotificationBar(boolean reminderNotificationBar) {
		this.reminderNotificationBar = reminderNotificationBar;
	}

	public void setReminderSound(boolean reminderSound) {
		this.reminderSound = reminderSound;
	}

	public void setReminderSoundUri(Uri reminderSoundUri) {
		this.reminderSoundUri = reminderSoundUri;
	}

	public void setReminderVibrate(boolean reminderVibrate) {
		this.reminderVibrate = reminderVibrate;
	}

	public Attribute getLocation() {
		return this.location;
	}

	public void setLocation(Attribute location) {
		this.location = location;
	}

	/**
	 * Gets week number that will be repeated in each month.
	 */
	public int getWeekNumber() {
		return this.weekNumber;
	}

	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}

	public int getMonthNumber() {
		return this.monthNumber;
	}

	public void setMonthNumber(int monthNumber) {
		this.monthNumber = monthNumber;
	}

	/**
	 * Gets priority which ranks chore.
	 */
	public int getPriority() {
		return this.priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public ChoreChecklistHelper getHelper() {
		return helper;
	}

	public void setHelper(ChoreChecklistHelper helper) {
		this.helper = helper;
	}

	public boolean isManualChecked() {
		return manualChecked;
	}

	public void setManualChecked(boolean manualChecked) {
		this.manualChecked = manualChecked;
	}

	public Chore(String name, String note) {
		this();
		this.setName(name);
		this.setNote(note);
	}

	/**
	 * Same as the three-argument form with isNew false, so a checked chore gets progress 100.
	 */
	public void checkChore(boolean checked, DateTime dueDate) {
		checkChore(checked, dueDate, false);
	}

	/**
	 * When checked, saves the current state to the backups, sets the finished date from dueDate
	 * and records the completion; when unchecked, deletes the report row keyed by the current
	 * finished date and restores the backups. The dueDate argument is the date being completed,
	 * not necessarily this.dueDate.
	 */
	public void checkChore(boolean checked, DateTime dueDate, boolean isNew) {
		ChoreChecklistApplication app = (ChoreChecklistApplication) ChoreChecklistApplication
				.getInstance();
		ReportDBAdapter adapter = null;
		// Lite builds keep no report, so adapter stays null and every database step below is
		// skipped.
		if (!ChoreChecklistApplication.isLiteVersion) {
			adapter = new ReportDBAdapter(app.getApplicationContext());
		}
		if (checked) {
			if (this.finishedDate != null) {
				this.finishedDateBackup = new DateTime(this.finishedDate
						.getDate());
			}
			if (this.dueDate != null) {
				this.dueDateBackup = new DateTime(this.dueDate.getDate());
			}
			this.progressBackup = this.progress;
			// Daily routines keep the completed day but stamp the current hour and minute, which
			// resetProgress compares against the reset hour; other routines copy the given date
			// with its time.
			if (this.routine != null && this.routine.isDaily()) {
				this.finishedDate = new DateTime(dueDate.getYear(), dueDate
						.getMonth(), dueDate.getDayOfMonth(),
						DateTime.now().getHourOfDay(), DateTime.now()
								.getMinute(), 0);
			} else {
				this.finishedDate = new DateTime(dueDate.getDate());
			}
			// A new chore keeps its current progress, so it is recorded without being marked done.
			if (!isNew) {
				this.progress = 100;
			}
			if (adapter != null) {
				if (!adapter.isOpen()) {
					adapter.open();
				}
				// check if this item has been existed before
				if (adapter.insert(this.getLocalId(), isNew ? dueDate
						: this.getDueDate(), dueDate) == -1) {
					adapter.update(this.getLocalId(), isNew ? dueDate : this
							.getDueDate(), dueDate);
				}

				adapter.close();
			}
		} else {
			if (adapter != null) {
				if (!adapter.isOpen()) {
					adapter.open();
				}

				// Must run before finishedDate is restored below, because the row is found by the
				// finished date the check set.
				adapter.deleteByCompletionDate(this.getLocalId(),
						this.finishedDate);

				adapter.close();
			}
			// Without a backup the chore goes back to unfinished; a missing due date backup leaves
			// the current due date as it is.
			if (this.finishedDateBackup != null) {
				this.finishedDate = new DateTime(this.finishedDateBackup
						.getDate());
			} else {
				this.finishedDate = null;
			}
			if (this.dueDateBackup != null) {
				this.dueDate = new DateTime(this.dueDateBackup.getDate());
			}
			this.progress = this.progressBackup;
		}
	}

	/**
	 * Reverses the last check the same way as checkChore(false, ...): deletes the report row for
	 * the current finished date, then restores the backups, which are left in place afterwards.
	 */
	public void undo() {
		ChoreChecklistApplication app = (ChoreChecklistApplication) ChoreChecklistApplication
				.getInstance();
		ReportDBAdapter adapter = null;
		if (!ChoreChecklistApplication.isLiteVersion) {
			adapter = new ReportDBAdapter(app.getApplicationContext());
		}
		if (adapter != null) {
			if (!adapter.isOpen()) {
				adapter.open();
			}

			adapter.deleteByCompletionDate(this.getLocalId(), this.finishedDate);

			adapter.close();
		}
		if (this.finishedDateBackup != null) {
			this.finishedDate = new DateTime(this.finishedDateBackup.getDate());
		} else {
			this.finishedDate = null;
		}
		if (this.dueDateBackup != null) {
			this.dueDate = new DateTime(this.dueDateBackup.getDate());
		}
		this.progress = this.progressBackup;
	}

	public boolean isReminderEnabled() {
		return this.reminderEnabled;
	}

	public void setReminderEnabled(boolean reminderEnabled) {
		this.reminderEnabled = reminderEnabled;
	}

	public int getReminderHour() {
		return this.reminderHour;
	}

	public void setReminderHour(int reminderHour) {
		this.reminderHour = reminderHour;
	}

	public int getReminderMinute() {
		return this.reminderMinute;
	}

	public void setReminderMinute(int reminderMinute) {
		this.reminderMinute = reminderMinute;
	}

	public int getReminderDuration() {
		return this.reminderDuration;
	}

	public void setReminderDuration(int reminderDuration) {
		this.reminderDuration = reminderDuration;
	}

	public void setCalculateFromDueDate(boolean calculateFromDueDate) {
		this.calculateFromDueDate = calculateFromDueDate;
	}

	public boolean isDone() {
		if (this.progress == 100) {
			return true;
		}

		return false;
	}

	/**
	 * A chore counts as one-time when it has no routine or the routine's frequency number is zero
	 * or negative; calculateDueDate returns without change in the latter case.
	 */
	public boolean isOneTimeChore() {
		if (this.routine == null
				|| this.routine.getFrequencyNumber() <= 0) {
			return true;
		}

		return false;
	}

	/**
	 * Calculates alarm time for Android standard alarm.
	 */
	public DateTime getAlarmTime() {
		// Without a due date there is nothing to anchor the alarm to.
		if (this.dueDate == null) {
			return null;
		}

		// Copying first keeps the due date untouched by setTime and addMinutes. Example: a due
		// date at 18:00 with a duration of 30 gives 17:30; with duration 0 and a reminder of 7:15
		// the alarm is 7:15 on the due day.
		DateTime alarmTime = new DateTime(this.dueDate.getDate());
		if (this.getReminderDuration() <= 0) {
			alarmTime.setTime(this.getReminderHour(), this.getReminderMinute());
		} else {
			alarmTime.addMinutes(this.getReminderDuration() * -1);
		}

		return alarmTime;
	}

	/**
	 * Returns the formatted alarm time followed by one space, ready to prefix other text, or an
	 * empty string when reminders are off, there is no due date, or the alarm falls on a day
	 * before today.
	 */
	public String getAlarmTimeString() {
		String alarmTime;
		DateTime d = this.getAlarmTime();
		if (!this.isReminderEnabled()
				|| d == null
				|| d.before(DateTime.today(), true)) {
			alarmTime = "";
		} else {
			alarmTime = DateTime.formatTime(true, d);
		}

		// Also turns a null from formatTime into the empty string.
		if (alarmTime != null && !alarmTime.equalsIgnoreCase("")) {
			alarmTime = alarmTime + " ";
		} else {
			alarmTime = "";
		}

		return alarmTime;
	}

	/**
	 * Returns 0 when there is no alarm time; otherwise the date-time id plus the local id hash, so
	 * two chores alarming at the same moment normally get different ids.
	 */
	public int getAlarmId() {
		DateTime d = this.getAlarmTime();
		int alarmId = 0;
		if (d != null) {
			// combines alarm time and chore id to generate alarm id
			alarmId = d.getDateTimeId(false)
					+ Chore.convertChoreIdToInt(this.getLocalId());
		}

		return alarmId;
	}

	/**
	 * Maps an id string to its String.hashCode, or 0 for null; the value depends only on the
	 * characters, so it is the same on every run.
	 */
	public static int convertChoreIdToInt(String guidString) {
		int result = 0;

		if (guidString != null) {
			result = guidString.hashCode();
		}

		return result;
	}

	/**
	 * Rebuilds a chore in exactly the order writeToParcel writes it; the first three reads take a
	 * string, a string and an int for id, name and active flag, which writeToParcel leaves to the
	 * Item superclass write.
	 */
	public static final Parcelable.Creator<Chore> CREATOR = new Parcelable.Creator<Chore>() {
		// reconstruct Chore from a Parcel
		public Chore createFromParcel(Parcel in) {
			Chore chore = new Chore();
			chore.setId(in.readString());
			chore.setName(in.readString());
			chore.setActive(in.readInt() == 1);
			chore.setLocalId(in.readString());
			chore.note = in.readString();

			chore.dayPattern = in.readString();
			// An empty string stands for a null date, matching writeToParcel; other values are
			// parsed as LongDateTime without a locale argument, as they were formatted.
			String finishedDate = in.readString();
			chore.finishedDate = finishedDate
					.equalsIgnoreCase("") ? null : DateTime
					.parse(DateTimeFormatType.LongDateTime, finishedDate);
			String skippedDueDate = in.readString();
			chore.skippedDueDate = skippedDueDate
					.equalsIgnoreCase("") ? null : DateTime
					.parse(DateTimeFormatType.LongDateTime, skippedDueDate);
			String dueDate = in.readString();
			chore.dueDate = dueDate.equalsIgnoreCase("") ? null : DateTime
					.parse(DateTimeFormatType.LongDateTime, dueDate);
			String startDate = in.readString();
			chore.startDate = startDate.equalsIgnoreCase("") ? null : DateTime
					.parse(DateTimeFormatType.LongDateTime, startDate);
			String endDate = in.readString();
			chore.endDate = endDate.equalsIgnoreCase("") ? null : DateTime
					.parse(DateTimeFormatType.LongDateTime, endDate);

			chore.weekNumber = in.readInt();
			chore.monthNumber = in.readInt();
			chore.progress = in.readInt();
			chore.priority = in.readInt();

			chore.reminderEnabled = in.readInt() == 1;
			chore.reminderHour = in.readInt();
			chore.reminderMinute = in.readInt();
			chore.reminderDuration = in.readInt();
			chore.reminderNotificationBar = in.readInt() == 1;
			chore.reminderSound = in.readInt() == 1;
			chore.reminderVibrate = in.readInt() == 1;
			// Nested parcelables need their own class loaders to be found when the Parcel is
			// unmarshalled.
			chore.reminderSoundUri = in.readParcelable(Uri.class.getClassLoader());
			chore.calculateFromDueDate = in.readInt() == 1;

			chore.location = in.readParcelable(Attribute.class
					.getClassLoader());
			// The routine is read last, matching the last writeParcelable in writeToParcel.
			chore.routine = in.readParcelable(Routine.class
					.getClassLoader());

			return chore;
		}

		public Chore[] newArray(int size) {
			return new Chore[size];
		}
	};

	/**
	 * Fills this chore from a chore element's attributes; absent attributes leave fields at their
	 * current values. The routine must already be set, since the daily check below dereferences
	 * it, and the name attribute is read without a null check, so the element must carry it.
	 */
	public void fromXml(Node chore) {
		NamedNodeMap atts = chore.getAttributes();

		// A missing id, or the literal text null, gets a fresh random UUID so every loaded chore
		// has a local id.
		if (atts.getNamedItem("id") != null && !atts.getNamedItem("id").getNodeValue().equalsIgnoreCase("null")) {
			this.setLocalId(atts.getNamedItem("id").getNodeValue());
		} else {
			this.setLocalId(UUID.randomUUID().toString());
		}
		if (atts.getNamedItem(CommonXmlFormatConstants.ServerID) != null && !atts.getNamedItem(CommonXmlFormatConstants.ServerID).getNodeValue().equalsIgnoreCase("null")) {
			this.setId(atts.getNamedItem(CommonXmlFormatConstants.ServerID)
					.getNodeValue());
		}
		this.setName(Utility.HtmlDecode(atts.getNamedItem("name")
				.getNodeValue()));
		if (atts.getNamedItem("note") != null) {
			this.setNote(Utility.HtmlDecode(atts.getNamedItem("note")
					.getNodeValue()));
		}
		if (atts.getNamedItem("finishedDate") != null) {
			// isLongDate picks between the date-only and date-time formats, so both forms are
			// accepted; parsing uses Locale.US to match toXml.
			this.setFinishedDate(DateTime.parse(DateTime
					.isLongDate(atts.getNamedItem("finishedDate")
							.getNodeValue()) ? DateTimeFormatType.LongDate
					: DateTimeFormatType.LongDateTime, atts.getNamedItem(
					"finishedDate").getNodeValue(), Locale.US));
		}

		if (atts.getNamedItem("dayPattern") != null) {
			this.setDayPattern(atts.getNamedItem("dayPattern").getNodeValue());
		}

		if (atts.getNamedItem("skippedDueDate") != null) {
			this.setSkippedDueDate(DateTime.parse(DateTime
					.isLongDate(atts.getNamedItem("skippedDueDate")
							.getNodeValue()) ? DateTimeFormatType.LongDate
					: DateTimeFormatType.LongDateTime, atts.getNamedItem(
					"skippedDueDate").getNodeValue(), Locale.US));
		}

		if (atts.getNamedItem("startDate") != null) {
			this.setStartDate(DateTime.parse(DateTime
					.isLongDate(atts.getNamedItem("startDate").getNodeValue()) ? DateTimeFormatType.LongDate
					: DateTimeFormatType.LongDateTime, atts.getNamedItem(
					"startDate").getNodeValue(), Locale.US));
		}
		if (atts.getNamedItem("endDate") != null) {
			this.setEndDate(DateTime.parse(DateTime
					.isLongDate(atts.getNamedItem("endDate").getNodeValue()) ? DateTimeFormatType.LongDate
					: DateTimeFormatType.LongDateTime, atts.getNamedItem(
					"endDate").getNodeValue(), Locale.US));
		}
		// A seasonal range that ended before today moves forward by exactly one year per load, so
		// start Mar 1 and end Mar 31 of one year become the same days a year later; the setter
		// calls after addYears store the same objects again.
		if (this.getEndDate() != null
				&& this.getEndDate().before(DateTime.today(), true)
				&& this.getStartDate() != null) {
			// advances both dates to next year
			this.getStartDate().addYears(1);
			this.setStartDate(this.getStartDate());
			this.getEndDate().addYears(1);
			this.setEndDate(this.getEndDate());
		}

		if (atts.getNamedItem("weekNumber") != null) {
			this.setWeekNumber(Integer.parseInt(atts.getNamedItem("weekNumber")
					.getNodeValue()));
		}
		if (atts.getNamedItem("monthNumber") != null) {
			this.setMonthNumber(Integer.parseInt(atts
					.getNamedItem("monthNumber").getNodeValue()));
		}

		if (atts.getNamedItem("calculateFromDueDate") != null) {
			this.setCalculateFromDueDate(Boolean.parseBoolean(atts
					.getNamedItem("calculateFromDueDate").getNodeValue()));
		}
		if (atts.getNamedItem("dueDate") != null) {
			this.setDueDate(DateTime.parse(DateTime
					.isLongDate(atts.getNamedItem("dueDate").getNodeValue()) ? DateTimeFormatType.LongDate
					: DateTimeFormatType.LongDateTime, atts.getNamedItem(
					"dueDate").getNodeValue(), Locale.US));
		}
		// Daily routines get their due date recomputed from today, the finished date, the pattern
		// and the start, end and skipped dates, all parsed above; progress is read afterwards and
		// does not influence it.
		if(this.routine.isDaily()) {
			this.calculateDueDate();
		}
		if (atts.getNamedItem("progress") != null) {
			this.setProgress(Integer.parseInt(atts.getNamedItem("progress")
					.getNodeValue()));
		}
		if (atts.getNamedItem("priority") != null) {
			this.setPriority(Integer.parseInt(atts.getNamedItem("priority")
					.getNodeValue()));
		}
		if (atts.getNamedItem("reminderEnabled") != null) {
			this.setReminderEnabled(Boolean.parseBoolean(atts.getNamedItem(
					"reminderEnabled").getNodeValue()));
		}
		if (atts.getNamedItem("reminderHour") != null) {
			this.setReminderHour(Integer.parseInt(atts.getNamedItem(
					"reminderHour").getNodeValue()));
		}
		if (atts.getNamedItem("reminderMinute") != null) {
			this.setReminderMinute(Integer.parseInt(atts.getNamedItem(
					"reminderMinute").getNodeValue()));
		}
		if (atts.getNamedItem("reminderDuration") != null) {
			this.setReminderDuration(Integer.parseInt(atts.getNamedItem(
					"reminderDuration").getNodeValue()));
		}
		if (atts.getNamedItem("reminderNotificationBar") != null) {
			this.setReminderNotificationBar(Boolean.parseBoolean(atts
					.getNamedItem("reminderNotificationBar").getNodeValue()));
		}
		if (atts.getNamedItem("reminderSound") != null) {
			this.setReminderSound(Boolean.parseBoolean(atts.getNamedItem(
					"reminderSound").getNodeValue()));
		}
		if (atts.getNamedItem("reminderVibrate") != null) {
			this.setReminderVibrate(Boolean.parseBoolean(atts.getNamedItem(
					"reminderVibrate").getNodeValue()));
		}
		if (atts.getNamedItem("reminderSoundUri") != null) {
			this.setReminderSoundUri(Uri.parse(Utility.HtmlDecode(atts
					.getNamedItem("reminderSoundUri").getNodeValue())));
		}
		ChoreChecklistApplication app = (ChoreChecklistApplication) ChoreChecklistApplication
				.getInstance();
		// The location is matched by name in the application's list; findAttribute falls back to
		// the list's first entry when no name matches.
		if (atts.getNamedItem("location") != null && !atts.getNamedItem("location").getNodeValue().equalsIgnoreCase("null")) {
			String locationName = Utility.HtmlDecode(atts.getNamedItem("location")
					.getNodeValue());
			this.setLocation(findAttribute(app.getLocations(), locationName));
		}

		// checks the notification channel of this chore
		if (this.isReminderEnabled()) {
			// It runs after the local id and sound URI are set, the two values
			// getNotificationChannelId combines.
			app.checkNotificationChannel(this);
		}
	}

	/**
	 * Case-insensitive name lookup; a null name or no match returns the first element, so the list
	 * must not be empty.
	 */
	public Attribute findAttribute(ArrayList<Attribute> attributes, String attributeName)
	{
		if(attributeName != null)
		{
			for (Attribute att : attributes) {
				if(att.getName().equalsIgnoreCase(attributeName)){
					return att;
				}
			}
		}

		return attributes.get(0);
	}

	public void calculateDueDate() {
		this.calculateDueDate(false);
	}

	/**
	 * Rewinds the due date one period at a time until it is before today, then calculates forward
	 * with isVacation true, which lets the forward search accept a date even if the chore was
	 * finished after the preceding due date. Example for weekly: a due date 10 days ahead steps to
	 * 3 days ahead, then to 4 days ago.
	 */
	public void calculateDueDateForVacation() {
		if (this.routine.getFrequencyNumber() <= 0 ||
				this.routine.getFrequencyType() == null) {
			return;
		}
		if (this.dueDate != null) {
			// moves due date to the past first.
			DateTime dueDate = this.dueDate;
			// The do-while steps back at least once, even when the due date is already in the
			// past.
			do {
				dueDate = getPreviousDueDate(dueDate);
			} while (!dueDate.before(DateTime.today(), true));
			this.dueDate = dueDate;
		}
		this.calculateDueDate(true);
	}

	/**
	 * Sets dueDate to the next scheduled date. The starting point is the current due date or the
	 * finished date, per calculateFromDueDate, and the search floor is today, or the start date
	 * when that lies in the future.
	 */
	public void calculateDueDate(boolean isVacation) {
		if (this.routine.getFrequencyNumber() <= 0 || this.routine.getFrequencyType() == null) {
			return;
		}

		DateTime currentDate = null;
		if (this.isCalculateFromDueDate()) {
			if (this.dueDate != null) {
				currentDate = new DateTime(this.dueDate.getDate());
			}
		} else {
			if (this.finishedDate != null) {
				currentDate = new DateTime(this.finishedDate.getDate());
			}
		}

		DateTime templateDate = DateTime.today();
        if(this.startDate != null && this.startDate.after(DateTime.today(), true)) {
            // schedule is for the upcoming dates
            templateDate = new DateTime (this.startDate.getDate());
        }

        DateTime tmpDueDate = this.calculateDueDate(isVacation, currentDate, templateDate);

		// checks if schedule will be affected by vacation
		if (this.routine.hasVacationDate()) {
			// moves tmpDueDate out of vacation range if it hits the vacation days
			while (!tmpDueDate.before(this.routine.getVacationStartDate(), true) &&
					!tmpDueDate.after(this.routine.getVacationEndDate(), true)) {
				// restarts the calculation from the end of the vacation
				DateTime oldDate = new DateTime(this.routine.getVacationEndDate().getDate());
				if(this.routine.isDaily()) {
					oldDate.addDays(1);
				}
				tmpDueDate = this.calculateDueDate(isVacation, tmpDueDate, oldDate);
			}
        }

		// Stores a copy so the due date does not share a DateTime with the candidate objects used
		// above.
		this.dueDate = new DateTime(tmpDueDate.getDate());
	}

	/**
	 * Returns the next date that fits the routine after templateDate, or templateDate itself for
	 * daily routines; for non-daily routines currentDate is advanced in place by the frequency
	 * until it passes every test.
	 */
	private DateTime calculateDueDate(boolean isVacation, DateTime currentDate, DateTime templateDate) {
		if (this.routine.isDaily()) {
			DateTime nextDate = new DateTime(templateDate.getDate());
			// Once the end date is on or before the floor, the floor is returned unchanged.
			if (this.endDate != null && !this.endDate.after(nextDate, true)) {
				// schedule has ended
				return nextDate;
			}

			// if there is an expected pattern, we use pattern as a priority
			if (this.dayPattern != null && !this.dayPattern.equalsIgnoreCase("")) {
				// Starting one day early makes the loop run at least once, so the pattern scan
				// decides the date. The loop keeps scanning while the candidate is before the
				// floor, is the floor but already finished that day, or is not after the skipped
				// date.
				nextDate.addDays(-1);
				while ((nextDate.before(templateDate, true) || (nextDate
						.isSame(templateDate, true) && this.finishedDate != null && this.finishedDate
						.isSame(nextDate, true)))
						|| (this.skippedDueDate != null && !nextDate.after(
								this.skippedDueDate, true))) {
					// finds next date after templateDate that matches week pattern
					int d = nextDate.getDayOfWeek();

					// Doubling the pattern lets the scan run across the week's end: index i stands
					// for day number i + 1 modulo seven, and the scan starts at index d, the day
					// after the candidate. Example: d = 6 and pattern 1000000 match index 7,
					// moving the candidate 7 + 1 - 6 = 2 days ahead.
					String weekPattern = this.dayPattern + this.dayPattern;
					for (int i = d; i < (d + 7); i++) {
						// check each date of current week
						if (weekPattern.substring(i, i + 1).equalsIgnoreCase("1")) {
							nextDate.addDays(i + 1 - d);
							break;
						}
					}
				}
			} else {
				// Without a pattern every day qualifies: the floor date unless it was already
				// finished that day, and never on or before the skipped date.
				if (this.finishedDate != null &&
						this.finishedDate.isSame(templateDate, true)) {
					// today has been checked already
					nextDate.addDays(1); // need to move to next day
				}
	
				// Example: the skipped date is Friday and the candidate is Thursday, so the result
				// becomes Saturday.
				if (this.skippedDueDate != null && !nextDate.after(this.skippedDueDate, true)) {
					nextDate = new DateTime(this.skippedDueDate.getDate());
					nextDate.addDays(1);
				}
			}
	
			return nextDate;
		}

		// advances the current date by the routine frequency until it fits the schedule
		while (true) {
			// A candidate is accepted only when it is after the floor, the chore was not already
			// finished within the period ending at it (ignored for vacation recalculation), it is
			// after any skipped date and not before the start date; otherwise it is advanced one
			// period and tested again.
			if (currentDate != null && currentDate.after(templateDate, true)
					&& (this.weekNumber <= 0 || !currentDate.before(templateDate, true))
					&& (!isFinishedAfterPreviousDueDate(currentDate) || isVacation)) {
				if (this.skippedDueDate == null || currentDate.after(this.skippedDueDate, true)) {
					// A date before the start date is passed over. A date past the end date is still
					// returned, and isInactiveChore then marks the chore.
					if (this.startDate == null || !this.startDate.after(currentDate, true)) {
						return currentDate;
					}
				}
			}

			// With no base date the first candidate is one period after the floor.
			if (currentDate == null) {
				currentDate = new DateTime(templateDate.getDate());
			}

			int num = this.routine.getFrequencyNumber();
			FrequencyType type = this.routine.getFrequencyType();
			if (num > 0 && type != null) {
				switch (type) {
					case Daily:
						currentDate.addDays(num);
						break;
					case Weekly:
						currentDate.addWeeks(num);
						break;
					case Monthly:
						// For an nth-week rule, candidates are generated from the start date's
						// month (or the base date's), stepping num months, until one falls after
						// the base date, which keeps every-n-months rules in step with the start.
						// Example: start in January, num 2, base in April: January, March and May
						// are tried and May's date is used.
						if (this.weekNumber > 0) {
							int year;
							int month;
							if (this.startDate != null) {
								year = this.startDate.getYear();
								month = this.startDate.getMonth();
							} else {
								year = currentDate.getYear();
								month = currentDate.getMonth();
							}
							DateTime newDate = DateTime.getFirstDayOfMonth(year, month);
							DateTime tmpDate = new DateTime(currentDate.getDate());
							while (!tmpDate.after(currentDate, true)) {
								tmpDate = getNextDueDate(newDate,
										this.weekNumber, this.dayPattern);
								// A future start date that itself matches the rule is returned at
								// once, before the acceptance test at the top of the loop.
								if (this.startDate != null
										&& this.startDate.after(DateTime.today(), true)
										&& tmpDate.isSame(this.startDate, true)) {
									Log.v("calcuate due date", "due date is as same as the start date.");
									return tmpDate;
								}

								newDate.addMonths(num);
							}
							currentDate = new DateTime(tmpDate.getDate());
						} else {
							currentDate.addMonths(num);
						}
						break;
					case Yearly:
						if (this.weekNumber > 0 && this.monthNumber > 0) {
							// uses the week pattern inside the configured month
							DateTime newDate = DateTime.getFirstDayOfMonth(currentDate.getYear(), this.monthNumber - 1);
							DateTime tmpDate = new DateTime(currentDate.getDate());
							while (!tmpDate.after(currentDate, true)) {
								tmpDate = getNextDueDate(newDate, this.weekNumber, this.dayPattern);
								newDate.addYears(num);
							}
							currentDate = new DateTime(tmpDate.getDate());
						} else {
							currentDate.addYears(num);
						}
						break;
				}
			}
		}
	}

	/**
	 * Finds a date in firstDay's month for the week rule: for 1 to 4 the nth occurrence of the
	 * weekday given by the pattern's first '1' (its index plus one), for 5 that weekday's last
	 * occurrence, for 6 the month's last day, and null for anything else. firstDay must be the
	 * first day of the month.
	 */
	private DateTime getNextDueDate(DateTime firstDay, int weekNumber,
			String dayPattern) {
		if (weekNumber < 5)
        {
        	boolean matched = false;
			DateTime newDate = new DateTime(firstDay.getDate());
			// find the first day in the pattern
			int day = dayPattern.indexOf("1") + 1;
			int firstDayOfWeek = firstDay.getDayOfWeek();

			// Example: the month starts on day 3 of the week and the pattern's first '1' is day 5,
			// so week 2 lands 5 - 3 + 7 = 9 days later.
			if (day > firstDayOfWeek)
			{
				// find same week day
				newDate.addDays(day - firstDayOfWeek + (weekNumber - 1) * 7);
				matched = true;
			}

			// Example: the month starts on day 3 and the wanted day is 2, so week 1 lands 2 + 7 -
			// 3 = 6 days later, on the following week's day 2.
			if (!matched && day < firstDayOfWeek)
			{
				// find same week day on next week
				newDate.addDays((day + 7 - firstDayOfWeek) + (weekNumber - 1) * 7);
				matched = true;
			}

			if (!matched && day == firstDayOfWeek)
			{
				// find same week day
				newDate.addDays((weekNumber - 1) * 7);
			}

			return newDate;
		}

        if (weekNumber == 5)
        {
			// find last week day in this month
			int day = dayPattern.indexOf("1") + 1;
			DateTime lastDay = DateTime.getLastDayOfMonth(firstDay.getYear(), firstDay.getMonth());
			DateTime newDate = new DateTime(lastDay.getDate());
			int lastDayOfWeek = lastDay.getDayOfWeek();
			// Example: the month's last day is day 4 of the week; wanted day 6 gives 6 - 4 - 7 =
			// -5, the previous week's day 6, while wanted day 2 gives 2 - 4 = -2.
			if (day > lastDayOfWeek)
			{
				// find same week day of last month week
				newDate.addDays((day - lastDayOfWeek) - 7);
			}
			else
			{
				// find same day of last month week
				newDate.addDays(day - lastDayOfWeek);
			}

			return newDate;
		}

        if (weekNumber == 6)
			return DateTime.getLastDayOfMonth(firstDay.getYear(), firstDay.getMonth());

		return null;
	}

	/**
	 * True when the chore was finished after the due date one period before pendingDueDate,
	 * meaning that period is already done and the forward search must move on. Example for weekly:
	 * pending the 15th, previous the 8th, finished the 10th gives true.
	 */
	private boolean isFinishedAfterPreviousDueDate(DateTime pendingDueDate) {
		// finished day should after its previous due date
		DateTime previousDate = getPreviousDueDate(pendingDueDate);
		return (this.finishedDate != null && this.finishedDate.after(
				previousDate, true));
	}

	/**
	 * Steps back one period from a copy of currentDate; with no frequency the copy is returned
	 * unchanged.
	 */
	private DateTime getPreviousDueDate(DateTime currentDate)
	{
		DateTime previousDate = new DateTime(currentDate.getDate());
		FrequencyType type = this.routine.getFrequencyType();
		int num = this.routine.getFrequencyNumber();
		if (num > 0 && type != null)
		{
			switch (type) {
				case Daily:
					// A daily pattern that is neither empty nor all seven days steps back to the
					// nearest earlier flagged weekday rather than by num days, so num is not used
					// in that case.
					if (this.dayPattern != null
							&& !this.dayPattern.equalsIgnoreCase("") && !this.dayPattern.equalsIgnoreCase("1111111")) {
						int totalCredit = 0;
						do {
							int d = previousDate.getDayOfWeek();

							// search back up to 7 days
							String weekPattern = this.dayPattern + this.dayPattern;
							// Scans back from the day before the current one; index i - 1 of the
							// doubled pattern stands for day i, reached by adding i - d - 7 days.
							// Example: d = 3 and pattern 0100000 match at i = 9, a step of -1 day.
							for (int i = (d + 7 - 1); i >= 1; i--) {
								// check each date of current week
								if (weekPattern.substring(i - 1, i).equalsIgnoreCase("1")) {
									previousDate.addDays(i - d - 7);
									totalCredit++;
									break;
								}
							}
						} while (totalCredit < 1);
					} else {
						previousDate.addDays(num * -1);
					}
					break;
				case Weekly:
					previousDate.addWeeks(num * -1);
					break;
				case Monthly:
					// Week rules (a week number with a pattern, or week number 6 alone) step back
					// num months and recompute the rule's date in that month, so the result need
					// not fall on the same day of the month.
					if (this.weekNumber > 0 && this.dayPattern != null || this.weekNumber == 6) {
						previousDate.addMonths(num * -1);
						previousDate = getNextDueDate(DateTime.getFirstDayOfMonth(previousDate.getYear(), previousDate.getMonth()),
								this.weekNumber, this.dayPattern);
					} else {
						previousDate.addMonths(num * -1);
					}
					break;
				case Yearly:
					// The yearly week rule recomputes in monthNumber's month of the earlier year.
					if (this.weekNumber > 0 && this.monthNumber > 0 && this.dayPattern != null) {
						previousDate.addYears(num * -1);
						previousDate = getNextDueDate(DateTime.getFirstDayOfMonth(previousDate.getYear(), this.monthNumber - 1),
								this.weekNumber, this.dayPattern);
					} else {
						previousDate.addYears(num * -1);
					}
					break;
			}
		}

		return previousDate;
	}

	/**
	 * Writes one self-closing chore element with single-quoted attributes; each attribute after
	 * the id starts with the quote that closes the previous value. Text goes through HtmlEncode
	 * and dates use LongDateTime in Locale.US, which fromXml reads back. It also changes the
	 * chore: a missing local id is generated and a missing due date is calculated.
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("\t\t<chore ");

		if (this.getId() != null) {
			sb.append(CommonXmlFormatConstants.ServerID + "='");
			sb.append(this.getId());
			sb.append("' ");
		}

		// An empty id or the literal text null is replaced, mirroring fromXml, so the written id
		// reads back as a real id.
		if (this.getLocalId() == null || this.getLocalId().equalsIgnoreCase("") || this.getLocalId().equalsIgnoreCase("null")) {
			setLocalId(UUID.randomUUID().toString());
		}
		sb.append(" id='");
		sb.append(this.getLocalId());
		sb.append("' name='");
		sb.append(Utility.HtmlEncode(this.getName()));
		if (this.getNote() != null && !this.getNote().equalsIgnoreCase("")) {
			sb.append("' note='");
			sb.append(Utility.HtmlEncode(this.getNote()));
		}
		if (this.getDayPattern() != null && !this.getDayPattern().equalsIgnoreCase("")) {
			sb.append("' dayPattern='");
			sb.append(Utility.HtmlEncode(this.getDayPattern()));
		}
		if (this.getFinishedDate() != null) {
			sb.append("' finishedDate='");
			sb
					.append(DateTime.format(DateTimeFormatType.LongDateTime,
							this.getFinishedDate(), Locale.US));
		}
		if (this.getSkippedDueDate() != null) {
			sb.append("' skippedDueDate='");
			sb.append(DateTime.format(DateTimeFormatType.LongDateTime,
					this.getSkippedDueDate(), Locale.US));
		}
		if (this.getStartDate() != null) {
			sb.append("' startDate='");
			sb.append(DateTime.format(DateTimeFormatType.LongDateTime, this
					.getStartDate(), Locale.US));
		}
		if (this.getEndDate() != null) {
			sb.append("' endDate='");
			sb.append(DateTime.format(DateTimeFormatType.LongDateTime, this
					.getEndDate(), Locale.US));
		}
		if (this.getWeekNumber() > 0) {
			sb.append("' weekNumber='");
			sb.append(Integer.toString(this.getWeekNumber()));
		}
		if (this.getMonthNumber() > 0) {
			sb.append("' monthNumber='");
			sb.append(Integer.toString(this.getMonthNumber()));
		}

		// The due date is calculated here only when absent, which needs a routine; a chore with no
		// frequency stays without a due date and the attribute is left out.
		if (getDueDate() == null) {
			this.calculateDueDate();
		}
		if (getDueDate() != null) {
			sb.append("' dueDate='");
			sb.append(DateTime.format(DateTimeFormatType.LongDateTime, getDueDate(),
					Locale.US));
		}
		sb.append("' progress='");
		sb.append(Integer.toString(this.getProgress()));

		sb.append("' priority='");
		sb.append(Integer.toString(this.getPriority()));

		sb.append("' reminderEnabled='");
		sb.append(this.isReminderEnabled());
		sb.append("' reminderHour='");
		sb.append(Integer.toString(this.getReminderHour()));
		sb.append("' reminderMinute='");
		sb.append(Integer.toString(this.getReminderMinute()));
		sb.append("' reminderDuration='");
		sb.append(Integer.toString(this.getReminderDuration()));
		sb.append("' reminderNotificationBar='");
		sb.append(this.isReminderNotificationBar());
		sb.append("' reminderSound='");
		sb.append(this.isReminderSound());
		sb.append("' reminderVibrate='");
		sb.append(this.isReminderVibrate());
		if (this.getReminderSoundUri() != null) {
			sb.append("' reminderSoundUri='");
			sb.append(Utility.HtmlEncode(this.getReminderSoundUri()
					.toString()));
		}

		sb.append("' calculateFromDueDate='");
		sb.append(this.isCalculateFromDueDate());

		if (this.getLocation() != null) {
			sb.append("' location='");
			sb
					.append(Utility.HtmlEncode(this.getLocation()
							.getName()));
		}

		sb.append("'/>\n");

		return sb.toString();
	}

	/**
	 * The order of writes is the contract with CREATOR.createFromParcel, so a new field goes at
	 * the same position in both; null dates become empty strings and booleans become 1 or 0.
	 */
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(this.localId);
		out.writeString(this.note);
		out.writeString(this.dayPattern);
		out.writeString((this.finishedDate != null) ? DateTime.format(
				DateTimeFormatType.LongDateTime, this.finishedDate) : "");
		out.writeString((this.skippedDueDate != null) ? DateTime.format(
				DateTimeFormatType.LongDateTime, this.skippedDueDate) : "");
		out.writeString((this.dueDate != null) ? DateTime.format(
				DateTimeFormatType.LongDateTime, this.dueDate) : "");
		out.writeString((this.startDate != null) ? DateTime.format(
				DateTimeFormatType.LongDateTime, this.startDate) : "");
		out.writeString((this.endDate != null) ? DateTime.format(
				DateTimeFormatType.LongDateTime, this.endDate) : "");
		out.writeInt(this.weekNumber);
		out.writeInt(this.monthNumber);
		out.writeInt(this.progress);
		out.writeInt(this.priority);
		out.writeInt(this.reminderEnabled ? 1 : 0);
		out.writeInt(this.reminderHour);
		out.writeInt(this.reminderMinute);
		out.writeInt(this.reminderDuration);
		out.writeInt(this.reminderNotificationBar ? 1 : 0);
		out.writeInt(this.reminderSound ? 1 : 0);
		out.writeInt(this.reminderVibrate ? 1 : 0);
		out.writeParcelable(this.reminderSoundUri, flags);
		out.writeInt(this.calculateFromDueDate ? 1 : 0);
		out.writeParcelable(this.location, flags);
		out.writeParcelable(this.routine, flags);
	}

	/**
	 * Copies fields from copy into this chore; the DateTime, Uri and Attribute objects are shared
	 * rather than duplicated, so changing one in place, for example with addYears, affects both
	 * chores.
	 */
	public void clone(Chore copy) {
		this.setLocalId(copy.getLocalId());
		this.setName(copy.getName());
		this.setNote(copy.getNote());
		this.setDayPattern(copy.getDayPattern());
		this.setFinishedDate(copy.getFinishedDate());
		this.setSkippedDueDate(copy.getSkippedDueDate());
		this.setDueDate(copy.getDueDate());
		this.setStartDate(copy.getStartDate());
		this.setEndDate(copy.getEndDate());
		this.setWeekNumber(copy.getWeekNumber());
		this.setMonthNumber(copy.getMonthNumber());
		this.setProgress(copy.getProgress());
		this.setPriority(copy.getPriority());
		this.setReminderEnabled(copy.isReminderEnabled());
		this.setReminderHour(copy.getReminderHour());
		this.setReminderMinute(copy.getReminderMinute());
		this.setReminderDuration(copy.getReminderDuration());
		this.setReminderNotificationBar(copy.isReminderNotificationBar());
		this.setReminderSound(copy.isReminderSound());
		this.setReminderVibrate(copy.isReminderVibrate());
		this.setReminderSoundUri(copy.getReminderSoundUri());
		this.setCalculateFromDueDate(copy.isCalculateFromDueDate());
		this.setLocation(copy.getLocation());
	}

	/**
	 * Sets progress back to 0 when a finished chore's period has moved on, so it shows as pending
	 * again; it acts only on chores that are done, have a finished date and have a routine with a
	 * frequency type.
	 */
	public void resetProgress() {
		if (this.routine != null &&
				this.finishedDate != null &&
				this.progress == 100 &&
				this.routine.getFrequencyType() != null) {
			// Once-a-day chores reset by clock time rather than by due date.
			if (this.routine.getFrequencyType() == FrequencyType.Daily &&
					this.routine.getFrequencyNumber() == 1) {
				DateTime today = DateTime.today();
				if (Chore.resetProgressHour == 0) {
					// resets until next day (0AM)
					if (this.finishedDate.before(DateTime.today(), true)) {
						this.progress = 0;
					}
				} else {
					// resets once the configured hour of today has passed
					DateTime resetDate = new DateTime(today.getYear(),
							today.getMonth(),
							today.getDayOfMonth(), Chore.resetProgressHour, 0, 0);
					// Example with reset hour 4: finished yesterday at 23:00 and now 05:00, the
					// finish is before today's 04:00 and now is not, so progress resets; at 03:00
					// it stays done.
					if (this.finishedDate.before(resetDate, false) &&
							!DateTime.now().before(resetDate, false)) {
						this.progress = 0;
					}

					// checks against yesterday's reset time
					DateTime d = DateTime.yesterday();
					resetDate = new DateTime(d.getYear(),
							d.getMonth(),
							d.getDayOfMonth(), Chore.resetProgressHour, 0, 0);
					// A finish before yesterday's reset time is stale whatever the current hour.
					if (this.finishedDate.before(resetDate, false)) {
						this.progress = 0;
					}
				}
			} else {
				// currentDate becomes a point about half a period before the due date: ceil(n/2)
				// days for daily, 3n days for weekly, two weeks for monthly 1, n/2 months rounded
				// down plus two weeks when n is odd, and 6n months for yearly. Example: monthly 3
				// goes back one month and two weeks. This path reads dueDate, so the chore needs
				// one.
				DateTime currentDate = new DateTime(this.dueDate.getDate());

				switch (this.routine.getFrequencyType()) {
					case Daily:
						int days = this.routine.getFrequencyNumber() % 2 == 0 ? this.routine
								.getFrequencyNumber() / 2 : this.routine.getFrequencyNumber() / 2 + 1;
						currentDate.addDays(days * -1);
						break;
					case Weekly:
						currentDate.addDays(this.routine.getFrequencyNumber() * -1 * 3);
						break;
					case Monthly:
						if (this.routine.getFrequencyNumber() == 1) {
							currentDate.addWeeks(-2);
						} else {
							// goes back half of the months, plus two weeks when the number is odd
							currentDate.addMonths(Math.round(this.routine.getFrequencyNumber() / 2) * -1);
							if (this.routine.getFrequencyNumber() % 2 != 0) {
								currentDate.addWeeks(-2);
							}
						}
						break;
					case Yearly:
						currentDate.addMonths(this.routine.getFrequencyNumber() * -1 * 6);
						break;
				}
				// previousDueDate is the due date minus one full period. Progress resets when
				// today is past the due date, or when that previous date is before today and
				// either the chore was finished before it or today has passed the midpoint.
				if (this.isCalculateFromDueDate()) {
					DateTime previousDueDate = new DateTime(this.dueDate.getDate());
					switch (this.routine.getFrequencyType()) {
						case Daily:
							previousDueDate.addDays(this.routine.getFrequencyNumber() * -1);
							break;
						case Weekly:
							previousDueDate.addWeeks(this.routine.getFrequencyNumber() * -1);
							break;
						case Monthly:
							previousDueDate.addMonths(this.routine.getFrequencyNumber() * -1);
							break;
						case Yearly:
							previousDueDate.addYears(this.routine.getFrequencyNumber() * -1);
							break;
					}

					if ((previousDueDate.before(DateTime.today(), true) &&
							(previousDueDate.after(this.finishedDate, true) || // the previous due date schedule hasn't finished yet
									(!previousDueDate.after(this.finishedDate, true) && DateTime.today().after(currentDate, true))))
                            || DateTime.today().after(this.dueDate, true)) {
						// should highlight display again
						this.progress = 0;
					}
				} else {
					// Counting from the finished date, only the midpoint decides.
					if (DateTime.today().after(currentDate, true)) {
						// highlight display
						this.progress = 0;
					}
				}
			}
		}
	}

	/**
	 * True when the last finish lies before the date reached by stepping back from the due date
	 * with getPreviousDueDate; without a vacation that is two periods back, so weekly due the 22nd
	 * checks against the 8th. When the routine has a vacation, steps landing inside it are
	 * repeated without being counted.
	 */
	public boolean skippedMultipleTimes() {
		if (this.routine == null) {
			return false;
		}

		FrequencyType type = this.routine.getFrequencyType();
		if (type != null &&
				this.dueDate != null) {
			// checks if chore was last finished before the schedule two steps back
			DateTime previousDate = getPreviousDueDate(this.dueDate);
			if (this.routine.hasVacationDate()) {
				int totalSkip = 0;
				do {
					if (!previousDate.before(this.routine.getVacationStartDate(), true) &&
							!previousDate.after(this.routine.getVacationEndDate(), true)) {
						// skip vacation schedule
						previousDate = getPreviousDueDate(previousDate);
						continue;
					}
					totalSkip++;
					previousDate = getPreviousDueDate(previousDate);
				} while (totalSkip < 2); // check two skip routines
			} else {
				previousDate = getPreviousDueDate(previousDate);
			}
			
			if (this.finishedDate != null && this.finishedDate.before(previousDate, true)) {
				return true;
			}		
		}
		
	    return false;
	}
	
	/**
	 * Inactive when the due date has passed the end date or today is before the start date.
	 */
	public boolean isInactiveChore() {
		if ((this.getEndDate() != null && this.getDueDate() != null && this.getDueDate().after(this.getEndDate(), true)) || 
				(this.getStartDate() != null && DateTime.today().before(this.getStartDate(), true))) {
			return true;
		}
		
		return false;
	}

	/**
	 * Needs a due date, and a routine when the due date is not today. For daily routines, once the
	 * current hour is past the reset hour, tomorrow's occurrence counts as due today unless the
	 * skipped date is today or later. Example: reset hour 4 at 05:10 shows it; at 04:30 the hour
	 * equals 4 and it does not.
	 */
	public boolean isDueToday() {
		if (this.isDone()) {
			// chore status is done; don't need to work on it.
			return false;
		}

		if (this.getDueDate().isSame(DateTime.today(), true)) {
			return true;
		}

		if (this.getRoutine().isDaily()) {
			// check for next day's chore
			if (this.getDueDate().isSame(DateTime.tomorrow(), true) &&
					Chore.resetProgressHour > 0 &&
					DateTime.now().getHourOfDay() > Chore.resetProgressHour) {
				if (this.skippedDueDate == null || this.skippedDueDate.before(DateTime.today(), true)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Different sound URIs give different channel ids for the same chore; without a URI the id is
	 * the local id alone.
	 */
	public String getNotificationChannelId() {
		return this.getLocalId() + (this.getReminderSoundUri() != null ? this.getReminderSoundUri().toString() : "");
	}
}
