package com.solsazo.chorechecklist;

import java.util.ArrayList;

/**
 * A chore's name with its report items, one group of ReportListAdapter.
 */
public class Report {
    private String choreName;
    private ArrayList<ReportItem> reportItems;

    public Report(String choreName, ArrayList<ReportItem> reportItems) {
        this.choreName = choreName;
        this.reportItems = reportItems;
    }

    public String getChoreName() {
        return choreName;
    }

    public ArrayList<ReportItem> getReportItems() {
        return reportItems;
    }
}
