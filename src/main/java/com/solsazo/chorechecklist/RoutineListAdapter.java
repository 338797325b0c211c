/*
 * Backs an expandable list in which each group is a Routine of the Checklist given to the
 * constructor and each child is one of that routine's chores. Rows are inflated once and then
 * reused, so each bind sets every visibility, text and listener again. Display choices come from
 * shared preferences, read through ApplicationUtility on every bind: hiding future or finished
 * chores, sort handles, text size, history graphs and theme colours. Each visible chore row is
 * finished by ChoreChecklistHelper, which gets the listener from setOnListSavedListener (null for
 * rows bound before it is set). Group buttons cast the context to ChoreChecklistActivity, so the
 * adapter must be built with that activity.
 */
package com.solsazo.chorechecklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;
import com.solsazo.common.DateTime.DateTimeFormatType;
import com.solsazo.common.OnContinueButtonClickListener;
import com.solsazo.common.OnListSavedListener;

import java.util.ArrayList;

public class RoutineListAdapter extends BaseExpandableListAdapter {
	private Checklist list;
	private Context context = null;
	private ApplicationUtility applicationUtility;
	private ChoreChecklistHelper choreChecklistHelper;
	/**
	 * Stays null until setOnListSavedListener is called; it is handed unchanged to
	 * ChoreChecklistHelper for each visible chore row.
	 */
	private OnListSavedListener onListSavedListener = null;
	
	public RoutineListAdapter(Context context, final Checklist list) {
		this.list = list;
		this.context = context;
		applicationUtility = new ApplicationUtility(context);
		// One helper per adapter, built over the same Checklist the adapter reads its routines
		// from.
		choreChecklistHelper = new ChoreChecklistHelper(context, list);
	}
	
	public void setOnListSavedListener(OnListSavedListener listener)
	{
		onListSavedListener = listener;
	}
	
	/**
	 * Replaces the routines inside the shared Checklist but does not notify observers, so the
	 * caller must refresh the list view.
	 */
	public void resetRoutines(ArrayList<Routine> routines)
	{
		list.setRoutines(routines);
	}

	/**
	 * Resolves the routine through getGroup, so an index out of range throws from ArrayList.get
	 * rather than returning null.
	 */
	public Object getChild(int routineIndex, int choreIndex) {
		return ((Routine)getGroup(routineIndex)).getChores().get(choreIndex);
	}

	/**
	 * Ids are only positions; hasStableIds returns false, so the list does not rely on them after
	 * the data changes.
	 */
	public long getChildId(int groupIndex, int childIndex) {
		return childIndex;
	}

	/**
	 * Builds one chore row: it either collapses the row or restores it, applies sort mode, text
	 * sizes, day pattern, history, note and icons, and then passes it to ChoreChecklistHelper.
	 */
	public View getChildView(int routineIndex, int choreIndex, boolean isLastChild, View convertView,
			ViewGroup parent) {
		LinearLayout choreView;
		LayoutInflater vi;
		final Chore chore;
		
		chore = (Chore)getChild(routineIndex, choreIndex);
    	
		// A new row is a plain LinearLayout with the chore layout attached inside it; a recycled
		// convertView is cast back to LinearLayout on the assumption that it came from this
		// method.
		if (convertView == null) {
			choreView = new LinearLayout(context);
	        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi.inflate(R.layout.chore, choreView, true);
		}
		else {
			choreView = (LinearLayout)convertView;
		}
		
		LinearLayout taskLayout = choreView.findViewById(R.id.taskLinearLayout);
		TextView choreTextView = choreView.findViewById(R.id.choreTextView);
		TextView noteTextView = choreView.findViewById(R.id.noteTextView);
		TextView finishedDateTextView = choreView.findViewById(R.id.finishedDateTextView);
		TextView dueDateTextView = choreView.findViewById(R.id.dueDateTextView);
		ProgressBar progressBar = choreView.findViewById(R.id.choreProgressBar);

		ImageView finishedImageView = choreView.findViewById(R.id.finishedImageView);
		ImageView dueImageView = choreView.findViewById(R.id.dueImageView);
		final ImageView infoImageView = choreView.findViewById(R.id.infoImageView);	
		ImageView reminderImageView = choreView.findViewById(R.id.reminderImageView);
    	ImageView draggerImageView = choreView.findViewById(R.id.draggerImageView);
        CheckedTextView choreCheckedTextView = choreView.findViewById(R.id.choreCheckedTextView);
		
		LinearLayout dayPatternLayout = choreView.findViewById(R.id.dayPatternLinearLayout);		
		LinearLayout historyLayout = choreView.findViewById(R.id.historyLinearLayout);

    	// Since && binds tighter than ||, the row is hidden when (show-today-only is on and the
    	// chore is due after today) or (hide-completed is on and the chore is done).
    	if(applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_TODAY_ONLY, false) && chore.getDueDate()!=null && chore.getDueDate().after(DateTime.today(), true) ||
    			applicationUtility.getPreferences().getBoolean(PreferencesActivity.HIDE_COMPLETED_CHORES, false) && chore.isDone())
    	{
    		// The row keeps its slot in the list but each child collapses; all of them are set
    		// GONE because a recycled row may arrive with them visible.
    		taskLayout.setVisibility(View.GONE);
    		choreTextView.setVisibility(View.GONE);
    		noteTextView.setVisibility(View.GONE);
    		finishedDateTextView.setVisibility(View.GONE);
    		dueDateTextView.setVisibility(View.GONE);
    		progressBar.setVisibility(View.GONE);
    		finishedImageView.setVisibility(View.GONE);
    		dueImageView.setVisibility(View.GONE);
    		infoImageView.setVisibility(View.GONE);
    		reminderImageView.setVisibility(View.GONE);
        	dayPatternLayout.setVisibility(View.GONE);
    		draggerImageView.setVisibility(View.GONE);
        	historyLayout.setVisibility(View.GONE);
    	}
    	else
    	{
    		// A recycled row may have been collapsed before, so each view is made visible again
    		// explicitly; the day pattern, history and sort handle are decided below.
    		taskLayout.setVisibility(View.VISIBLE);
    		choreTextView.setVisibility(View.VISIBLE);
    		noteTextView.setVisibility(View.VISIBLE);
    		finishedDateTextView.setVisibility(View.VISIBLE);
    		finishedImageView.setVisibility(View.VISIBLE);
    		dueDateTextView.setVisibility(View.VISIBLE);
    		progressBar.setVisibility(View.VISIBLE);
    		dueImageView.setVisibility(View.VISIBLE);
    		infoImageView.setVisibility(View.VISIBLE);
    		reminderImageView.setVisibility(View.VISIBLE);
    	
    		// Sort mode shows the reorder handle and hides the check box; manual sorting merely
    		// enabled keeps a blank handle for alignment and the check box; otherwise there is no
    		// handle.
    		if (applicationUtility.getPreferences().getBoolean(PreferencesActivity.MANUAL_SORT_MODE, false))
    		{
    			draggerImageView.setImageResource(R.drawable.reorder);
    			draggerImageView.setVisibility(View.VISIBLE);
    			choreCheckedTextView.setVisibility(View.GONE);
    		}
    		else if (applicationUtility.getPreferences().getBoolean(PreferencesActivity.ENABLE_MANUAL_SORTING, false))
    		{
    			draggerImageView.setImageResource(R.drawable.blank);
    			draggerImageView.setVisibility(View.VISIBLE);
    			choreCheckedTextView.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			draggerImageView.setVisibility(View.GONE);
    			choreCheckedTextView.setVisibility(View.VISIBLE);        
    		}		

        	// Secondary texts are 5 units smaller than the chore name: the default of 18 gives a
        	// name at 18 and due and finished dates at 13.
        	float chorePreferenceFloat = applicationUtility.getPreferences().getFloat(PreferencesActivity.LIST_TEXT_SIZE, 18);
        	choreTextView.setTextSize(chorePreferenceFloat);
        	chorePreferenceFloat = chorePreferenceFloat - 5;
    		dueDateTextView.setTextSize(chorePreferenceFloat);
    		finishedDateTextView.setTextSize(chorePreferenceFloat);
    		
    		// display day of week
    		if (chore.getDayPattern() != null && !chore.getDayPattern().equalsIgnoreCase("") && chore.getRoutine().isDaily())
    		{   
    			// Cleared first because a recycled row still holds the DayCircle of the chore it
    			// showed before, and addView would stack a second one.
    			dayPatternLayout.removeAllViewsInLayout();
    			dayPatternLayout.addView(new DayCircle(context, chore.getDayPattern(), ""));
        		dayPatternLayout.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			dayPatternLayout.setVisibility(View.GONE);
    		}
    		
        	// display History view
			if (chore.getRoutine().isDaily() && applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_HISTORY_VIEW, false))
			{
				// Cleared for the same reason as the day pattern, so each bind shows one
				// HistoryView for the current chore.
				historyLayout.removeAllViewsInLayout();
				historyLayout.addView(new HistoryView(context, chore));
				historyLayout.setVisibility(View.VISIBLE);
			}
			else
				historyLayout.setVisibility(View.GONE);				

        	// Only chores of daily routines get their alarm time string in front of the name.
        	choreTextView.setText((chore.getRoutine().isDaily() ? chore.getAlarmTimeString() : "") + chore.getName());
	        
        	// The note line shows only the location name; with no location or an empty name the
        	// line is hidden.
        	String noteText = "";
	        if (chore.getLocation() != null && chore.getLocation().getName() != null && !chore.getLocation().getName().equalsIgnoreCase(""))
	        	noteText += chore.getLocation().getName();
	        
	        if (noteText.equalsIgnoreCase(""))
	        	noteTextView.setVisibility(View.GONE);        	
	        else
	        {
	        	noteTextView.setVisibility(View.VISIBLE);        	
	        	noteTextView.setText(noteText);
	        }
	        
	        // The same accent colour tints both the info icon and the reminder icon.
	        int themeAccentColor = applicationUtility.getThemeAccentColor();
	        if (chore.getNote() != null && !chore.getNote().equalsIgnoreCase(""))
	        {
	        	infoImageView.setImageResource(R.drawable.info);
	        	infoImageView.setVisibility(View.VISIBLE);
				infoImageView.setColorFilter(themeAccentColor);
	        }
	        else
	        {
	        	infoImageView.setVisibility(View.GONE);
	        }
	        
	        // Tapping the reminder icon shows a toast built by showToast with the alarm time and
	        // note.
	        OnClickListener reminderClickListener = new OnClickListener()
			{
				public void onClick(View view) {					
					showToast(chore, view);
				}		        	
			};
	        
	        if (chore.isReminderEnabled())
	        {
	        	reminderImageView.setImageResource(R.drawable.ic_alarm_24dp);
				reminderImageView.setColorFilter(themeAccentColor);
	        	reminderImageView.setVisibility(View.VISIBLE);
	        	
	        	reminderImageView.setOnClickListener(reminderClickListener);
	        }
	        else
	        {
	        	reminderImageView.setVisibility(View.GONE);
	        }
        
	        // Attached whether or not the icon is visible; a tap opens a popup anchored on the
	        // icon with the chore's name and note.
	        infoImageView.setOnClickListener(new OnClickListener()
	        {
				public void onClick(View view) {
					applicationUtility.showPopupWindow(infoImageView, chore.getName(), chore.getNote());
				}
	        	
	        });
	 	        
	        // Runs last, after every view above has its state for this chore.
	        choreChecklistHelper.getChoreView(choreView, chore, false, onListSavedListener);
    	}
		return choreView;
	}

	/**
	 * A routine whose chore list is null reports no children instead of failing.
	 */
	public int getChildrenCount(int routineIndex) {
		if ( ((Routine)getGroup(routineIndex)).getChores()!=null )
			return ((Routine)getGroup(routineIndex)).getChores().size();
		else
			return 0;
	}

	public Object getGroup(int routineIndex) {
		return list.getRoutines().get(routineIndex);
	}

	/**
	 * With no list or no routines the adapter reports zero groups, so nothing is drawn.
	 */
	public int getGroupCount() {
		if ( list!=null && list.getRoutines()!=null )
			return list.getRoutines().size();
		else
			return 0;
	}

	public long getGroupId(int routineIndex) {
		return routineIndex;
	}

	/**
	 * Builds one routine header: name, theme colours, text size, an add button, a history toggle
	 * and sort padding.
	 */
	public View getGroupView(int routineIndex, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView routineTextView;
		LinearLayout routineView;
		LayoutInflater vi;
		
		if (convertView == null) {
			routineView = new LinearLayout(context);
	        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi.inflate(R.layout.routine, routineView, true);
		} else {
			routineView = (LinearLayout)convertView;
		}
		
    	ImageView draggerImageView = routineView.findViewById(R.id.draggerImageView);

		final Routine routine = (Routine)getGroup(routineIndex);		
    	
		// A null routine leaves the header as inflated or recycled, with no text or listeners
		// updated.
		if (routine!=null)
		{
			routineTextView = routineView.findViewById(R.id.routineTextView1);
			routineTextView.setText(routine.getName());    
	        
	        // A custom theme reads both colours from preferences with resource defaults; otherwise
	        // the platform light or dark background and secondary text colours are used.
	        if (applicationUtility.isCustomTheme())
	        {
				routineView.setBackgroundColor(applicationUtility.getColor(PreferencesActivity.ROUTINE_COLOR, R.color.group_background));
	        	routineTextView.setTextColor(applicationUtility.getColor(PreferencesActivity.ROUTINE_TEXT_COLOR, R.color.normal_text));
	        }
	        else
	        {
	        	if (applicationUtility.isLightTheme())
		        {
	        		routineView.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
	        		routineTextView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
		        }
		        else
		        {
		        	routineView.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
		        	routineTextView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
		        }
	        }
	        
	        // The header uses the full list text size with no reduction, so the default is 18.
	        float groupPreferenceFloat = applicationUtility.getPreferences().getFloat(PreferencesActivity.LIST_TEXT_SIZE, 18);
	        routineTextView.setTextSize(groupPreferenceFloat);       
	        
			ImageView imageViewAdd = routineView.findViewById(R.id.imageViewAdd);
			// Starts adding a chore: a new Chore is bound to this routine and the activity is
			// given the routine and a position of -1 before the detail screen opens in ADD_CHORE
			// mode.
			imageViewAdd.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Chore chore = new Chore();
					chore.setRoutine(routine);
					
					ChoreChecklistActivity activity = (ChoreChecklistActivity)context;
					activity.selectedRoutine = routine;
					activity.selectedChorePosition = -1;
					activity.showChoreDetail(ChoreChecklistActivity.ADD_CHORE, chore);				
				}				
			});

			final ImageView imageViewHistory = routineView.findViewById(R.id.imageViewHistory);
			// Read once per bind and captured by the click listener, which toggles by saving the
			// negation of this value; the header must be bound again for the next tap to toggle
			// back.
			final boolean showHistoryView = applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_HISTORY_VIEW, false);
			
			// The toggle appears only for daily routines outside the lite build; its icon shows
			// what a tap will do, no_graph while history is shown and graph while it is hidden.
			if (!ChoreChecklistApplication.isLiteVersion && routine.isDaily()) {
				imageViewHistory.setVisibility(View.VISIBLE);
				
				if (showHistoryView)
					imageViewHistory.setImageResource(R.drawable.no_graph);
				else
					imageViewHistory.setImageResource(R.drawable.graph);
			}
			else
			{
				imageViewHistory.setVisibility(View.GONE);
			}
			
			// Turning history off takes effect at once; turning it on goes through showTips, and
			// only the continue callback saves the preference and refreshes the activity.
			imageViewHistory.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (showHistoryView)
					{
						imageViewHistory.setImageResource(R.drawable.graph);
						applicationUtility.savePreferences(PreferencesActivity.SHOW_HISTORY_VIEW, !showHistoryView);
	    				((ChoreChecklistActivity)context).refreshHistory();
					}
					else
					{
						applicationUtility.showTips(applicationUtility.getText(R.string.messageReportViewDailyChoreTips), 
	        					PreferencesActivity.REPORT_VIEW_DAILY_CHORE_TIPS, 
	        					true, 
	        					new OnContinueButtonClickListener()
	        					{
	        						public void OnButtonClickListener()
	        						{
	    								imageViewHistory.setImageResource(R.drawable.no_graph);
	    								applicationUtility.savePreferences(PreferencesActivity.SHOW_HISTORY_VIEW, !showHistoryView);
	    	    	    				((ChoreChecklistActivity)context).refreshHistory();	        							
	        						}
	        					});
					}
				}				
			});
			
			// Both sort states keep a handle slot with 5 pixels of left padding; without a handle
			// the name is padded by getPixels(35) instead.
			if (applicationUtility.getPreferences().getBoolean(PreferencesActivity.MANUAL_SORT_MODE, false))
			{
				draggerImageView.setImageResource(R.drawable.reorder);
				draggerImageView.setVisibility(View.VISIBLE);
				routineTextView.setPadding(5, 5, 0, 5);
			}			
			else if (applicationUtility.getPreferences().getBoolean(PreferencesActivity.ENABLE_MANUAL_SORTING, false))
			{
				draggerImageView.setImageResource(R.drawable.blank);
				draggerImageView.setVisibility(View.VISIBLE);
				routineTextView.setPadding(5, 5, 0, 5);
			}
			else
			{
				draggerImageView.setVisibility(View.GONE);
				routineTextView.setPadding(applicationUtility.getPixels(35), 5, 0, 5);
			}
		}
		
		return routineView;
	}

	/**
	 * Joins the alarm time and the note, putting a newline only when both are present: a reminder
	 * and the note "Buy milk" give the long date-time, a line break, then "Buy milk"; a note alone
	 * gives just "Buy milk".
	 */
	private void showToast(Chore chore, View view)
	{
		String toastMessages = "";
		
		if (chore.isReminderEnabled()) {			
			toastMessages += DateTime.format(DateTimeFormatType.LongDateTime, chore.getAlarmTime());
		}
			
		if (chore.getNote()!=null && !chore.getNote().equalsIgnoreCase(""))
		{
			if (!toastMessages.equalsIgnoreCase(""))
				toastMessages += "\n";
			
			toastMessages += chore.getNote();
		}
		
		applicationUtility.showToast(view, chore.getName(), toastMessages);		
	}
	
	/**
	 * Ids from getGroupId and getChildId are positions, so they are reported as unstable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * No chore row is selectable as a list item.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
