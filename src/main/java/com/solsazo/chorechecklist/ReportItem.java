package com.solsazo.chorechecklist;

import com.solsazo.common.DateTime;

/**
 * One row of the reports table: when a chore was due and when it was done. The due date is null
 * for a chore that had none.
 */
public class ReportItem {
    private DateTime dueDate;
    private DateTime completionDate;

    public ReportItem(DateTime dueDate, DateTime completionDate) {
        this.dueDate = dueDate;
        this.completionDate = completionDate;
    }

    public DateTime getDueDate() {
        return dueDate;
    }

    public DateTime getCompletionDate() {
        return completionDate;
    }
}
