/*
 * A named chore list, built on Item, that holds routines and an optional vacation period. The
 * vacation start and end dates are copied down to every routine, both when they are set and when
 * routines are read from XML. A Checklist moves between components as a Parcel, with the vacation
 * dates as strings and the routines in a Bundle. It is saved as a choreChecklist XML element that
 * holds routine elements. resetProgress and calculateDueDateForVacation walk through every
 * routine's chores to start a new cycle or to move due dates around the vacation.
 */
package com.solsazo.chorechecklist;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.common.DateTime;
import com.solsazo.common.Item;
import com.solsazo.services.MessageXmlFormat;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Checklist extends Item {


    private ArrayList<Routine> routines;

    private DateTime vacationStartDate;
    private DateTime vacationEndDate;

    public Checklist() {
        super();
    }

    public Checklist(String name) {
        super();
        setName(name);
    }

    public ArrayList<Routine> getRoutines() {
        return routines;
    }

    public void setRoutines(ArrayList<Routine> routines) {
        this.routines = routines;
    }

    public DateTime getVacationStartDate() {
        return vacationStartDate;
    }

    /**
     * The date is pushed to every current routine. Routines added later do not get it unless they
     * are given it directly, as fromXml does.
     */
    public void setVacationStartDate(DateTime vacationDate) {
        this.vacationStartDate = vacationDate;
        if(this.routines != null && this.routines.size() > 0)
        {
            for(Routine r : this.routines)
            {
                r.setVacationStartDate(vacationDate);
            }
        }
    }

    public DateTime getVacationEndDate() {
        return vacationEndDate;
    }

    public void setVacationEndDate(DateTime vacationDate) {
        this.vacationEndDate = vacationDate;
        if(this.routines != null && this.routines.size() > 0)
        {
            for(Routine r : this.routines)
            {
                r.setVacationEndDate(vacationDate);
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        // A null date is written as an empty string. CREATOR turns an empty string back into null,
        // so both sides must keep this marker.
        dest.writeString(vacationStartDate != null ? DateTime.format(DateTime.DateTimeFormatType.LongDateTime,vacationStartDate):"");
        dest.writeString(vacationEndDate != null ? DateTime.format(DateTime.DateTimeFormatType.LongDateTime,vacationEndDate):"");
        Bundle b = new Bundle();
        b.putParcelableArrayList("routines", routines);
        dest.writeBundle(b);
    }

    public static final Parcelable.Creator<Checklist> CREATOR = new Parcelable.Creator<Checklist>() {
        public Checklist createFromParcel(Parcel in) {
            Checklist checklist = new Checklist();
            // The id, name and active-flag reads must stay in the same order and types as the
            // values written by super.writeToParcel, followed by the two date strings and the
            // Bundle written here.
            checklist.setId(in.readString());
            checklist.setName(in.readString());
            checklist.setActive(in.readInt() == 1);
            String strStartDate = in.readString();
            if(strStartDate.equalsIgnoreCase("")){
                checklist.vacationStartDate = null;
            }else {
                checklist.vacationStartDate = DateTime.parse(DateTime.DateTimeFormatType.LongDateTime, strStartDate);
            }
            String strEndDate = in.readString();
            if(!strEndDate.equalsIgnoreCase(""))
                checklist.vacationEndDate = DateTime.parse(DateTime.DateTimeFormatType.LongDateTime,strEndDate);
            else
                checklist.vacationEndDate = null;

            // The Routine class loader is passed so that the Bundle can rebuild the Routine
            // parcelables it holds.
            Bundle b = in.readBundle(Routine.class.getClassLoader());
            checklist.routines = b.getParcelableArrayList("routines");

            return checklist;
        }

        public Checklist[] newArray(int size) {
            return new Checklist[size];
        }
    };

    @Override
    public void fromXml(Node node) {
        NamedNodeMap attr = node.getAttributes();
        // An id attribute with the literal text "null", in any case, is treated as no id at all.
        if (attr.getNamedItem(MessageXmlFormat.ReturnMessage.ListContent.ServerListIDAttribute) != null && !attr.getNamedItem(MessageXmlFormat.ReturnMessage.ListContent.ServerListIDAttribute).getNodeValue().equalsIgnoreCase("null")) {
            this.setId(attr.getNamedItem(MessageXmlFormat.ReturnMessage.ListContent.ServerListIDAttribute).getNodeValue());
        } else {
            this.setId(null);
        }
        if(attr.getNamedItem("vacationStartDate") != null){
            // The value is parsed as LongDate or LongDateTime, depending on its form, using
            // Locale.US. This way files with either form can be read, although toXml always writes
            // LongDateTime.
            this.setVacationStartDate(DateTime.parse(DateTime.isLongDate(attr.getNamedItem("vacationStartDate").getNodeValue())?DateTime.DateTimeFormatType.LongDate: DateTime.DateTimeFormatType.LongDateTime,attr.getNamedItem("vacationStartDate").getNodeValue(),Locale.US));
        }
        else {
            this.setVacationStartDate(null);
        }
        if(attr.getNamedItem("vacationEndDate") != null){
            this.setVacationEndDate(DateTime.parse(DateTime.isLongDate(attr.getNamedItem("vacationEndDate").getNodeValue())?DateTime.DateTimeFormatType.LongDate: DateTime.DateTimeFormatType.LongDateTime,attr.getNamedItem("vacationEndDate").getNodeValue(),Locale.US));
        }
        else {
            this.setVacationEndDate(null);
        }
        Element routineElement = (Element)node;
        NodeList routineList = routineElement.getElementsByTagName("routine");
        // The routine list is replaced. getElementsByTagName matches routine elements at any depth
        // below this node, not only its direct children.
        this.setRoutines(new ArrayList<Routine>());
        for (int index = 0; index < routineList.getLength(); index++) {
            Node currentNode = routineList.item(index);
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                Routine newRoutine = new Routine();
                // The checklist's vacation dates are set before fromXml, so dates in the routine's
                // own XML can still replace them. The list name is set after fromXml.
                newRoutine.setVacationStartDate(this.getVacationStartDate());
                newRoutine.setVacationEndDate(this.getVacationEndDate());
                newRoutine.fromXml(currentNode);
                newRoutine.setListName(this.getName());
                this.getRoutines().add(newRoutine);
            }
        }
    }

    @Override
    public String toXml() {
        StringBuilder strBld = new StringBuilder();
        strBld.append("\t<choreChecklist ");
        // The id attribute follows the element name with no leading space, while each date
        // attribute adds its own. The checklist's name is not written into this element.
        if (this.getId() != null) {
            strBld.append(MessageXmlFormat.ReturnMessage.ListContent.ServerListIDAttribute + "='");
            strBld.append(this.getId());
            strBld.append("'");
        }
        if(this.getVacationStartDate() != null)
        {
            strBld.append(" vacationStartDate='");
            strBld.append(DateTime.format(DateTime.DateTimeFormatType.LongDateTime,this.getVacationStartDate(),Locale.US));
            strBld.append("'");
        }
        if(this.getVacationEndDate() != null)
        {
            strBld.append(" vacationEndDate='");
            strBld.append(DateTime.format(DateTime.DateTimeFormatType.LongDateTime,this.getVacationEndDate(),Locale.US));
            strBld.append("'");
        }
        strBld.append(">\n");
        if (this.getRoutines() != null && this.getRoutines().size() > 0) {
            for (Routine r : this.getRoutines()) {
                strBld.append(r.toXml());
            }
        }
        strBld.append("</choreChecklist>\n");
        return strBld.toString();
    }

    /**
     * Only chores marked done are changed. If both the finished and due dates are set and the due
     * date is before the finished date, the due date is worked out again before the progress is
     * cleared. For example, a chore due Monday and finished Wednesday gets a new due date, while
     * one finished on or before its due date keeps it.
     */
    public void resetProgress (){
        if (routines != null && routines.size() > 0) {
            for (Routine r:routines) {
                if (r.getChores() != null) {
                    for (Chore c:r.getChores()) {
                        if (c.isDone()) {
                            if (c.getFinishedDate() != null && c.getDueDate() != null && c.getDueDate().before(c.getFinishedDate(), true)) {
                               c.calculateDueDate();
                            }
                            c.resetProgress();
                        }
                    }
                }
            }
        }
    }
    public void calculateDueDateForVacation(){
        if (routines != null && routines.size() > 0) {
            for (Routine r : routines) {
                // Routines without a vacation date, or that are not marked to skip in vacation
                // mode, keep their chores' due dates unchanged.
                if (r.getChores() != null && r.hasVacationDate() && r.skipInVacationMode()) {
                    for (Chore c: r.getChores()) {
                        c.calculateDueDateForVacation();
                    }
                }
            }
        }
    }
}
