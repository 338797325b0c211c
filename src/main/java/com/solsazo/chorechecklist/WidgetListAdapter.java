/*
 * Builds the rows of the widget's chore list inside an activity. Chores whose name equals
 * SEPARATOR_NAME get the separator layout, which shows their note. Every other chore gets the row
 * layout, filled from preferences: font size, visibility of the finished date, a joined notes line
 * and a per-list color marker. Row state is then handed to ChoreChecklistHelper.getChoreView.
 * Tapping the progress bar stores the chore in ChoreChecklistWidgetActivity and opens its progress
 * dialog, so the context must be an Activity.
 */
package com.solsazo.chorechecklist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.OnListSavedListener;

import java.util.ArrayList;

public class WidgetListAdapter extends ArrayAdapter<Chore> {

    /**
     * This is the same list given to the ArrayAdapter superclass; getCount and getItem read it
     * directly.
     */
    private ArrayList<Chore> chores;
    private Context context;
    private ApplicationUtility applicationUtility;
    private ChoreChecklistHelper choreChecklistHelper;

    /**
     * Layout inflated for chore rows; separators always use R.layout.separator.
     */
    int resource;
    /**
     * Passed to getChoreView for each chore row; only rows rendered after setOnListSavedListener
     * receive it, and earlier rows get null.
     */
    private OnListSavedListener onListSavedListener = null;

    public WidgetListAdapter(Context context, int textViewResourceId, ArrayList<Chore> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resource = textViewResourceId;
        applicationUtility = new ApplicationUtility(context);
        chores = objects;
        // Used only to render each chore row's state and to derive the note text color.
        choreChecklistHelper = new ChoreChecklistHelper(context, null);
    }

    public void setOnListSavedListener(OnListSavedListener listener) {
        onListSavedListener = listener;
    }

    @Override
    public int getCount() {
        return chores.size();
    }

    @Override
    public Chore getItem(int i) {
        return chores.get(i);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Chore chore = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A recycled row can only be reused when its kind (separator or chore) matches the item
        if (view == null || view.getTag().toString().equalsIgnoreCase(ChoreChecklistApplication.SEPARATOR_NAME) && !chore.getName().equalsIgnoreCase(ChoreChecklistApplication.SEPARATOR_NAME)
                ||
                (view.getTag().toString().equalsIgnoreCase("") && chore.getName().equalsIgnoreCase(ChoreChecklistApplication.SEPARATOR_NAME))
                ) {

            // Each new row is a LinearLayout wrapper whose tag records its kind: SEPARATOR_NAME
            // for separators and an empty string for chores. The recycling check above reads this
            // tag.
            view = new LinearLayout(getContext());
            if (chore.getName().equalsIgnoreCase(ChoreChecklistApplication.SEPARATOR_NAME)) {
                view.setTag(chore.getName());
                inflater.inflate(R.layout.separator, (LinearLayout) view, true);
            } else {
                view.setTag("");
                inflater.inflate(resource, (LinearLayout) view, true);
            }

        } else {
            view = convertView;
        }

        // Falls back to 18 when unset; the due and finished dates use 5 less, so 13 at the
        // default.
        float fontSize = applicationUtility.getPreferences().getFloat(PreferencesActivity.LIST_TEXT_SIZE, 18);

        if (chore.getName().equalsIgnoreCase(ChoreChecklistApplication.SEPARATOR_NAME)) {
            TextView textViewSeparator = view.findViewById(R.id.separatorTextView);
            textViewSeparator.setText(chore.getNote());
            textViewSeparator.setTextSize(fontSize);
            textViewSeparator.setBackgroundColor(applicationUtility.getColor(PreferencesActivity.SEPARATOR_COLOR, R.color.separator_background));
            textViewSeparator.setTextColor(applicationUtility.getColor(PreferencesActivity.SEPARATOR_TEXT_COLOR, R.color.normal_text));
        } else {
            TextView choreTextView = view.findViewById(R.id.choreTextView);
            TextView noteTextView = view.findViewById(R.id.noteTextView);
            TextView finishedDateTextView = view.findViewById(R.id.finishedDateTextView);
            TextView dueDateTextView = view.findViewById(R.id.dueDateTextView);
            ProgressBar choreProgressBar = view.findViewById(R.id.choreProgressBar);
            ImageView finishedImageView = view.findViewById(R.id.finishedImageView);

            ImageView colorImageView = view.findViewById(R.id.colorImageView);

            // Defaults to true, so the finished date and icon show unless the preference turns
            // them off.
            if (applicationUtility.getPreferences().getBoolean(PreferencesActivity.WIDGET_CUSTOMIZATION, true)) {
                finishedDateTextView.setVisibility(View.VISIBLE);
                finishedImageView.setVisibility(View.VISIBLE);
            } else {
                finishedDateTextView.setVisibility(View.GONE);
                finishedImageView.setVisibility(View.GONE);
            }
            choreTextView.setTextSize(fontSize);
            dueDateTextView.setTextSize(fontSize - 5);
            finishedDateTextView.setTextSize(fontSize - 5);
            // The alarm time string is put directly before the name, with nothing added between
            // them here.
            choreTextView.setText(chore.getAlarmTimeString() + chore.getName());

            choreProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped chore goes into a static field of ChoreChecklistWidgetActivity
                    // before its PROGRESS dialog is shown.
                    ChoreChecklistWidgetActivity.selectedChore = chore;
                    ((Activity) context).showDialog(ChoreChecklistWidgetActivity.PROGRESS);
                }
            });

            // Joins list file name, routine name, location name and note, in that order, with " -
            // ", each only when its hide preference is off. List name and routine are hidden by
            // default; location and note are shown. For example, with defaults, location "Kitchen"
            // and note "wipe" give "Kitchen - wipe".
            String notes = "";
            if (!applicationUtility.getPreferences().getBoolean(PreferencesActivity.HIDE_LIST_NAME, true)) {
                notes = chore.getHelper().getFileName();
            }
            if (!applicationUtility.getPreferences().getBoolean(PreferencesActivity.HIDE_ROUTINE, true)) {
                    // The separator is added only when text already precedes it, so the line never
                    // starts with " - ".
                    if (!notes.equalsIgnoreCase("")) {
                        notes += " - ";
                    }
                notes += chore.getRoutine().getName();
            }
            if (!applicationUtility.getPreferences().getBoolean(PreferencesActivity.HIDE_LOCATION, false)) {
                if (chore.getLocation() != null) {
                    if (!chore.getLocation().getName().equalsIgnoreCase("")) {
                        if (!notes.equalsIgnoreCase("")) {
                            notes += " - ";
                        }
                        notes +=  chore.getLocation().getName();
                    }
                }
            }
            if (!applicationUtility.getPreferences().getBoolean(PreferencesActivity.HIDE_NOTES, false)) {
                if (chore.getNote() != null) {
                    if (!chore.getNote().equalsIgnoreCase("")) {
                        if (!notes.equalsIgnoreCase("")) {
                            notes += " - ";
                        }
                        notes +=  chore.getNote();
                    }
                }
            }

            // An empty notes line hides the view, so the row keeps no blank space for it.
            if (notes.equalsIgnoreCase("")) {
                noteTextView.setVisibility(View.GONE);
            } else {
                noteTextView.setVisibility(View.VISIBLE);
            }
            noteTextView.setText(notes);
            // The color is keyed by list file name plus "_Color"; list "home" reads "home_Color".
            // A stored 0, which is also the default, hides the marker.
            int colorValue = applicationUtility.getPreferences().getInt(chore.getHelper().getFileName() + "_Color", 0);
            if (colorValue != 0) {
                colorImageView.setVisibility(View.VISIBLE);
                colorImageView.setColorFilter(colorValue);

            } else {
                colorImageView.setVisibility(View.GONE);
            }
            choreChecklistHelper.getChoreView((LinearLayout) view, chore, true, onListSavedListener);
            // The chore text's color is read after getChoreView has run, so any color that call
            // applies feeds into the note color.
            noteTextView.setTextColor(choreChecklistHelper.getTextColor(choreTextView.getCurrentTextColor(), PreferencesActivity.NOTE_TEXT_COLOR));
        }
        return view;
    }
};
