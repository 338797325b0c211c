/*
 * Draws a row of seven small ovals, one per weekday, each labelled with the day's initial and
 * outlined when that day is set in the day pattern. Colours come from the theme: light themes use
 * platform colours, other themes use the colours chosen in preferences. All sizes scale from the
 * dimension dayCircleFontSize. The row starts on Sunday or Monday according to the week-start
 * preference, which is read on every draw.
 */
package com.solsazo.chorechecklist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.solsazo.common.ApplicationUtility;

public class DayCircle extends View
{
    private RectF oval = new RectF();
    private RectF ovalBorder = new RectF();
    /**
     * Letters indexed from Sunday; the eighth letter lets a Monday-first row reach index 7 for its
     * last day.
     */
    private String weekDays = "SMTWTFSS";
    private String dayPattern;
    private Paint paintUnselected = new Paint();
    private Paint paintText = new Paint();
    private Paint paintCircle = new Paint();
    
    private int dayCircleFontSize = getResources().getDimensionPixelSize(R.dimen.dayCircleFontSize);
    
    /**
     * Drawing uses units of a tenth of the font size: a 20 px font gives scale 2, so each oval is
     * 32 px wide and slots are 36 px apart.
     */
    private float scale = dayCircleFontSize / 10.0f;
    
    private ApplicationUtility applicationUtility;
    
    public DayCircle(Context context, String dayPattern, String weekDays)
    {
        super(context);
        
        // Doubling lets index 7, used for the last day when the week starts on Monday, read the
        // pattern's first character; a seven-character pattern becomes fourteen.
        this.dayPattern = dayPattern + dayPattern;

        this.applicationUtility = new ApplicationUtility(context);
        ChoreChecklistApplication application = (ChoreChecklistApplication)ChoreChecklistApplication.getInstance();
        boolean isLightTheme = this.applicationUtility.isLightTheme();
        int unselectedColor = isLightTheme 
                ? application.getResources().getColor(android.R.color.background_light) 
                : this.applicationUtility.getColor(PreferencesActivity.ROUTINE_COLOR, R.color.group_background);
        
        int normalTextColor = isLightTheme ? application.getResources().getColor(android.R.color.secondary_text_light) : this.applicationUtility.getColor(PreferencesActivity.TEXT_COLOR, R.color.normal_text);
        
        paintUnselected.setColor(unselectedColor);
        paintUnselected.setStyle(Paint.Style.FILL_AND_STROKE);
        
        paintText.setColor(normalTextColor);
        paintText.setTextSize(dayCircleFontSize);
        paintText.setStrokeWidth(1);
        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        paintText.setAntiAlias(true);
        
        paintCircle.setColor(normalTextColor);
        paintCircle.setStrokeWidth(2);
        paintCircle.setStyle(Paint.Style.STROKE);
        paintCircle.setAntiAlias(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {           
        float currentX = 0;
        
        int diff = (int)(18 * scale);
        
        for(int i = 0; i < 7; i++)
        {          
            // The fill oval sits one pixel inside the border oval at top and bottom, and both
            // start one pixel right of the slot.
            oval.set(1 + currentX, 2, currentX + 16 * scale, 13 * scale);
            ovalBorder.set(1 + currentX, 1, currentX + 16 * scale, 14 * scale);

            // pos indexes both the letters and the pattern: a Sunday start uses 0 to 6, a Monday
            // start 1 to 7.
            int pos = i;
            if(!this.applicationUtility.getPreferences().getBoolean(PreferencesActivity.WEEK_STARTS_ON_SUNDAY, true))
            {
                //shift by one day when the week starts on Monday
                pos++;
            }
            
            String weekDay = this.weekDays.substring(pos, pos + 1);
            
            canvas.drawOval(oval, paintUnselected);    
            // An empty pattern draws no outlines; otherwise each day whose character is '1' gets
            // the outline.
            if(!dayPattern.equalsIgnoreCase(""))
            {                   
                if(dayPattern.substring(pos, pos + 1).equalsIgnoreCase("1")) canvas.drawOval(ovalBorder, paintCircle);            
            }
            // The letter is centred in the 16-unit slot by subtracting half its measured width,
            // with its baseline 11 units down.
            canvas.drawText(weekDay, currentX + 8 * scale - paintText.measureText(weekDay)/2, 11 * scale, paintText);
            
            currentX += diff;
        }
    }
}
