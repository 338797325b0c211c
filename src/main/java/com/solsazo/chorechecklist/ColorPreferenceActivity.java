/*
 * Lets the user preview and edit the app's color preferences on sample list, widget and
 * notification views, saving them only when Done is pressed. onCreate registers one ViewPreference
 * per editable view; each one paints its view with the stored color and shares a single click
 * listener. A click records the matching entry in currentViewPreference and opens a color picker,
 * and onColorChanged later repaints that entry's view and flags it as changed. The views
 * themselves hold the pending colors: Done reads them back with getViewColor and saves only
 * flagged entries, while Cancel discards them by finishing.
 */
package com.solsazo.chorechecklist;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solsazo.colorpicker.ColorPickerDialog;
import com.solsazo.colorpicker.ColorPickerView;
import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.OnContinueButtonClickListener;
import com.solsazo.common.Preferences;

import java.util.ArrayList;

public class ColorPreferenceActivity extends AppCompatActivity implements ColorPickerView.OnColorChangedListener {
	
	/**
	 * Every editable view, in registration order; Done, Reset and followChoreTextColor all walk
	 * this list.
	 */
	private ArrayList<ViewPreference> viewPreferences = new ArrayList<>();
	/**
	 * Set by the shared click listener just before the picker opens and read by onColorChanged, so
	 * it must refer to the view whose dialog is showing.
	 */
	private ViewPreference currentViewPreference;
  private ApplicationUtility applicationUtility;
  private CheckBox checkBoxKeepSame;
  private Button buttonReset;
  private Button buttonCancel;
  private Button buttonDone;
	private TextView textViewStyleHeader;
	private ImageView imageViewTips;
	/**
	 * Mirrors checkBoxKeepSame. While true, the note, due date and completion date text colors are
	 * driven by the chore text color instead of being edited directly.
	 */
	private boolean keepColorSame;

  /**
   * Called when the activity is first created.
   */
	@Override
  protected void onCreate(Bundle savedInstanceState) {
        
    // The utility is built before super.onCreate so the theme can be applied before the layout is
    // inflated by setContentView.
    applicationUtility = new ApplicationUtility(this);
    super.onCreate(savedInstanceState);
    applicationUtility.setActivityTheme(this);
        
    setContentView(R.layout.color_preference);

    applicationUtility.setBackground(this);
    // The title shows the stored theme name, falling back to the custom theme name when none is
    // stored.
    setTitle(applicationUtility.getPreferences().getString(Preferences.APP_THEME, Preferences.CUSTOM_THEME));

    textViewStyleHeader = findViewById(R.id.textViewStyleHeader);
    textViewStyleHeader.setText(applicationUtility.getText(R.string.labelRoutineView) + " + " + applicationUtility.getText(R.string.labelDueDateView));

    imageViewTips = findViewById(R.id.imageViewTips);
    imageViewTips.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        
        String message = applicationUtility.getText(R.string.messageCustomizeColorsInstruction);
        
        // Built-in themes supply some colors themselves, so the tip gains an extra paragraph
        // explaining that.
        if(!applicationUtility.isCustomTheme()){
          message += "\n\n" + applicationUtility.getText(R.string.messageThemeColor);
        }
        
        applicationUtility.showAlertDialog(applicationUtility.getText(R.string.labelTips), message);
      }
      
    });
    
    checkBoxKeepSame = findViewById(R.id.checkBoxKeepSame);
    checkBoxKeepSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unlike the color edits, this choice is stored at once and is not undone by Cancel.
        keepColorSame =  isChecked;
        
        applicationUtility.savePreferences(PreferencesActivity.SAME_TEXT_COLOR, keepColorSame);
        if(isChecked){
          // Checking the box copies the chore text color, as currently shown, onto the three
          // dependent texts and flags them for saving.
          followChoreTextColor(getViewColor(findViewById(R.id.textChore)));
        }
      } 
    }); 
    
    View.OnClickListener onClickListener = new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        
        // Dependent texts cannot be edited while they follow the chore text, so their clicks are
        // ignored.
        if(keepColorSame && (view.getId() == R.id.textNote || view.getId() == R.id.textDueDate || view.getId() == R.id.textFinishedDate)){
          return;
        }
        
        // Only views registered as ViewPreference entries get this listener, so a match is found
        // for each click that gets past the check above.
        for(ViewPreference viewPreference : viewPreferences){
          if(viewPreference.view.getId() == view.getId()){
            currentViewPreference = viewPreference;
            break;
          }
        }
        
        // The view's tag, set by ViewPreference, holds the localized label that becomes the dialog
        // title.
        openColorPickerDialog(getViewColor(view), currentViewPreference.view.getTag().toString());
      }
    };
    
    // The routine and chore colors are editable only under the custom theme; otherwise those four
    // views are just painted with the platform light or dark colors and get no click listener.
    if(applicationUtility.isCustomTheme()){

      viewPreferences.add(new ViewPreference(R.id.backgroundRoutine, PreferencesActivity.ROUTINE_COLOR, R.color.group_background, onClickListener, true, R.string.preferenceRoutineBackgroundColor));
      viewPreferences.add(new ViewPreference(R.id.backgroundChore, PreferencesActivity.REGULAR_COLOR, R.color.child_background, onClickListener, true, R.string.preferenceChoreBackgroundColor));
      viewPreferences.add(new ViewPreference(R.id.textRoutine, PreferencesActivity.ROUTINE_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceRoutineTextColor));
      viewPreferences.add(new ViewPreference(R.id.textChore, PreferencesActivity.TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceChoreTextColor));
    }
    else if(applicationUtility.isLightTheme()){
      setViewColor(findViewById(R.id.backgroundRoutine), getResources().getColor(android.R.color.background_light));
      setViewColor(findViewById(R.id.textRoutine), getResources().getColor(android.R.color.secondary_text_light));
      setViewColor(findViewById(R.id.backgroundChore), getResources().getColor(android.R.color.background_light));
      setViewColor(findViewById(R.id.textChore), getResources().getColor(android.R.color.primary_text_light));
    }
    else{
      setViewColor(findViewById(R.id.backgroundRoutine), getResources().getColor(android.R.color.background_dark));
      setViewColor(findViewById(R.id.textRoutine), getResources().getColor(android.R.color.secondary_text_dark));
      setViewColor(findViewById(R.id.backgroundChore), getResources().getColor(android.R.color.background_dark));
      setViewColor(findViewById(R.id.textChore), getResources().getColor(android.R.color.primary_text_dark)); 
    }

    // Entries from here on are registered under every theme. The last two constructor arguments
    // say whether the view is a LinearLayout painted by background or a TextView painted by text
    // color, and which label the picker shows.
    viewPreferences.add(new ViewPreference(R.id.backgroundListName, PreferencesActivity.LIST_SPINNER_COLOR, R.color.separator_background, onClickListener, true, R.string.preferenceListSpinnerColor));
    viewPreferences.add(new ViewPreference(R.id.backgroundOverdue, PreferencesActivity.OVERDUE_COLOR, R.color.overdue_text, onClickListener, true, R.string.preferenceOverdueBackgroundColor));
    viewPreferences.add(new ViewPreference(R.id.backgroundDueToday, PreferencesActivity.DUE_TODAY_COLOR, R.color.duesoon_text, onClickListener, true, R.string.preferenceDueTodayBackgroundColor));
    viewPreferences.add(new ViewPreference(R.id.backgroundDueTomorrow, PreferencesActivity.DUE_SOON_COLOR, R.color.duesoon_text,   onClickListener, true, R.string.preferenceDueTomorrowBackgroundColor));
    viewPreferences.add(new ViewPreference(R.id.backgroundSkippedChore, PreferencesActivity.SKIPPED_COLOR, R.color.skipped_text,   onClickListener, true, R.string.preferenceSkippedChoreBackgroundColor));
    viewPreferences.add(new ViewPreference(R.id.backgroundSeparator, PreferencesActivity.SEPARATOR_COLOR, R.color.separator_background, onClickListener, true, R.string.preferenceDueDateHeaderBackgroundColor));

    viewPreferences.add(new ViewPreference(R.id.backgroundWidget, PreferencesActivity.WIDGET_BACKGROUND_COLOR, R.color.widget_background, onClickListener, true, R.string.preferenceBackgroundColor));
    viewPreferences.add(new ViewPreference(R.id.backgroundSeparatorWidget, PreferencesActivity.WIDGET_SEPARATOR_COLOR, R.color.separator_background, onClickListener, true, R.string.preferenceDueDateHeaderBackgroundColor));

    viewPreferences.add(new ViewPreference(R.id.textListName, PreferencesActivity.LIST_SPINNER_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceListTextColor));
    viewPreferences.add(new ViewPreference(R.id.textNote, PreferencesActivity.NOTE_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceNoteTextColor));
    viewPreferences.add(new ViewPreference(R.id.textDueDate, PreferencesActivity.DUEDATE_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceDueDateTextColor));
    viewPreferences.add(new ViewPreference(R.id.textFinishedDate, PreferencesActivity.COMPLETION_DATE_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceCompletionDateTextColor));
    viewPreferences.add(new ViewPreference(R.id.textCompletedChore, PreferencesActivity.COMPLETED_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceCompletedChoreTextColor));
    viewPreferences.add(new ViewPreference(R.id.textInactiveChore, PreferencesActivity.INACTIVE_ITEM_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceInactiveItemTextColor));    
    viewPreferences.add(new ViewPreference(R.id.textOverdue, PreferencesActivity.OVERDUE_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceOverdueTextColor));
    viewPreferences.add(new ViewPreference(R.id.textDueToday, PreferencesActivity.DUE_TODAY_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceDueTodayTextColor));
    viewPreferences.add(new ViewPreference(R.id.textDueTomorrow, PreferencesActivity.DUE_SOON_TEXT_COLOR, R.color.normal_text,   onClickListener, false, R.string.preferenceDueTomorrowTextColor));
    viewPreferences.add(new ViewPreference(R.id.textSkippedChore, PreferencesActivity.SKIPPED_TEXT_COLOR, R.color.normal_text,   onClickListener, false, R.string.preferenceSkippedChoreTextColor));
    viewPreferences.add(new ViewPreference(R.id.textSeparator, PreferencesActivity.SEPARATOR_TEXT_COLOR, R.color.normal_text,   onClickListener, false, R.string.preferenceDueDateHeaderTextColor));

    viewPreferences.add(new ViewPreference(R.id.textTitle, PreferencesActivity.WIDGET_TITLE_COLOR, R.color.group_background, onClickListener, false, R.string.preferenceTitleTextColor));
    viewPreferences.add(new ViewPreference(R.id.textSeparatorWidget, PreferencesActivity.WIDGET_SEPARATOR_TEXT_COLOR, R.color.normal_text, onClickListener, false, R.string.preferenceDueDateHeaderTextColor));
    viewPreferences.add(new ViewPreference(R.id.textOverdueWidget, PreferencesActivity.WIDGET_OVERDUE_ITEM_COLOR, R.color.overdue_text, onClickListener, false, R.string.preferenceOverdueTextColor));
    viewPreferences.add(new ViewPreference(R.id.textDueTodayWidget, PreferencesActivity.WIDGET_ITEM_COLOR, R.color.group_background, onClickListener, false, R.string.preferenceDueTodayTextColor));
    viewPreferences.add(new ViewPreference(R.id.textDueThisWeekWidget, PreferencesActivity.WIDGET_DUE_THIS_WEEK_ITEM_COLOR, R.color.due_this_week_text, onClickListener, false, R.string.preferenceDueThisWeekTextColor));
    viewPreferences.add(new ViewPreference(R.id.textDueLaterWidget, PreferencesActivity.WIDGET_DUE_LATER_ITEM_COLOR, R.color.duelater_text, onClickListener, false, R.string.preferenceDueLaterTextColor));

    viewPreferences.add(new ViewPreference(R.id.textNotification, PreferencesActivity.NOTIFICATION_BAR_TEXT_COLOR, R.color.overdue_text, onClickListener, false, R.string.preferenceNotificationTextColor));    
    

    // The stored value defaults to true. This runs after the list is filled because, when the
    // stored value is true, setChecked(true) changes the unchecked box and fires the listener,
    // which calls followChoreTextColor over viewPreferences.
    keepColorSame = applicationUtility.getPreferences().getBoolean(PreferencesActivity.SAME_TEXT_COLOR, true);
    checkBoxKeepSame.setChecked(keepColorSame);
    
    buttonDone = findViewById(R.id.buttonDone);
    buttonReset = findViewById(R.id.buttonReset);
    buttonCancel = findViewById(R.id.buttonCancel);
    
    // Saves the current color of each changed view under its preference key, then closes.
    buttonDone.setOnClickListener(new View.OnClickListener() { 
        
        @Override
        public void onClick(View v) {
          for(ViewPreference viewPreference : viewPreferences){
            
            if(!applicationUtility.isCustomTheme() && (viewPreference.view.getId() == R.id.backgroundChore || viewPreference.view.getId() == R.id.textChore ||
                viewPreference.view.getId() == R.id.backgroundRoutine || viewPreference.view.getId() == R.id.textRoutine)){
              continue;
            } 

            // Untouched entries are skipped, so their stored values, or the absence of a stored
            // value, stay as they are.
            if(viewPreference.isChanged){
              applicationUtility.savePreferences(viewPreference.preferenceKey, getViewColor(viewPreference.view));
            }
          }
          finish();
        }
    });
    
    // Repaints every entry with its color resource and flags all of them, so a later Done writes
    // the default colors to the preferences. Nothing is saved until Done.
    buttonReset.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        for(ViewPreference viewPreference : viewPreferences){
          resetViewColor(viewPreference.view, viewPreference.resourceId);
          viewPreference.isChanged = true;
        }
      }

    });
    
    // Leaves without saving; edits exist only in the views and are lost.
    buttonCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }

    });

    // Both tip calls pass an empty continuation listener, so nothing further runs after a tip is
    // dismissed.
    applicationUtility.showTips(applicationUtility.getText(R.string.messageCustomizeColorsInstruction), PreferencesActivity.COLOR_CUSTOMIZATION_TIPS, true, new OnContinueButtonClickListener(){
      @Override
      public void OnButtonClickListener(){
          
      }
    });
    
    if(!applicationUtility.isCustomTheme()){
      applicationUtility.showTips(applicationUtility.getText(R.string.messageThemeColor), PreferencesActivity.THEME_COLOR_TIPS, true, new OnContinueButtonClickListener(){
        @Override
        public void OnButtonClickListener(){
            
        }
      });
    }    
  }

  /**
   * Reads a color back from the widget itself. LinearLayouts report their background color, and
   * any other view is treated as a TextView and reports its current text color. The ColorDrawable
   * cast holds for backgrounds set through setViewColor, since setBackgroundColor installs a
   * ColorDrawable.
   */
  private int getViewColor(View view){    
    if(view instanceof LinearLayout){
      return ((ColorDrawable)view.getBackground()).getColor();
    }
    else{
      return ((TextView)view).getCurrentTextColor();
    }
  }

  /**
   * Counterpart of getViewColor: a LinearLayout gets its background color and anything else its
   * text color, so the two must agree on which views are layouts.
   */
  private void setViewColor(View view, int color){
    if(view instanceof LinearLayout){
      view.setBackgroundColor(color);
    }
    else{
      ((TextView)view).setTextColor(color);
    }
  }
  
  /**
   * The color resource is read as a string and parsed, so it must resolve to a form
   * Color.parseColor accepts, such as a "#RRGGBB" or "#AARRGGBB" value; anything else throws
   * IllegalArgumentException.
   */
  private void resetViewColor(View view, int resourceId){
    int color = Color.parseColor(getResources().getString(resourceId));
    setViewColor(view, color);
  }

  /**
   * The activity is passed both as context and as the OnColorChangedListener, so picks come back
   * through onColorChanged. With the alpha slider visible, a picked color can carry transparency,
   * and the full ARGB int is applied and later saved.
   */
  private void openColorPickerDialog(int currentColor, String title) {
    ColorPickerDialog colorPickerDialog =
      new ColorPickerDialog(this, this, currentColor, title);
    colorPickerDialog.setAlphaSliderVisible(true);
    colorPickerDialog.show();
  }

  @Override
  public void onColorChanged(int color) {
    // The new color is shown at once but is only written to the preferences by Done, because
    // isChanged is set here.
    setViewColor(currentViewPreference.view, color);
    currentViewPreference.isChanged = true;
    // While the colors are kept the same, the note and date texts follow the chore text color.
    if(keepColorSame && currentViewPreference.view.getId() == R.id.textChore){
      followChoreTextColor(color);
    }
  }

  /**
   * Gives the note, due date and completion date texts the given color and flags each one for
   * saving. Example: picking 0xFF336699 for the chore text with the box checked repaints all three
   * with 0xFF336699, and Done then saves that value under all three of their keys as well as the
   * chore text key.
   */
  private void followChoreTextColor(int color){
    for(ViewPreference viewPreference : viewPreferences){
      if(viewPreference.view.getId() == R.id.textNote || 
          viewPreference.view.getId() == R.id.textDueDate || 
          viewPreference.view.getId() == R.id.textFinishedDate){
        setViewColor(viewPreference.view, color);
        viewPreference.isChanged = true;
      }
    }
  }

  /**
   * Binds one preview view to its preference key and its default color resource, and tracks
   * whether the shown color must be saved. The constructor also paints the view, wires the click
   * listener and stores the picker title as the tag.
   */
  private class ViewPreference {
    
    public View view;
    public String preferenceKey;
    public int resourceId;
    /**
     * Starts false, and is set by a picked color, by Reset, or by followChoreTextColor.
     */
    public boolean isChanged;
    
    public ViewPreference(int id, String key, int resourceId, View.OnClickListener onClickListener, boolean isLayout, int textResourceId){

      View v = findViewById(id);
      // The cast checks the isLayout flag against the layout: a mismatch throws ClassCastException
      // here rather than misbehaving later in getViewColor.
      this.view = isLayout ? (LinearLayout) v : (TextView) v;
      this.preferenceKey = key;
      this.resourceId = resourceId;
      
      // The stored color for this key is fetched from the utility, which also receives the color
      // resource for this entry.
      int color = applicationUtility.getColor(preferenceKey,resourceId);

      setViewColor(view, color);
      view.setOnClickListener(onClickListener);
      // The label is stored as the tag so the click listener can use it as the picker dialog
      // title.
      view.setTag(applicationUtility.getText(textResourceId));
    }
  }
}
