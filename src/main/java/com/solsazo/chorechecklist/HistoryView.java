package com.solsazo.chorechecklist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

/**
 * Draws the chore's last 14 days as squares, oldest left and today right: filled when the
 * report table holds a completion on that day, hollow otherwise.
 */
public class HistoryView extends View
{
    private static final int DAYS = 14;
    
    private RectF square = new RectF();
    private boolean[] done = new boolean[DAYS];
    private Paint paintDone = new Paint();
    private Paint paintNotDone = new Paint();
    
    private int dayCircleFontSize = getResources().getDimensionPixelSize(R.dimen.dayCircleFontSize);
    
    /**
     * Geometry is in units of one tenth of the font size, as in DayCircle: each day takes a cell
     * of 16 units.
     */
    private float scale = dayCircleFontSize / 10.0f;
    private int cell = (int)(16 * scale);
    
    private ApplicationUtility applicationUtility;
    
    public HistoryView(Context context, Chore chore)
    {
        super(context);
        
        // The rows are read once here; a changed check-off shows when the row is bound again.
        ReportDBAdapter adapter = new ReportDBAdapter(context);
        adapter.open();
        DateTime today = DateTime.today();
        for (ReportItem reportItem : adapter.getReportItems(chore.getLocalId()))
        {
            int daysAgo = today.daysAfter(reportItem.getCompletionDate());
            if (daysAgo >= 0 && daysAgo < DAYS) done[DAYS - 1 - daysAgo] = true;
        }
        adapter.close();
        
        this.applicationUtility = new ApplicationUtility(context);
        ChoreChecklistApplication application = (ChoreChecklistApplication)ChoreChecklistApplication.getInstance();
        int normalTextColor = this.applicationUtility.isLightTheme() ? application.getResources().getColor(android.R.color.secondary_text_light) : this.applicationUtility.getColor(PreferencesActivity.TEXT_COLOR, R.color.normal_text);
        
        paintDone.setColor(normalTextColor);
        paintDone.setStyle(Paint.Style.FILL_AND_STROKE);
        paintDone.setAntiAlias(true);
        
        paintNotDone.setColor(normalTextColor);
        paintNotDone.setStrokeWidth(2);
        paintNotDone.setStyle(Paint.Style.STROKE);
        paintNotDone.setAntiAlias(true);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(resolveSize(DAYS * cell, widthMeasureSpec), resolveSize(cell, heightMeasureSpec));
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
        for (int i = 0; i < DAYS; i++)
        {
            square.set(i * cell + 3 * scale, 3 * scale, (i + 1) * cell - 3 * scale, cell - 3 * scale);
            canvas.drawRect(square, done[i] ? paintDone : paintNotDone);
        }
    }
}
