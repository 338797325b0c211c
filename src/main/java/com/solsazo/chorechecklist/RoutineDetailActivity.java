/*
 * Lets the user edit one routine's name, frequency and display flags and, for an existing routine,
 * apply bulk changes to all its chores: day pattern, completion date, due date, week-and-day
 * scheduling and whether due dates count from the due or the completion date. onCreate reads the
 * routine, its chores and isNew from the saved state or the launching intent's extras, fills the
 * views and wires the listeners. The save listener checks the frequency, writes the fields to the
 * routine, applies any chosen bulk changes to the chores and asks for confirmation when there were
 * any. It then returns the routine, its chores, isNew and hasAlarmChange in the result intent.
 * onSaveInstanceState writes the same keys onCreate reads, so a recreated activity resumes the
 * same edit.
 */
package com.solsazo.chorechecklist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;
import com.solsazo.common.OnDateSetListener;

import java.util.ArrayList;

/**
 * Fields hold the views found in onCreate plus the edit state that the save listener reads and
 * writes between clicks.
 */
public class RoutineDetailActivity extends AppCompatActivity {
    private ApplicationUtility applicationUtility;
    private Button buttonFinishedDate;
    private Button buttonDueDate;
    private EditText editTextName;
    private EditText editTextFrequency;
    private RadioButton radioButtonNone;
    private RadioButton radioButtonFrequency;
    private Spinner spinnerFrequency;
    private CheckBox checkBoxShowInWidget;
    private CheckBox checkBoxAlwaysExpand;
    private RadioButton radioButtonCalculateFromDueDate;
    private RadioButton radioButtonCalculateFromCompletionDate;
    /**
     * Read from the bundle; when true the bulk-change section is hidden and saving builds a new
     * Routine instead of updating the loaded one.
     */
    private boolean isNew = false;

    private Button buttonDone;
    private Button buttonCancel;

    private TableLayout tableLayoutDayPattern;
    /**
     * Filled only when the day-pattern table is shown (daily routine, not the lite build);
     * otherwise the entries stay null, which appendDayPattern counts as unchecked.
     */
    private CheckBox[] checkBoxDayPatterns = new CheckBox[7];
    private TextView[] textViewDayLabels = new TextView[7];
    /**
     * Seven three-letter names from Sunday, with Sunday repeated at the end so a Monday-first week
     * can slice offsets 3 to 24 without wrapping; for example, i = 6 gives (6+1)*3 = 21, and
     * substring(21, 24) is "Sun".
     */
    private String weekDayLabels = "SunMonTueWedThuFriSatSun";

    private Spinner weekNumberSpinner;
    private Spinner dayOfWeekSpinner;
    private Spinner monthSpinner;
    private CheckBox checkBoxDayOfWeek;
    private TextView ofLabel;
    private LinearLayout layoutDayOfWeek;

    private Routine routine;
    /**
     * Set by each save click; 0 with a null type means the routine has no frequency.
     */
    private int frequencyNumber = 0;
    private Routine.FrequencyType frequencyType = null;
    /**
     * True only while onCreate runs; it is set at the start and cleared at the end.
     */
    private boolean isUserInput = true;
    /**
     * Reset on each save click, then set to whether any bulk change was made, and passed to
     * saveResult.
     */
    private boolean hasAlarmChange = false;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        isUserInput = true;

        applicationUtility = new ApplicationUtility(this);
        super.onCreate(savedInstanceState);
        // The theme is applied after super.onCreate but before setContentView inflates the layout.
        applicationUtility.setActivityTheme(this);
        setContentView(R.layout.routine_detail);

        // On first launch the intent extras stand in for the saved state, so both paths read the
        // same "routine", "chores" and "isNew" keys; with no intent, onCreate stops with the
        // layout shown and no listeners attached.
        if(savedInstanceState == null){
            if(getIntent() == null) return;

            savedInstanceState = getIntent().getExtras();
        }

        routine = savedInstanceState.getParcelable("routine");
        ArrayList<Chore> chores = savedInstanceState.getParcelableArrayList("chores");
        routine.setChores(chores);
        // Each chore came with its own copy of the routine; the edited routine takes its place.
        for (Chore chore : chores) chore.setRoutine(routine);
        isNew = savedInstanceState.getBoolean("isNew");

        buttonFinishedDate = findViewById(R.id.DateButtonFinished);
        buttonDueDate = findViewById(R.id.DateButtonDue);
        editTextName = findViewById(R.id.EditTextName);
        editTextFrequency = findViewById(R.id.EditTextFrequency);
        radioButtonNone = findViewById(R.id.RadioButtonNone);
        radioButtonFrequency = findViewById(R.id.RadioButtonFrequency);
        spinnerFrequency = findViewById(R.id.SpinnerFrequency);
        checkBoxShowInWidget = findViewById(R.id.CheckBoxShowInWidget);
        checkBoxAlwaysExpand = findViewById(R.id.CheckBoxAlwaysExpand);
        radioButtonCalculateFromDueDate = findViewById(R.id.RadioButtonFromDueDate);
        radioButtonCalculateFromCompletionDate = findViewById(R.id.RadioButtonFromCompletionDate);

        // A new routine has no chores to change in bulk, so that section is hidden and the inputs
        // start empty with "none" selected.
        if(isNew){
            setTitle(R.string.labelNewRoutine);
            findViewById(R.id.TextViewMassChange).setVisibility(View.GONE);
            findViewById(R.id.TableLayoutMassChange).setVisibility(View.GONE);
            editTextName.setText("");
            editTextFrequency.setText("");
            radioButtonNone.setChecked(true);
            radioButtonFrequency.setChecked(false);

         } else {
            setTitle(R.string.labelEditRoutine);
            if(routine != null) {
                editTextName.setText(routine.getName());
                // A frequency number of 0 means none; otherwise the spinner position equals the
                // FrequencyType ordinal, the same mapping the save listener reverses with
                // values()[position].
                radioButtonNone.setChecked(routine.getFrequencyNumber() == 0);
                radioButtonFrequency.setChecked(!radioButtonNone.isChecked());
                if(radioButtonFrequency.isChecked()){
                    editTextFrequency.setText(Integer.toString(routine.getFrequencyNumber()));
                    spinnerFrequency.setSelection(routine.getFrequencyType().ordinal());
                }
                checkBoxShowInWidget.setChecked(routine.isShowInWidget());
                checkBoxAlwaysExpand.setChecked(routine.isAlwaysExpand());
            }
        }

        // An empty button text means "leave the completion date alone"; the save listener applies
        // a date only when this text is non-empty.
        buttonFinishedDate.setText("");
        buttonFinishedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today; a chosen date after today (as DateTime.after judges
                // it) only shows a warning and leaves the button text as it was.
                applicationUtility.showDatePicker(DateTime.today());
                applicationUtility.onDateSetListener(new OnDateSetListener() {
                    @Override
                    public void onDateSet(DateTime newDate) {
                        if(newDate.after(DateTime.today(), true))
                            applicationUtility.showAlertDialog(applicationUtility.getText(R.string.labelCompletionDate),
                                    applicationUtility.getText(R.string.messageFinishedDateWarning));
                        else
                            buttonFinishedDate.setText(DateTime.format(DateTime.DateTimeFormatType.LongDate, newDate));
                    };
                });
            }
        });

        // As with the completion date, empty text means no due-date change.
        buttonDueDate.setText("");
        buttonDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applicationUtility.showDatePicker(DateTime.today());
                applicationUtility.onDateSetListener(new OnDateSetListener() {
                    @Override
                    public void onDateSet(DateTime newDate) {
                        // A due date before today is refused with a warning, so only today or
                        // later reaches the button text.
                        if(newDate.before(DateTime.today(), true))
                            applicationUtility.showAlertDialog(applicationUtility.getText(R.string.labelNextDueDate),
                                    applicationUtility.getText(R.string.messageDueDateWarning));
                        else
                            buttonDueDate.setText(DateTime.format(DateTime.DateTimeFormatType.LongDate, newDate));
                    };
                });
            }
        });

        tableLayoutDayPattern = findViewById(R.id.TableLayoutDayPattern);
        TextView textViewDayPattern = findViewById(R.id.TextViewDayPattern);

        // The weekday checkbox table is offered only for daily routines and not in the lite build;
        // otherwise the arrays stay null.
        if(routine.isDaily() && !ChoreChecklistApplication.isLiteVersion) {
            tableLayoutDayPattern.setVisibility(View.VISIBLE);
            textViewDayPattern.setVisibility(View.VISIBLE);
            // set checkboxes
            checkBoxDayPatterns[0] = findViewById(R.id.CheckBox01);
            checkBoxDayPatterns[1] = findViewById(R.id.CheckBox02);
            checkBoxDayPatterns[2] = findViewById(R.id.CheckBox03);
            checkBoxDayPatterns[3] = findViewById(R.id.CheckBox04);
            checkBoxDayPatterns[4] = findViewById(R.id.CheckBox05);
            checkBoxDayPatterns[5] = findViewById(R.id.CheckBox06);
            checkBoxDayPatterns[6] = findViewById(R.id.CheckBox07);

            textViewDayLabels[0] =  findViewById(R.id.TextViewDayLabel01);
            textViewDayLabels[1] =  findViewById(R.id.TextViewDayLabel02);
            textViewDayLabels[2] =  findViewById(R.id.TextViewDayLabel03);
            textViewDayLabels[3] =  findViewById(R.id.TextViewDayLabel04);
            textViewDayLabels[4] =  findViewById(R.id.TextViewDayLabel05);
            textViewDayLabels[5] =  findViewById(R.id.TextViewDayLabel06);
            textViewDayLabels[6] =  findViewById(R.id.TextViewDayLabel07);

            for(int i=0; i<7; i++) {
                int labelStartIndex;
                // Labels follow the week-start preference, default Sunday: Sunday-first uses
                // offset i*3 (Sun..Sat) and Monday-first uses (i+1)*3 (Mon..Sun); getDayPattern
                // undoes the same shift when reading the boxes.
                if(applicationUtility.getPreferences().getBoolean(PreferencesActivity.WEEK_STARTS_ON_SUNDAY, true))
                    labelStartIndex = i*3;
                else
                    labelStartIndex = (i+1)*3;
                String text =  weekDayLabels.substring(labelStartIndex, labelStartIndex + 3);
                textViewDayLabels[i].setText(text);
            }
        } else {
            tableLayoutDayPattern.setVisibility(View.GONE);
            textViewDayPattern.setVisibility(View.GONE);
        }

        layoutDayOfWeek = findViewById(R.id.layoutDayOfWeek);
        weekNumberSpinner = findViewById(R.id.weekNumberSpinner);
        dayOfWeekSpinner = findViewById(R.id.dayOfWeekSpinner);
        monthSpinner = findViewById(R.id.monthSpinner);
        checkBoxDayOfWeek = findViewById(R.id.radioButtonDayOfWeek);
        ofLabel = findViewById(R.id.ofLable);

        // The week-number and day-of-week row is shown only for monthly or yearly routines, and
        // the month spinner with its "of" label only for yearly ones.
        if (!routine.isMonthly() && !routine.isYearly()) layoutDayOfWeek.setVisibility(View.GONE);
        else {
            layoutDayOfWeek.setVisibility(View.VISIBLE);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.weekNumber, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            weekNumberSpinner.setAdapter(adapter);

            ArrayAdapter<CharSequence> dayOfWeekAdapter = ArrayAdapter.createFromResource(this, R.array.dayOfWeek, android.R.layout.simple_spinner_item);
            dayOfWeekAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dayOfWeekSpinner.setAdapter(dayOfWeekAdapter);

            if (routine.isYearly()) {
                monthSpinner.setVisibility(View.VISIBLE);
                ofLabel.setVisibility(View.VISIBLE);
                ArrayAdapter<CharSequence> adapterMonth = ArrayAdapter.createFromResource(this, R.array.month, android.R.layout.simple_spinner_item);
                adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                monthSpinner.setAdapter(adapterMonth);
            }
        }

        // The spinners start disabled; the checkbox listener enables them and disables the
        // due-date button, so a week-and-day schedule and an explicit due date cannot both be
        // entered.
        weekNumberSpinner.setEnabled(false);
        dayOfWeekSpinner.setEnabled(false);
        monthSpinner.setEnabled(false);

        checkBoxDayOfWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                weekNumberSpinner.setEnabled(isChecked);
                dayOfWeekSpinner.setEnabled(isChecked);
                monthSpinner.setEnabled(isChecked);
                buttonDueDate.setEnabled(!isChecked);
            }
        });


        // Both start unchecked so that "no change" is the default. They are cleared before the
        // listeners are attached, so this does not trigger them. Each listener sets the other
        // button to the opposite state, and setting a button to the state it already has fires no
        // callback, so the pair does not loop.
        radioButtonCalculateFromDueDate.setChecked(false);
        radioButtonCalculateFromCompletionDate.setChecked(false);
        radioButtonCalculateFromDueDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                radioButtonCalculateFromCompletionDate.setChecked(!isChecked);
            }
        });
        radioButtonCalculateFromCompletionDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                radioButtonCalculateFromDueDate.setChecked(!isChecked);
            }
        });

        applicationUtility.setBackground(this);

        buttonDone = findViewById(R.id.ButtonDone);
        buttonCancel = findViewById(R.id.ButtonCancel);
        View.OnClickListener clickListenerSave = new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                // Local to this click; records whether any chore was changed in bulk.
                boolean hasMassChange = false;
                hasAlarmChange = false;

                // With "none" selected, the routine has no frequency, whatever an earlier click
                // parsed.
                if(radioButtonNone.isChecked()) {
                    frequencyNumber = 0;
                    frequencyType = null;
                }
                // The type comes from the spinner position. Empty or non-numeric text, including a
                // number too large for int, falls back to 1. Zero or a negative number shows a
                // dialog and ends the click without saving, so the activity stays open.
                if(radioButtonFrequency.isChecked()) {
                    frequencyType = Routine.FrequencyType.values()[spinnerFrequency.getSelectedItemPosition()];
                    try {
                        frequencyNumber = Integer.parseInt(editTextFrequency.getText().toString());
                        if(frequencyNumber <= 0) {
                            applicationUtility.showAlertDialog(applicationUtility.getText(R.string.titleInvalidFrequency),
                                    applicationUtility.getText(R.string.labelFrequency) + applicationUtility.getText(R.string.messageGreaterThanZero));
                            return;
                        }
                    } catch(NumberFormatException e) {
                        frequencyNumber = 1;
                    }
                }

                // With an empty name the click does nothing: no message and no result.
                if(!editTextName.getText().toString().equals("")) {
                    // For a new routine, a fresh Routine replaces the loaded one before the fields
                    // are copied in.
                    if(isNew) routine = new Routine();
                    routine.setName(editTextName.getText().toString());
                    routine.setFrequencyNumber(frequencyNumber);
                    routine.setFrequencyType(frequencyType);
                    routine.setShowInWidget(checkBoxShowInWidget.isChecked());
                    routine.setAlwaysExpand(checkBoxAlwaysExpand.isChecked());

                    // Bulk changes apply only when the routine has at least one chore.
                    if (routine.getChores() != null && routine.getChores().size() > 0) {
                        if (routine.isDaily()) {
                            // getDayPattern returns null when no box is checked, leaving the
                            // chores' patterns alone; all seven checked ("1111111") is stored as
                            // null. Each chore's due date is then recalculated from its new
                            // pattern.
                            String dayPattern = getDayPattern();
                            if (dayPattern != null) {
                                for (Chore chore : routine.getChores()) {
                                    chore.setDayPattern(dayPattern.equalsIgnoreCase("1111111") ? null : dayPattern);
                                    chore.calculateDueDate();
                                }
                                hasMassChange = true;

                            }
                        }

                        // Every chore gets the chosen completion date, but only chores that count
                        // from the completion date have their due date recalculated. Each chore's
                        // existing setting decides this, because a new calculation basis chosen in
                        // the same save is applied further down.
                        if (!buttonFinishedDate.getText().toString().equalsIgnoreCase("")) {
                            // calculate due date from completion date
                            for (Chore chore : routine.getChores()) {
                                chore.setFinishedDate(DateTime.parse(DateTime.DateTimeFormatType.LongDate, buttonFinishedDate.getText().toString()));
                                if(!chore.isCalculateFromDueDate()) chore.calculateDueDate();
                            }
                            hasMassChange = true;
                        }

                        // A due date counts only while its button is enabled; the day-of-week
                        // choice disables it.
                        if (buttonDueDate.isEnabled() && !buttonDueDate.getText().toString().equalsIgnoreCase("")) {
                            for (Chore chore : routine.getChores()) {
                                chore.setDueDate(DateTime.parse(DateTime.DateTimeFormatType.LongDate, buttonDueDate.getText().toString()));
                                chore.setWeekNumber(0); chore.setMonthNumber(0);
                            }
                            hasMassChange = true;
                        } else if (checkBoxDayOfWeek != null && checkBoxDayOfWeek.isChecked()) {
                            for (Chore chore : routine.getChores()) {
                                chore.setWeekNumber(weekNumberSpinner.getSelectedItemPosition() + 1);
                                if (chore.getRoutine().isYearly()) chore.setMonthNumber(monthSpinner.getSelectedItemPosition() + 1);
                                if (weekNumberSpinner.getSelectedItemPosition() < 5) {
                                    String dayPattern = "";
                                    for (int i = 0; i < dayOfWeekSpinner.getSelectedItemPosition(); i++) dayPattern += "0";
                                    dayPattern += "1";
                                    for (int i = dayOfWeekSpinner.getSelectedItemPosition() + 1; i < 7; i++) dayPattern += "0";
                                    chore.setDayPattern(dayPattern);
                                }
                                chore.setDueDate(null);
                                chore.calculateDueDate();
                            }
                            hasMassChange = true;
                        }
                        // Applied only when the user picked one of the two buttons; with neither
                        // checked, each chore keeps its own setting.
                        if(radioButtonCalculateFromDueDate.isChecked() || radioButtonCalculateFromCompletionDate.isChecked()) {
                            for (Chore chore : routine.getChores()) {
                                chore.setCalculateFromDueDate(radioButtonCalculateFromDueDate.isChecked());
                            }
                            hasMassChange = true;
                        }
                    }

                    // Chores whose dates were changed have their reminders set again.
                    hasAlarmChange = hasMassChange;
                    if(hasMassChange) {
                        applicationUtility.showConfirmationDialog(R.string.labelMassChange, R.string.messageChangeAffectAll,
                                ApplicationUtility.DialogButtonType.YesNo, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveResult(hasAlarmChange);
                                    }
                                });
                    } else
                        saveResult(hasAlarmChange);
                }
            }
            // Reuses the launching intent and puts back the same keys onCreate reads, plus
            // hasAlarmChange, then returns RESULT_OK and closes.
            private void saveResult(boolean hasAlarmChange) {
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNew", isNew);
                bundle.putBoolean("hasAlarmChange", hasAlarmChange);
                bundle.putParcelable("routine", routine);
                bundle.putParcelableArrayList("chores", routine.getChores());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        // Overwritten below, where the platform check makes the final assignment for both buttons.
        buttonDone.setOnClickListener(clickListenerSave);

        View.OnClickListener clickListenerCancel = new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        buttonCancel.setOnClickListener(clickListenerCancel);

        // On newer platform versions the two buttons swap labels and actions, so the save action
        // sits on the layout's ButtonCancel view; in both branches each label matches its action.
        if (ApplicationUtility.isAndroidIceCreamAndAbove()) {
            buttonDone.setText(R.string.labelCancel);
            buttonCancel.setText(R.string.labelDone);
            buttonDone.setOnClickListener(clickListenerCancel);
            buttonCancel.setOnClickListener(clickListenerSave);
        } else {
            buttonDone.setOnClickListener(clickListenerSave);
            buttonCancel.setOnClickListener(clickListenerCancel);
        }

        // The soft keyboard is shown or hidden according to a preference that defaults to showing
        // it.
        if(applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_KEYBOARD, true))
            applicationUtility.showSoftKeyboard(this);
        else
            applicationUtility.hideSoftKeyboard(this);

        isUserInput = false;
    }

    @Override
    protected void onStart(){
        // Paired with stopActivity in onStop, so the application class is told on every start and
        // stop of this screen.
        ChoreChecklistApplication.startActivity();
        super.onStart();
    }

    @Override
    protected void onStop(){
        ChoreChecklistApplication.stopActivity();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the live routine and its chores under the keys onCreate reads, so any edits to
        // them survive recreation.
        outState.putParcelable("routine", routine);
        outState.putParcelableArrayList("chores", routine.getChores());
        outState.putBoolean("isNew", isNew);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds one character per checkbox in display order. For a Monday-first week, the last
     * character (Sunday) moves to the front so the result is always Sunday-first; for example, Mon
     * and Sun checked read "1000001" and become "1100000". All unchecked returns null.
     */
    private String getDayPattern() {
        String dayPattern = "";
        for(int i=0; i<7; i++) dayPattern += appendDayPattern(checkBoxDayPatterns[i]);

        if(!applicationUtility.getPreferences().getBoolean(PreferencesActivity.WEEK_STARTS_ON_SUNDAY, true))
            dayPattern = dayPattern.substring(6) + dayPattern.substring(0, 6);

        return dayPattern.equalsIgnoreCase("0000000") ? null : dayPattern;
    }

    private String appendDayPattern(CheckBox checkBox) {
        // A null checkbox counts as unchecked, which covers arrays never filled when the table is
        // hidden.
        return (checkBox != null && checkBox.isChecked() ? "1" : "0");
    }
}
