package com.solsazo.chorechecklist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;
import com.solsazo.common.OnListSavedListener;

import java.util.ArrayList;

/**
 * The due-date view: the chores of a widget's lists (without a widget, of the general widget
 * lists) under the separators overdue, due today, one per later due date and no due date.
 * Check-offs save to each chore's own list. With quickChore it first asks for the name of a
 * one-time chore to add.
 */
public class ChoreChecklistWidgetActivity extends AppCompatActivity {
    final static int PROGRESS = 0;
    private final static int QUICK_CHORE = 1;
    /**
     * Set by WidgetListAdapter before it shows the PROGRESS dialog.
     */
    public static Chore selectedChore;
    private ApplicationUtility applicationUtility;
    private ChoreChecklistApplication application;
    private int appWidgetId;
    private String selectedListsKey;
    private ArrayList<Chore> items = new ArrayList<Chore>();
    private WidgetListAdapter widgetListAdapter;
    private ChoreChecklistHelper quickAddHelper;
    private Routine quickAddRoutine;
    /**
     * The progress dialog's bar, kept from the view inflated for it: its views may not exist yet
     * when onPrepareDialog runs.
     */
    private SeekBar progressSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applicationUtility = new ApplicationUtility(this);
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views pick it up.
        applicationUtility.setActivityTheme(this);
        setContentView(R.layout.widget_activity);
        applicationUtility.setBackground(this);
        setTitle(R.string.labelDueDateView);

        application = (ChoreChecklistApplication) ChoreChecklistApplication.getInstance();
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        selectedListsKey = (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
                ? PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW
                : application.getSelectedListsForWidgetKey(appWidgetId);

        ListView listView = findViewById(R.id.widgetListView);
        listView.setEmptyView(findViewById(R.id.widgetEmptyTextView));
        widgetListAdapter = new WidgetListAdapter(this, R.layout.chore, items);
        // A check-off has saved the chore's list; the groups are built again from the files.
        widgetListAdapter.setOnListSavedListener(new OnListSavedListener() {
            public void onListSaved() {
                loadChores();
            }
        });
        listView.setAdapter(widgetListAdapter);
        loadChores();

        // A restored activity gets its open dialog back by itself.
        if (savedInstanceState == null && getIntent().getBooleanExtra("quickChore", false)) {
            if (findQuickAddRoutine()) {
                showDialog(QUICK_CHORE);
            } else {
                applicationUtility.showAlertDialog(R.string.messageNoOneTimeRoutine);
            }
        }
    }

    @Override
    protected void onStart() {
        ChoreChecklistApplication.startActivity();
        super.onStart();
    }

    @Override
    protected void onStop() {
        ChoreChecklistApplication.stopActivity();
        super.onStop();
    }

    /**
     * Builds the rows as WidgetListViewsFactory does, without its widget-only filters.
     */
    private void loadChores() {
        items.clear();
        ArrayList<Chore> overdueChores = new ArrayList<Chore>();
        ArrayList<Chore> dueTodayChores = new ArrayList<Chore>();
        ArrayList<Chore> dueLaterChores = new ArrayList<Chore>();
        ArrayList<Chore> noDueDateChores = new ArrayList<Chore>();
        ChoreChecklistHelper.groupChores(ChoreChecklistHelper.loadRoutines(this, selectedListsKey, false),
                overdueChores, dueTodayChores, dueLaterChores, noDueDateChores, applicationUtility);

        addGroup(overdueChores, R.string.labelOverdue);
        addGroup(dueTodayChores, R.string.labelDueToday);
        // The later chores come sorted by due date; each new date gets its own separator.
        DateTime prevChoreDueDate = DateTime.today();
        for (Chore chore : dueLaterChores) {
            if (!prevChoreDueDate.isSame(chore.getDueDate(), true)) {
                prevChoreDueDate = chore.getDueDate();
                items.add(new Chore(ChoreChecklistApplication.SEPARATOR_NAME, DateTime.tomorrow().isSame(prevChoreDueDate, true)
                        ? applicationUtility.getText(R.string.labelDueTomorrow)
                        : DateTime.format(DateTime.DateTimeFormatType.LongDate, prevChoreDueDate)));
            }
            items.add(chore);
        }
        addGroup(noDueDateChores, R.string.labelNoDueDate);
        widgetListAdapter.notifyDataSetChanged();
    }

    private void addGroup(ArrayList<Chore> chores, int separatorTextResourceId) {
        if (chores.size() > 0) {
            items.add(new Chore(ChoreChecklistApplication.SEPARATOR_NAME, applicationUtility.getText(separatorTextResourceId)));
            items.addAll(chores);
        }
    }

    /**
     * Finds the routine a quick chore goes to: the one last used for this widget, else the first
     * one-time routine of the shown lists. False when none of them has a one-time routine.
     */
    private boolean findQuickAddRoutine() {
        String lastList = applicationUtility.getPreferences().getString(PreferencesActivity.QUICK_ADD_LIST + "_" + appWidgetId, "");
        String lastRoutine = applicationUtility.getPreferences().getString(PreferencesActivity.QUICK_ADD_ROUTINE + "_" + appWidgetId, "");
        DataHelper dataHelper = new DataHelper(this);
        quickAddHelper = null;
        quickAddRoutine = null;
        ArrayList<String> listNames = application.getSelectedListNames(selectedListsKey);
        if (listNames != null) {
            for (String listName : listNames) {
                Checklist list = new Checklist(listName);
                dataHelper.loadList(listName, true, list);
                ChoreChecklistHelper helper = new ChoreChecklistHelper(this, list);
                ArrayList<Routine> oneTimeRoutines = helper.getOneTimeRoutines();
                if (oneTimeRoutines != null) {
                    for (Routine routine : oneTimeRoutines) {
                        if (quickAddRoutine == null || (listName.equals(lastList) && routine.getLocalId().equals(lastRoutine))) {
                            quickAddHelper = helper;
                            quickAddRoutine = routine;
                        }
                    }
                }
            }
        }
        return quickAddRoutine != null;
    }

    /**
     * Adds a one-time chore due today and remembers its list and routine for this widget. The
     * routine is looked up again, as the activity may have been restored with the dialog open.
     */
    private void addQuickChore(String name) {
        if (name.trim().equals("") || !findQuickAddRoutine()) {
            return;
        }
        if (!ChoreChecklistApplication.checkForDuplicateChore(applicationUtility, name, "", quickAddRoutine.getChores(), true)) {
            return;
        }
        Chore chore = new Chore();
        chore.setName(name);
        chore.setRoutine(quickAddRoutine);
        chore.setDueDate(DateTime.today());
        quickAddHelper.addNewOneTimeChoreToList(chore);
        applicationUtility.savePreferences(PreferencesActivity.QUICK_ADD_LIST + "_" + appWidgetId, quickAddHelper.getFileName());
        applicationUtility.savePreferences(PreferencesActivity.QUICK_ADD_ROUTINE + "_" + appWidgetId, quickAddRoutine.getLocalId());
        loadChores();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        switch (id) {
            case PROGRESS:
                dialogBuilder.setTitle(R.string.labelProgress);
                View progressView = LayoutInflater.from(this).inflate(R.layout.progress_edit, null);
                progressSeekBar = progressView.findViewById(R.id.progressSeekBar);
                dialogBuilder.setView(progressView);
                dialogBuilder.setPositiveButton(R.string.labelOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectedChore == null) return;
                        selectedChore.setProgress(progressSeekBar.getProgress());
                        selectedChore.getHelper().saveList(selectedChore);
                        loadChores();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.labelCancel, null);
                return dialogBuilder.create();
            case QUICK_CHORE:
                dialogBuilder.setTitle(R.string.labelAddChore);
                dialogBuilder.setView(LayoutInflater.from(this).inflate(R.layout.simple_edit, null));
                dialogBuilder.setPositiveButton(R.string.labelOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText simpleEditText = ((AlertDialog) dialog).findViewById(R.id.simpleEditText);
                        addQuickChore(simpleEditText.getText().toString());
                    }
                });
                dialogBuilder.setNegativeButton(R.string.labelCancel, null);
                return dialogBuilder.create();
        }
        return null;
    }

    /**
     * The progress dialog is built once, so its bar is set to the selected chore each time.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == PROGRESS && selectedChore != null) {
            progressSeekBar.setProgress(selectedChore.getProgress());
        }
    }
}
