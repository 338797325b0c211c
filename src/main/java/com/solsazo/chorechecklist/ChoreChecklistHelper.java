/*
 * Connects the chores of one checklist to Android row views and writes their edits back to
 * storage. The static loaders gather routines from the selected lists, optionally syncing first,
 * and sort their chores into overdue, today, upcoming and no-due-date buckets. The instance
 * methods edit the held list in place, matching chores by local id, and then save it by name.
 * getChoreView wires the checkbox, and optionally the chore text, to a listener that finishes or
 * unchecks the chore, sometimes after a date picker or a dialog. That listener then refreshes
 * colors, dates, progress and alarms and saves the change.
 */
package com.solsazo.chorechecklist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;
import com.solsazo.common.OnDateSetListener;
import com.solsazo.common.OnDateTimeCancelListener;
import com.solsazo.common.OnListSavedListener;

import java.util.ArrayList;
import java.util.Collections;

public class ChoreChecklistHelper {

	/**
	 * Read once in the constructor, so a theme change made later is not seen by this helper; it
	 * takes precedence over lightTheme in setColorByTheme.
	 */
	private boolean customTheme;
	private boolean lightTheme;
	/**
	 * The checklist that every save, delete and add method edits in place before writing it back
	 * under its name.
	 */
	private Checklist list;
	private ApplicationUtility applicationUtility;
	private DataHelper dataHelper;
	private ChoreChecklistApplication choreChecklistApplication;

	public String getFileName()
	{
		return this.list.getName();
	}

	public Checklist getList()
	{
		return this.list;
	}

	/**
	 * Caches the theme flags and the application singleton, which the color and alarm code below
	 * rely on.
	 */
	public ChoreChecklistHelper(Context context, Checklist list)
	{
		this.list = list;
		this.dataHelper = new DataHelper(context);
		this.applicationUtility = new ApplicationUtility(context);
		this.customTheme = this.applicationUtility.isCustomTheme();
		this.lightTheme = this.applicationUtility.isLightTheme();
		choreChecklistApplication = (ChoreChecklistApplication)ChoreChecklistApplication.getInstance();
	}

	/**
	 * Only replaces the routines in memory; nothing is saved until one of the saveList methods
	 * runs.
	 */
	public void resetRoutines(ArrayList<Routine> routines)
	{
		list.setRoutines(routines);
	}

	/**
	 * Builds a flat list of routines from every selected list name, and returns an empty list, not
	 * null, when there are none. For each non-empty name it loads a fresh Checklist, resets its
	 * progress, and gives every chore a helper bound to that same list. Later widget saves go
	 * through chore.getHelper(), so each chore is written back to its own list. Each routine is
	 * also tagged with its list name.
	 */
	public static ArrayList<Routine> loadRoutines(Context context, String listString, boolean sync)
	{
		ChoreChecklistApplication choreChecklistApplication = (ChoreChecklistApplication)ChoreChecklistApplication.getInstance();
		//sync lists if we need to
		if(sync && ChoreChecklistApplication.getActivityCounter() <= 0)
		{
			choreChecklistApplication.syncLists(null, false, false, true);
		}
		DataHelper dataHelper = new DataHelper(context);
		ArrayList<Routine> routines = new ArrayList<Routine>();
		ArrayList<String> listNames = choreChecklistApplication.getSelectedListNames(listString);
		Checklist list;
		ChoreChecklistHelper choreHelper;
		if(listNames != null)
		{
			for(String listName : listNames)
			{
				if(listName != null && !listName.equalsIgnoreCase(""))
				{
					list = new Checklist(listName);
					dataHelper.loadList(listName, true, list);
					choreHelper = new ChoreChecklistHelper(context, list);
					list.resetProgress();
					for(Routine routine : list.getRoutines())
					{
						if(routine.getChores() != null && routine.getChores().size() > 0)
						{
							for(Chore chore : routine.getChores())
							{
								chore.setHelper(choreHelper);
							}
						}
						routine.setListName(list.getName());
					}
					routines.addAll(list.getRoutines());
				}
			}
		}

		return routines;
	}

	/**
	 * Same as the full overload with includeFinishedToday set to true.
	 */
	public static void groupChores(ArrayList<Routine> routines, ArrayList<Chore> overdueChores, ArrayList<Chore> todayChores, ArrayList<Chore> upcomingChores, ArrayList<Chore> noDueDateChores, ApplicationUtility applicationUtility)
	{
		groupChores(routines, overdueChores, todayChores, upcomingChores, noDueDateChores, applicationUtility, true);
	}

	/**
	 * Appends to the caller's lists without clearing them, so sorting also covers items that were
	 * already in them. Only routines with chores and with isShowInWidget set are read. A chore
	 * with no due date is kept only while it is not done. Example: an undone non-daily chore due
	 * tomorrow lands in upcomingChores, and an undone chore due yesterday lands in overdueChores.
	 */
	public static void groupChores(ArrayList<Routine> routines, ArrayList<Chore> overdueChores, ArrayList<Chore> todayChores, ArrayList<Chore> upcomingChores, ArrayList<Chore> noDueDateChores, ApplicationUtility applicationUtility, boolean includeFinishedToday)
	{
		boolean showOneTimeChoresOnTop = applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_ONE_TIME_CHORES_ON_TOP, false);
		boolean showNonDailyChoresOnTop = applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_NON_DAILY_CHORES_ON_TOP, false);
		boolean showFutureDailyChores = applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_FUTURE_DAILY_CHORES, true);
		if(routines != null)
		{
			for(Routine routine : routines)
			{
				if(routine.getChores() != null && routine.isShowInWidget())
				{
					for(Chore chore : routine.getChores()) {
						// Tests run in order and the first match wins, so a done chore due in the
						// past is not overdue and falls through to the checks below.
						if (chore.getDueDate() != null) {
							if ((chore.isOneTimeChore() && chore.isDone()) ||
								(chore.getEndDate() != null && chore.getDueDate().after(chore.getEndDate(), true))) {
								continue;
							}
							else if (chore.getDueDate().before(DateTime.today(), true) && !chore.isDone()) {
								overdueChores.add(chore);
							}
							else if (chore.isDueToday()) {
								// add(0, ...) pushes each later match ahead of earlier ones. That
								// order survives only when widget sorting is off, because the sort
								// below reorders todayChores otherwise.
								if (!chore.getRoutine().isDaily() && showNonDailyChoresOnTop) {
									todayChores.add(0, chore);
								}
								else if (chore.isOneTimeChore() && showOneTimeChoresOnTop) {
									todayChores.add(0, chore);
								}
								else {
									todayChores.add(chore);
								}
							}
							else if (chore.getRoutine().isDaily() && (!chore.getRoutine().isDaily() || chore.getDueDate().isSame(DateTime.today(), true) || !showFutureDailyChores)) {
								continue;
							}
							else if (chore.isDone() && !includeFinishedToday) {
								continue;
							}
							else {
								upcomingChores.add(chore);
							}
						}
						else if (!chore.isDone()) {
							noDueDateChores.add(chore);
						}
					}
				}
			}
		}

		// With widget sorting off, todayChores keeps its insertion order, while overdue and
		// upcoming chores are still sorted by due date alone.
		boolean widgetSorting = applicationUtility.getPreferences().getBoolean(PreferencesActivity.WIDGET_SORTING, true);

		Collections.sort(overdueChores, (widgetSorting ? new ChoreComparatorByDueDateAndReminder() : new ChoreComparatorByDueDate()));
		if(widgetSorting)
		{
			Collections.sort(todayChores, new ChoreComparatorByDueDateAndReminder());
		}
		Collections.sort(upcomingChores, (widgetSorting ? new ChoreComparatorByDueDateAndReminder() : new ChoreComparatorByDueDate()));
		Collections.sort(noDueDateChores, new ChoreComparatorByPriority());
	}

	/**
	 * Finds the first stored chore, in any routine, whose local id equals the new chore's id,
	 * ignoring case, and calls clone on it with the new chore. The list is written even when no id
	 * matches, but only if it has at least one routine.
	 */
	public void saveList(Chore newChore)
	{
		if(list.getRoutines() != null && list.getRoutines().size() > 0)
		{
			boolean found = false;
			for(Routine routine : list.getRoutines())
			{
				if(routine.getChores() != null && routine.getChores().size() > 0)
				{
					for(Chore oldChore : routine.getChores())
					{
						if(oldChore.getLocalId().equalsIgnoreCase(newChore.getLocalId())) {
							oldChore.clone(newChore);
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}
			}
			dataHelper.saveList(list.getName(), list);
		}
	}

	/**
	 * Matches each incoming chore on its own, as the single-chore overload does, but writes the
	 * list only once after all of them.
	 */
	public void saveList(ArrayList<Chore> chores)
	{
		if(this.list.getRoutines() != null && this.list.getRoutines().size() > 0)
		{
			boolean found;
			for(Chore newChore : chores)
			{
				found = false;
				for(Routine routine : this.list.getRoutines())
				{
					if(routine.getChores() != null && routine.getChores().size() > 0)
					{
						for(Chore oldChore : routine.getChores())
						{
							if(oldChore.getLocalId().equalsIgnoreCase(newChore.getLocalId())) {
								oldChore.clone(newChore);
								found = true;
								break;
							}
						}
						if(found) {
							break;
						}
					}
				}
			}
			dataHelper.saveList(this.list.getName(), this.list);
		}
	}

	/**
	 * Only the routine whose local id matches the chore's routine receives the chore, and a
	 * missing chore list is created first. The loop runs backwards so removals do not shift the
	 * indexes still to be checked. Example: an existing " Dishes" is removed before a new "dishes"
	 * is added, because names are trimmed and compared without case. The list is saved even when
	 * no routine matched.
	 */
	public void addNewOneTimeChoreToList(Chore chore)
	{
		//remove chores with the same name from the routine before adding the new one
		if(list.getRoutines() != null && list.getRoutines().size() > 0)
		{
			for(Routine routine : list.getRoutines())
			{
				if(routine.getLocalId().equalsIgnoreCase(chore.getRoutine().getLocalId()))
				{
					if(routine.getChores() == null)
					{
						routine.setChores(new ArrayList<Chore>());
					}
					for (int i = routine.getChores().size() - 1; i >= 0; --i)
					{
						if (routine.getChores().get(i).getName().trim().equalsIgnoreCase(chore.getName().trim()))
						{
							routine.getChores().remove(i);
						}
					}
					routine.getChores().add(chore);
					break;
				}
			}
			dataHelper.saveList(list.getName(), list);
		}
	}

	/**
	 * Removes only the first chore with a matching id, scanning each routine from the end, and
	 * then stops searching every routine.
	 */
	public void deleteChore(Chore chore)
	{
		if(list.getRoutines() != null && list.getRoutines().size() > 0)
		{
			boolean found = false;
			for(Routine routine : list.getRoutines())
			{
				if(routine.getChores() != null && routine.getChores().size() > 0)
				{
					for(int indx=routine.getChores().size() - 1; indx >= 0; --indx)
					{
						if(routine.getChores().get(indx).getLocalId().equalsIgnoreCase(chore.getLocalId())) {
							routine.getChores().remove(indx);
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}
			}
			dataHelper.saveList(list.getName(), list);
		}
	}

	/**
	 * Counts a routine as one-time when its frequency number is zero or less. Returns null, not an
	 * empty list, when there are none.
	 */
	public ArrayList<Routine> getOneTimeRoutines()
	{
		ArrayList<Routine> oneTimeRoutines = null;
		if(list.getRoutines() != null && list.getRoutines().size() > 0)
		{
			for(Routine routine : list.getRoutines())
			{
				if(routine.getFrequencyNumber() <= 0)
				{
					if(oneTimeRoutines == null) {
						oneTimeRoutines = new ArrayList<Routine>();
					}
					oneTimeRoutines.add(routine);
				}
			}
		}

		return oneTimeRoutines;
	}

	/**
	 * Fills one row from the chore and wires its check-off behavior. Views are looked up by id in
	 * mainChoreLayout, which must contain all of them.
	 */
	public void getChoreView(LinearLayout mainChoreLayout, final Chore chore, final boolean calledFromWidget, final OnListSavedListener onListSavedListener)
	{
		final LinearLayout taskLinearLayout = mainChoreLayout.findViewById(R.id.taskLinearLayout);
		final TextView choreTextView = mainChoreLayout.findViewById(R.id.choreTextView);
		final TextView finishedDateTextView = mainChoreLayout.findViewById(R.id.finishedDateTextView);
		final TextView dueDateTextView = mainChoreLayout.findViewById(R.id.dueDateTextView);
		final ProgressBar choreProgressBar = mainChoreLayout.findViewById(R.id.choreProgressBar);
		final ImageView finishedDateImageView = mainChoreLayout.findViewById(R.id.finishedImageView);
		final ImageView dueDateImageView = mainChoreLayout.findViewById(R.id.dueImageView);
		final ImageView priorityImageView = mainChoreLayout.findViewById(R.id.priorityImageView);

		// The range is fixed at 100 because updateProgressBar passes the chore's progress as a
		// value out of 100.
		choreProgressBar.setMax(100);
		updateProgressBar(chore, choreProgressBar);

		updateChoreTextView(chore, choreTextView, taskLinearLayout, calledFromWidget);
		updateFinishedDate(chore, finishedDateTextView, finishedDateImageView, getTextColor(choreTextView.getCurrentTextColor(), PreferencesActivity.COMPLETION_DATE_TEXT_COLOR));
		updateDueDate(chore, dueDateTextView, dueDateImageView, getTextColor(choreTextView.getCurrentTextColor(), PreferencesActivity.DUEDATE_TEXT_COLOR));

		final CheckedTextView choreCheckedTextView = mainChoreLayout.findViewById(R.id.choreCheckedTextView);

		// In the widget a done chore shows checked only if it was checked by hand. Example: a done
		// chore opened in the app is checked, but the same chore in the widget stays unchecked
		// unless isManualChecked is true.
		choreCheckedTextView.setChecked(((!calledFromWidget || chore.isManualChecked()) && chore.isDone()));
		View.OnClickListener checkOffListener = new View.OnClickListener() { 
			public void onClick(View v) {

				// Inactive chores only get a warning, and in manual sort mode a tap does nothing
				// at all.
				if(chore.isInactiveChore()) {
					applicationUtility.showAlertDialog(R.string.messageInactiveChore);
				} else if(!applicationUtility.getPreferences().getBoolean(PreferencesActivity.MANUAL_SORT_MODE, false)) {
					// Records whether this check came from the widget before toggling, and
					// updateChoreTextView reads that flag for strike-through.
					chore.setManualChecked(calledFromWidget);
					choreCheckedTextView.toggle();
					if (choreCheckedTextView.isChecked()) {

						// Daily and one-time chores are always finished today, with no date prompt
						// and no skip to the next cycle.
						if (chore.getRoutine().isDaily() || chore.getRoutine().getFrequencyNumber() <= 0) {
							finishChore(chore,
									taskLinearLayout,
									choreTextView,
									finishedDateTextView,
									dueDateTextView,
									choreProgressBar,
									finishedDateImageView,
									dueDateImageView,
									DateTime.today(),
									false,
									calledFromWidget,
									onListSavedListener);
						} else {
							if (!applicationUtility.getPreferences().getBoolean(PreferencesActivity.PROMPT_COMPLETION_DATE, true)) {
								checkCompletionDateForCurrentCycle(chore,
										taskLinearLayout,
										choreTextView,
										finishedDateTextView,
										dueDateTextView,
										choreProgressBar,
										finishedDateImageView,
										dueDateImageView,
										DateTime.today());
							} else {
								// The picker starts at today; a cancel toggles the checkbox back
								// so it matches the unchanged chore.
								applicationUtility.showDatePicker(DateTime.today(), R.string.titleDatePickerFinished);
								applicationUtility.onDateSetListener(new OnDateSetListener() {
									public void onDateSet(DateTime date) {
										// A future completion date is rejected with a warning,
										// nothing is saved and the checkbox reverts to unchecked.
										if (date.after(DateTime.today(), true)) {
											applicationUtility.showAlertDialog(applicationUtility.getText(R.string.labelCompletionDate),
													applicationUtility.getText(R.string.messageFinishedDateWarning));
											choreCheckedTextView.toggle();
										} else {
											checkCompletionDateForCurrentCycle(chore,
													taskLinearLayout,
													choreTextView,
													finishedDateTextView,
													dueDateTextView,
													choreProgressBar,
													finishedDateImageView,
													dueDateImageView,
													date);
										}
									}
								});
								applicationUtility.setOnDateTimeCancelListener(new OnDateTimeCancelListener() {
									public void onDateTimeCancel() {
										choreCheckedTextView.toggle();
									}
								});
							}
						}
					} else {
						// Unchecking a daily chore asks for no confirmation; it clears the
						// finished date and makes the chore due today again.
						if (chore.getRoutine().isDaily()) {
							chore.checkChore(false, null);
							chore.setFinishedDate(null);
							chore.setDueDate(DateTime.today());
							updateChoreTextView(chore, choreTextView, taskLinearLayout, calledFromWidget);
							saveListFromAdapter(calledFromWidget ? chore : null, onListSavedListener);
						} else {
							if (applicationUtility.getPreferences().getBoolean(PreferencesActivity.PROMPT_UNCHECK_CHORES, true)) {
								applicationUtility.showAlertDialog(R.string.labelUncheckChore,
										R.string.messageAreYouSureToUncheckChore,
										R.string.labelYes,
										R.string.labelNo,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												uncheckChore();
											}
										},
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Answering No only restores the checkbox, so the
												// chore and the stored list stay as they were.
												choreCheckedTextView.toggle();
											}
										});
							} else {
								uncheckChore();
							}
						}
					}
				}
			}

			// The alarm id is read before checkChore, so resetAlarm receives the id the chore had
			// while it was still checked. The rows are redrawn before the list is saved.
			private void uncheckChore()
			{
				int oldAlarmId = chore.getAlarmId();
				chore.checkChore(false, null);
				updateChoreTextView(chore, choreTextView, taskLinearLayout, calledFromWidget);
				updateDueDate(chore, dueDateTextView, dueDateImageView, getTextColor(choreTextView.getCurrentTextColor(), PreferencesActivity.DUEDATE_TEXT_COLOR));
				updateFinishedDate(chore, finishedDateTextView, finishedDateImageView, getTextColor(choreTextView.getCurrentTextColor(), PreferencesActivity.COMPLETION_DATE_TEXT_COLOR));
				updateProgressBar(chore, choreProgressBar);
				choreChecklistApplication.resetAlarm(oldAlarmId, chore);
				saveListFromAdapter(calledFromWidget ? chore : null, onListSavedListener);
			}

			// Decides whether a late completion skips to the next cycle. The question is asked
			// only when the chore is already overdue and the completion date is after the due
			// date. Example: due on the 3rd, today the 10th, completed on the 8th, so the dialog
			// appears; Yes passes true and No passes false. With the prompt turned off the skip is
			// applied, and in every other case no skip is made.
			private void checkCompletionDateForCurrentCycle(final Chore chore,
															final LinearLayout taskLinearLayout,
															final TextView choreTextView,
															final TextView finishedDateTextView,
															final TextView dueDateTextView,
															final ProgressBar choreProgressBar,
															final ImageView finishedDateImageView,
															final ImageView dueDateImageView,
															final DateTime completionDate)
			{
				if(chore.getDueDate() != null && chore.getDueDate().before(DateTime.today(), true) && completionDate.after(chore.getDueDate(), true)) {
					if (applicationUtility.getPreferences().getBoolean(PreferencesActivity.PROMPT_PREVIOUS_CYCLE, true)) {
						applicationUtility.showAlertDialog(R.string.labelCompleteChore,
								R.string.messageCompleteChoreAfterDueDate,
								R.string.labelYes,
								R.string.labelNo,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										finishChore(chore,
												taskLinearLayout,
												choreTextView,
												finishedDateTextView,
												dueDateTextView,
												choreProgressBar,
												finishedDateImageView,
												dueDateImageView,
												completionDate,
												true,
												calledFromWidget,
												onListSavedListener);
									}
								},
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finishChore(chore,
												taskLinearLayout,
												choreTextView,
												finishedDateTextView,
												dueDateTextView,
												choreProgressBar,
												finishedDateImageView,
												dueDateImageView,
												completionDate,
												false,
												calledFromWidget,
												onListSavedListener);
									}
								});
					} else {
						finishChore(chore,
								taskLinearLayout,
								choreTextView,
								finishedDateTextView,
								dueDateTextView,
								choreProgressBar,
								finishedDateImageView,
								dueDateImageView,
								completionDate,
								true,
								calledFromWidget,
								onListSavedListener);
					}
				} else {
					finishChore(chore,
							taskLinearLayout,
							choreTextView,
							finishedDateTextView,
							dueDateTextView,
							choreProgressBar,
							finishedDateImageView,
							dueDateImageView,
							completionDate,
							false,
							calledFromWidget,
							onListSavedListener);
				}
			}
		};

		choreCheckedTextView.setOnClickListener(checkOffListener);

		// With this preference on, tapping the chore text acts exactly like tapping the checkbox.
		// Otherwise the listener is set to null so a view bound earlier does not keep the old one.
		if(applicationUtility.getPreferences().getBoolean(PreferencesActivity.CHECKOFF_PRESS_TEXT, true))
		{
			choreTextView.setOnClickListener(checkOffListener);
		}
		else
		{
			choreTextView.setOnClickListener(null);
		}

		// Positive priority shows a star with a fixed tint and negative priority shows another
		// icon with the theme accent tint. Zero hides the icon.
		if(chore.getPriority() != 0) {
			priorityImageView.setVisibility(View.VISIBLE);
			if(chore.getPriority() > 0) {
				priorityImageView.setImageResource(R.drawable.ic_grade_24dp);
				priorityImageView.setColorFilter(Color.parseColor("#f9a825"));
			} else {
				priorityImageView.setImageResource(R.drawable.direction352);
				priorityImageView.setColorFilter(applicationUtility.getThemeAccentColor());
			}
		} else {
			priorityImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * From the app, chore is null and this helper's whole list is written. From the widget, the
	 * chore's own helper saves it by id into the list it was loaded from. The listener is notified
	 * after either path, and also when there is nothing to save.
	 */
	private void saveListFromAdapter(Chore chore, OnListSavedListener onListSavedListener)
	{
		if(chore == null && list != null)
		{
			dataHelper.saveList(list);
		}
		else if(chore != null)
		{
			chore.getHelper().saveList(chore);
		}

		if(onListSavedListener != null)
		{
			onListSavedListener.onListSaved();
		}
	}

	/**
	 * The alarm id is read after the chore is checked but before calculateDueDate moves it to the
	 * next due date. The old notification is cleared and the alarm reset only when a reminder with
	 * an alarm time exists. After that the row is redrawn and saved.
	 */
	private void finishChore(Chore chore,
								LinearLayout taskLinearLayout,
								TextView choreTextView,
								TextView finishedDateTextView,
								TextView dueDateTextView,
								ProgressBar choreProgressBar,
								ImageView finishedDateImageView,
								ImageView dueDateImageView,
								DateTime completionDate,
								boolean skipToNextCycle,
								boolean calledFromWidget,
								OnListSavedListener onListSavedListener)
	{
		chore.checkChore(true, completionDate);
		int oldAlarmId = chore.getAlarmId();
		chore.calculateDueDate(skipToNextCycle);
		//clear the notification and reset the alarm when a reminder is set
		if(chore.isReminderEnabled() && chore.getAlarmTime() != null)
		{
			applicationUtility.clearNotification(oldAlarmId);
			choreChecklistApplication.resetAlarm(oldAlarmId, chore);
		}
		updateChoreTextView(chore, choreTextView, taskLinearLayout, calledFromWidget);
		updateDueDate(chore, dueDateTextView, dueDateImageView, getTextColor(choreTextView.getCurrentTextColor(), PreferencesActivity.DUEDATE_TEXT_COLOR));
		updateFinishedDate(chore, finishedDateTextView, finishedDateImageView, getTextColor(choreTextView.getCurrentTextColor(), PreferencesActivity.COMPLETION_DATE_TEXT_COLOR));
		updateProgressBar(chore, choreProgressBar);
		saveListFromAdapter(calledFromWidget ? chore : null, onListSavedListener);
	}

	/**
	 * With SAME_TEXT_COLOR on, which is the default, date labels reuse the chore text's current
	 * color; otherwise the stored color for key is used.
	 */
	public int getTextColor(int normalTextColor, String key)
	{
		if(applicationUtility.getPreferences().getBoolean(PreferencesActivity.SAME_TEXT_COLOR, true))
		{
			return normalTextColor;
		}
		else
		{
			return applicationUtility.getColor(key, R.color.normal_text);
		}
	}

	/**
	 * Colors follow a fixed precedence: finished one-time, then overdue, skipped, due today, due
	 * soon, then the theme default. Strike-through and inactive styling are applied afterwards and
	 * override the text color.
	 */
	private void updateChoreTextView(Chore chore, TextView choreTextView, LinearLayout choreLayout, boolean calledFromWidget)
	{
		if(chore.isOneTimeChore() && chore.isDone())
		{
			setColorByTheme(choreTextView, choreLayout);
		}
		else if((chore.getDueDate() != null && chore.getDueDate().getHourOfDay() > 0 && chore.getDueDate().getMinute() > 0 && chore.getDueDate().before(DateTime.now(), false)) ||
				chore.getDueDate() != null && chore.getDueDate().before(DateTime.today(), true))
		{
			choreLayout.setBackgroundColor(applicationUtility.getColor(PreferencesActivity.OVERDUE_COLOR, R.color.overdue_text));
			choreTextView.setTextColor(applicationUtility.getColor(PreferencesActivity.OVERDUE_TEXT_COLOR, R.color.normal_text));
		}
		else if(chore.skippedMultipleTimes())
		{
			choreLayout.setBackgroundColor(applicationUtility.getColor(PreferencesActivity.SKIPPED_COLOR, R.color.skipped_text));
			choreTextView.setTextColor(applicationUtility.getColor(PreferencesActivity.SKIPPED_TEXT_COLOR, R.color.normal_text));
		}
		else if((chore.getDueDate() != null && !chore.getRoutine().isDaily() && !chore.getDueDate().after(DateTime.today(), true)) || (calledFromWidget && chore.getRoutine().isDaily() && chore.getDueDate() != null && chore.isDueToday()))
		{
			choreLayout.setBackgroundColor(applicationUtility.getColor(PreferencesActivity.DUE_TODAY_COLOR, R.color.duesoon_text));
			choreTextView.setTextColor(applicationUtility.getColor(PreferencesActivity.DUE_TODAY_TEXT_COLOR, R.color.normal_text));
		}
		else if((chore.getDueDate() != null && !chore.getRoutine().isDaily() && !chore.getDueDate().after(DateTime.tomorrow(), true)) || (calledFromWidget && chore.getRoutine().isDaily() && chore.getDueDate() != null && chore.getDueDate().isSame(DateTime.tomorrow(), true)))
		{
			choreLayout.setBackgroundColor(applicationUtility.getColor(PreferencesActivity.DUE_SOON_COLOR, R.color.duesoon_text));
			choreTextView.setTextColor(applicationUtility.getColor(PreferencesActivity.DUE_SOON_TEXT_COLOR, R.color.normal_text));
		}
		else
		{
			setColorByTheme(choreTextView, choreLayout);
		}

		// Strike-through is added or removed on each call because the same view may be redrawn
		// after an uncheck.
		if(!(calledFromWidget && !chore.isManualChecked()) && chore.isDone())
		{
			choreTextView.setPaintFlags(choreTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			choreTextView.setTextColor(getTextColorByTheme(PreferencesActivity.COMPLETED_TEXT_COLOR));
		}
		else
		{
			choreTextView.setPaintFlags(choreTextView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
		}

		// Applied last so inactive styling wins over every color set above.
		if(chore.isInactiveChore())
		{
			setColorByTheme(choreTextView, choreLayout);
			choreTextView.setTextColor(applicationUtility.getColor(PreferencesActivity.INACTIVE_ITEM_TEXT_COLOR, R.color.inactive_text));
		}
	}

	/**
	 * When the stored value for key is the normal_text resource id, which is also the default when
	 * unset, and no custom theme is active, the platform primary text color for the light or dark
	 * theme is used. In every other case the stored completed-text color is returned.
	 */
	private int getTextColorByTheme(String key)
	{
		if((applicationUtility.getPreferences().getInt(key, R.color.normal_text) == R.color.normal_text) && !this.customTheme)
		{
			if(this.lightTheme)
			{
				return choreChecklistApplication.getResources().getColor(android.R.color.primary_text_light);
			}
			else
			{
				return choreChecklistApplication.getResources().getColor(android.R.color.primary_text_dark);
			}
		}
		else
		{
			return applicationUtility.getColor(PreferencesActivity.COMPLETED_TEXT_COLOR, R.color.normal_text);
		}
	}

	/**
	 * The custom theme wins over the light flag, and the dark platform colors are the fallback.
	 */
	private void setColorByTheme(TextView choreTextView, LinearLayout choreLayout)
	{
		if(this.customTheme)
		{
			choreLayout.setBackgroundColor(applicationUtility.getColor(PreferencesActivity.REGULAR_COLOR, R.color.child_background));
			choreTextView.setTextColor(applicationUtility.getColor(PreferencesActivity.TEXT_COLOR, R.color.normal_text));
		}
		else if(this.lightTheme)
		{
			choreLayout.setBackgroundColor(choreChecklistApplication.getResources().getColor(android.R.color.background_light));
			choreTextView.setTextColor(choreChecklistApplication.getResources().getColor(android.R.color.primary_text_light));
		}
		else
		{
			choreLayout.setBackgroundColor(choreChecklistApplication.getResources().getColor(android.R.color.background_dark));
			choreTextView.setTextColor(choreChecklistApplication.getResources().getColor(android.R.color.primary_text_dark));
		}
	}

	/**
	 * The bar shows only for partial progress: at 0 or 100 it is hidden, and at 40 it shows 40 of
	 * 100.
	 */
	public void updateProgressBar(Chore chore, ProgressBar choreProgressBar)
	{
		if(chore.getProgress() > 0 && chore.getProgress() < 100)
		{
			choreProgressBar.setProgress(chore.getProgress());
			choreProgressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			choreProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Due dates are shown only for non-daily chores, and only while the SHOW_DUEDATE preference is
	 * on.
	 */
	public void updateDueDate(Chore chore, TextView dueDateTextView, ImageView dueImageView, int defaultTextColor)
	{
		if(chore.getDueDate() != null && !chore.getRoutine().isDaily() && applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_DUEDATE, true))
		{
			dueDateTextView.setText(DateTime.format(DateTime.DateTimeFormatType.LongDate, chore.getDueDate()));
			dueDateTextView.setTextColor(defaultTextColor);
			dueDateTextView.setVisibility(View.VISIBLE);
			dueImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			dueDateTextView.setVisibility(View.GONE);
			dueImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs a finished date and SHOW_COMPLETION_DATE on; daily chores also need
	 * SHOW_COMPLETION_DATE_DAILY on. Daily chores then show the date with its time, while
	 * non-daily chores show the date only.
	 */
	public void updateFinishedDate(Chore chore, TextView finishedDateTextView, ImageView finishedImageView, int defaultTextColor)
	{
		if(chore.getFinishedDate() != null && (!chore.getRoutine().isDaily() || (chore.getRoutine().isDaily() && applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_COMPLETION_DATE_DAILY, false))) && applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_COMPLETION_DATE, true))
		{
			if(chore.getRoutine().isDaily() && applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_COMPLETION_DATE_DAILY, false))
			{
				finishedDateTextView.setText(DateTime.format(DateTime.DateTimeFormatType.LongDateTime, chore.getFinishedDate()));
			}
			else
			{
				finishedDateTextView.setText(DateTime.format(DateTime.DateTimeFormatType.LongDate, chore.getFinishedDate()));
			}
			finishedDateTextView.setTextColor(defaultTextColor);
			finishedDateTextView.setVisibility(View.VISIBLE);
			finishedImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			finishedDateTextView.setVisibility(View.GONE);
			finishedImageView.setVisibility(View.GONE);
		}
	}
}
