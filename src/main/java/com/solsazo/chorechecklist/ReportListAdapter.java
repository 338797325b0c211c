/*
 * Feeds an ExpandableListView with one group row per Report, showing its chore name, and one child
 * row per ReportItem, showing its due and completion dates. getGroup and getChild index straight
 * into the reports list and each report's item list, and the view and count methods go through
 * them, so positions stay valid only while that list is unchanged. Rows are either inflated into a
 * fresh LinearLayout or reused from the recycled convertView. Child rows are recoloured on each
 * bind from the current light or dark theme setting.
 */
package com.solsazo.chorechecklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

import java.util.ArrayList;

public class ReportListAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	/**
	 * Stored as given, so the adapter reads the caller's list directly rather than a copy.
	 */
	private ArrayList<Report> reports;
	private ApplicationUtility applicationUtility;

	
	public ReportListAdapter(Context context, ArrayList<Report> reports) {

		this.context = context;
		this.reports = reports;
		// Created once here so that each child bind can ask for the current theme.
		this.applicationUtility = new ApplicationUtility(context);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((Report) this.getGroup(groupPosition)).getReportItems().get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which fits hasStableIds returning false.
		return childPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ReportItem reportItem = (ReportItem) this.getChild(groupPosition, childPosition);
		LinearLayout v = null;
		
		// A recycled row is cast to LinearLayout, so it must be one built here; a new row inflates
		// report_item as a child of a fresh LinearLayout, so the ids below are found one level
		// down.
		if(convertView == null){
		    v = new LinearLayout(this.context);
		    LayoutInflater li = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    li.inflate(R.layout.report_item, v, true);
		}
		else{
		    v = (LinearLayout) convertView;
		}
		
		if(reportItem != null){
		    
			LinearLayout reportItemLinearLayout = v.findViewById(R.id.reportItemLinearLayout);
			TextView dueDateTextView = v.findViewById(R.id.dueDateTextView);
			TextView finishedDateTextView = v.findViewById(R.id.finishedDateTextView);

			// A missing date shows as blank text instead of being formatted.
			dueDateTextView.setText(reportItem.getDueDate() != null ? DateTime.format(DateTime.DateTimeFormatType.LongDate, reportItem.getDueDate()) : "");
			finishedDateTextView.setText(reportItem.getCompletionDate() != null ? DateTime.format(DateTime.DateTimeFormatType.LongDate, reportItem.getCompletionDate()) : "");
        	
        	// Colours are set on every bind, not only on creation, because a recycled row keeps
        	// whatever colours it was last given.
        	if(applicationUtility.isLightTheme()){
        		reportItemLinearLayout.setBackgroundColor(this.context.getResources().getColor(android.R.color.background_light));
        		dueDateTextView.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_light));
        		finishedDateTextView.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_light));
        	}
        	else{
        		reportItemLinearLayout.setBackgroundColor(this.context.getResources().getColor(android.R.color.background_dark));
        		dueDateTextView.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));
        		finishedDateTextView.setTextColor(this.context.getResources().getColor(android.R.color.secondary_text_dark));
        	}
		}
		
		return v;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		
		// A report without an item list reports zero children, which also keeps getChild from
		// being called on a null list.
		return (((Report) this.getGroup(groupPosition)).getReportItems() != null) ? ((Report) this.getGroup(groupPosition)).getReportItems().size() : 0;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return this.reports.get(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		return this.reports.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		LinearLayout v = null;

		if(convertView == null){
		    v = new LinearLayout(this.context);
		    LayoutInflater li = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    li.inflate(R.layout.report_header, v, true);
			
		}
		else{
		    v = (LinearLayout) convertView;
		}
		
		Report report = (Report) this.getGroup(groupPosition);
		if(report != null){
		    
		    TextView reportHeaderTextView = v.findViewById(R.id.reportHeaderTextView);
		    reportHeaderTextView.setText(report.getChoreName());
		}
		
		return v;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display only and take no selection.
		return false;
	}
}
