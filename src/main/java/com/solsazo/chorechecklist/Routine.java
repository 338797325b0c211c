/*
 * Models a repeating routine of chores with an interval (a count plus a Daily, Weekly, Monthly or
 * Yearly unit), widget and expansion flags, an optional vacation window and a list name. It
 * converts to and from two forms: an XML element whose attributes hold the settings and whose
 * nested chore elements become Chore objects, and an Android Parcel written by writeToParcel and
 * read back by CREATOR, which must keep the same field order. The two forms carry different
 * fields: chores appear only in XML, while vacation dates and listName appear only in parcels.
 * skipInVacationMode turns the interval into an approximate day count.
 */
package com.solsazo.chorechecklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.common.DateTime;
import com.solsazo.common.DateTime.DateTimeFormatType;
import com.solsazo.common.Item;
import com.solsazo.common.Utility;
import com.solsazo.services.CommonXmlFormatConstants;

import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Routine extends Item {

	public static final Parcelable.Creator<Routine> CREATOR = new Parcelable.Creator<Routine>() {
        // Reads id, name and the active flag, then the fields in the exact order writeToParcel
        // writes them after its superclass call. Chores are not in the parcel, so the result has a
        // null chores list.
        public Routine createFromParcel(Parcel in) {
            Routine routine = new Routine();
            
            routine.setId(in.readString());
            routine.setName(in.readString());
            routine.setActive(in.readInt() == 1);
            routine.setLocalId(in.readString());
            routine.setFrequencyNumber(in.readInt());
            
            String frequencyTypeStr = in.readString();
            // An empty string stands for a null type; otherwise valueOf needs the exact constant
            // name, which name() in writeToParcel supplies.
            routine.setFrequencyType(frequencyTypeStr.equalsIgnoreCase("") ? null : FrequencyType.valueOf(frequencyTypeStr));
            
            routine.setShowInWidget(in.readInt() == 1);
            routine.setAlwaysExpand(in.readInt() == 1);
            
            String vacationStartDateTimeStr = in.readString();
            // Dates travel as LongDateTime text and are parsed with the same format writeToParcel
            // used.
            routine.setVacationStartDate(vacationStartDateTimeStr.equalsIgnoreCase("") ? null : DateTime.parse(DateTimeFormatType.LongDateTime, vacationStartDateTimeStr));
            
            String vacationEndDateTimeStr = in.readString();
            routine.setVacationEndDate(vacationEndDateTimeStr.equalsIgnoreCase("") ? null : DateTime.parse(DateTimeFormatType.LongDateTime, vacationEndDateTimeStr));
            
            routine.setListName(in.readString());
           
            return routine;
        }

        public Routine[] newArray(int size) {
            return new Routine[size];
        }
    };
    
    public enum FrequencyType {
    	Daily, Weekly, Monthly, Yearly
    }
	
	/**
	 * Client-side identifier, separate from the server id held through getId and setId; fromXml
	 * assigns a random UUID when the XML has none.
	 */
	private String localId;
	/**
	 * Interval count in units of frequencyType; at 0 or below toXml omits both frequency
	 * attributes.
	 */
	private int frequencyNumber;
	private FrequencyType frequencyType;
	private ArrayList<Chore> chores;
	/**
	 * Both flags default to true, so XML without these attributes leaves them on.
	 */
	private boolean showInWidget = true;
	private boolean alwaysExpand = true;
	private DateTime vacationStartDate;
	private DateTime vacationEndDate;
	private String listName;
	
	public Routine(){}
	
	public Routine(String name){
		setName(name);
	}

	public String getLocalId() {
		return localId;
	}
	
	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public int getFrequencyNumber() {
		return frequencyNumber;
	}

	public void setFrequencyNumber(int frequencyNumber) {
		this.frequencyNumber = frequencyNumber;
	}
	
	public FrequencyType getFrequencyType() {
		return frequencyType;
	}
	
	public void setFrequencyType(FrequencyType frequencyType) {
		this.frequencyType = frequencyType;
	}
	
	public ArrayList<Chore> getChores() {
		return chores;
	}

	public void setChores(ArrayList<Chore> chores) {
		this.chores = chores;
	}

	public boolean isShowInWidget() {
		return showInWidget;
	}

	public void setShowInWidget(boolean showOnWidget) {
		this.showInWidget = showOnWidget;
	}
	
	public boolean isAlwaysExpand() {
		return alwaysExpand;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public void setAlwaysExpand(boolean alwaysExpand) {
		this.alwaysExpand = alwaysExpand;
	}

	/**
	 * Only an every-one-day routine counts; Daily with frequencyNumber 2 returns false.
	 */
	public boolean isDaily(){
    	return (this.frequencyType == FrequencyType.Daily && this.frequencyNumber == 1);
    }
    
    public boolean isMonthly(){
    	return (this.frequencyType == FrequencyType.Monthly);
    }
    
    public boolean isYearly(){
    	return (this.frequencyType == FrequencyType.Yearly);
    }

    public DateTime getVacationStartDate() {
		return vacationStartDate;
	}

	public void setVacationStartDate(DateTime vacationStartDate) {
		this.vacationStartDate = vacationStartDate;
	}

	public DateTime getVacationEndDate() {
		return vacationEndDate;
	}

	public void setVacationEndDate(DateTime vacationEndDate) {
		this.vacationEndDate = vacationEndDate;
	}

	public boolean hasVacationDate(){
    	return (vacationStartDate != null && vacationEndDate != null);
    }

    // Skips the routine when the vacation lasts longer than its approximate interval in days.
    public boolean skipInVacationMode(){
    	
    	// Stays 0 for an every-day routine or a non-positive count, so any vacation longer than
    	// zero days skips it. Example: Weekly with frequencyNumber 2 gives 14, so a vacation whose
    	// end is 20 days after its start, as counted by daysAfter, returns true, while 14 days
    	// returns false.
    	int frequencyDays = 0;
		
		if(!this.isDaily() && this.frequencyNumber > 0){
			
			switch(this.frequencyType){
				
				case Daily:
					frequencyDays = this.frequencyNumber;
					break;
				case Weekly:
					frequencyDays = this.frequencyNumber * 7;
					break;
				case Monthly:
					// Months and years are approximated as 30 and 365 days, so the cutoff is not
					// calendar-exact.
					frequencyDays = this.frequencyNumber * 30;
					break;
				case Yearly:
					frequencyDays = this.frequencyNumber * 365;
					break;
			}
		}
    	
    	// Without both dates there is no vacation window, and the routine is never skipped.
    	if(vacationStartDate != null && vacationEndDate != null && vacationEndDate.daysAfter(vacationStartDate) > frequencyDays){
    		return true;
    	}
    	
    	return false;
    }
	
	@Override
	public void fromXml(Node xmlNodeData) {
		
		NamedNodeMap xmlAttributes = xmlNodeData.getAttributes();
		
		// A missing id, or the literal text "null" in any case, gets a new random UUID, so every
		// parsed routine ends up with a local id.
		if(xmlAttributes.getNamedItem("id") != null && !xmlAttributes.getNamedItem("id").getNodeValue().equalsIgnoreCase("null")){
			this.setLocalId(xmlAttributes.getNamedItem("id").getNodeValue());	
		}
		else{
			this.setLocalId(UUID.randomUUID().toString());
		}
		
		// The server id is set only when present; otherwise the id the object already had is kept.
		if(xmlAttributes.getNamedItem(CommonXmlFormatConstants.ServerID) != null && !xmlAttributes.getNamedItem(CommonXmlFormatConstants.ServerID).getNodeValue().equalsIgnoreCase("null")){
			this.setId(xmlAttributes.getNamedItem(CommonXmlFormatConstants.ServerID).getNodeValue());
		}
		
		this.setName(xmlAttributes.getNamedItem("name").getNodeValue());

		if(xmlAttributes.getNamedItem("frequencyNumber") != null){
			
			try{
				// An unparsable number falls back to 1, while an absent attribute leaves the
				// current value, which is 0 for a new Routine.
				this.setFrequencyNumber(Integer.parseInt(xmlAttributes.getNamedItem("frequencyNumber").getNodeValue()));
			}
			catch(NumberFormatException e){
				this.setFrequencyNumber(1);	
			}
		}
		
		if(xmlAttributes.getNamedItem("frequencyType") != null && !xmlAttributes.getNamedItem("frequencyType").getNodeValue().equalsIgnoreCase("")){
			// valueOf is case-sensitive and throws IllegalArgumentException for any name other
			// than the four constants.
			this.setFrequencyType(FrequencyType.valueOf(xmlAttributes.getNamedItem("frequencyType").getNodeValue()));	
		}
		
		if(xmlAttributes.getNamedItem("showInWidget") != null){
			this.setShowInWidget(Boolean.parseBoolean(xmlAttributes.getNamedItem("showInWidget").getNodeValue()));
		}
		
		if(xmlAttributes.getNamedItem("alwaysExpand") != null){
			this.setAlwaysExpand(Boolean.parseBoolean(xmlAttributes.getNamedItem("alwaysExpand").getNodeValue()));
		}
		
		// getElementsByTagName matches chore elements at any depth below this node, not only
		// direct children.
		NodeList choreXmlDataList = ((Element) xmlNodeData).getElementsByTagName("chore");
		
		// The chore list is replaced, not appended to, so parsing again yields a fresh list.
		this.setChores(new ArrayList<Chore>());
		
		for (int k = 0; k < choreXmlDataList.getLength(); k++)
        {
			Node choreNode = choreXmlDataList.item(k);
			if (choreNode.getNodeType() == Node.ELEMENT_NODE){
				
				Chore chore = new Chore();
				// The back-reference is set before the chore parses its own data.
				chore.setRoutine(this);
				chore.fromXml(choreNode);
				
				this.getChores().add(chore);
			}
        }
	}

	@Override
	public String toXml() {
		
		StringBuilder stringBuilder = new StringBuilder();
		
		// Attribute values are single-quoted; each segment below closes the previous value's quote
		// before starting the next attribute.
		stringBuilder.append("\t\t<routine ");
		
		if(this.getId() != null){
			stringBuilder.append(CommonXmlFormatConstants.ServerID + "='");
			stringBuilder.append(this.getId());
			stringBuilder.append("' ");
		}
		
		stringBuilder.append("id='");
		stringBuilder.append(this.getLocalId());
		stringBuilder.append("' name='");
    	// Only the name is HTML-encoded; both ids are written as they are.
    	stringBuilder.append(Utility.HtmlEncode(this.getName()));
    	
    	// Both frequency attributes are written together or not at all; fromXml leaves the fields
    	// untouched when they are absent.
    	if(frequencyNumber > 0  && frequencyType != null){
    	
	    	stringBuilder.append("' frequencyNumber='");
	    	stringBuilder.append(Integer.toString(this.frequencyNumber));
	    	stringBuilder.append("' frequencyType='");
	    	stringBuilder.append(this.frequencyType.name());	
    	}
    	
    	stringBuilder.append("' showInWidget='");
    	stringBuilder.append(Boolean.toString(this.showInWidget));
    	stringBuilder.append("' alwaysExpand='");
    	stringBuilder.append(Boolean.toString(this.alwaysExpand));
    	stringBuilder.append("'>\n");
    	
		
		if(this.getChores() != null && this.getChores().size() > 0){
			
			for(Chore chore : this.getChores()){
				
				// Each chore writes its own element markup, nested inside this routine element.
				stringBuilder.append(chore.toXml());
			}
		}
		
		stringBuilder.append("</routine>\n");
		
		return stringBuilder.toString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		super.writeToParcel(out, flags);
		
		out.writeString(this.localId);
		out.writeInt(this.frequencyNumber);
		// A null frequency type or vacation date is written as an empty string, which CREATOR maps
		// back to null.
		out.writeString(this.frequencyType == null ? "" : this.frequencyType.name());
		out.writeInt(this.showInWidget ? 1 : 0);
		out.writeInt(this.alwaysExpand ? 1 : 0);
		out.writeString(this.vacationStartDate != null ? DateTime.format(DateTimeFormatType.LongDateTime, this.vacationStartDate) : "" );
		out.writeString(this.vacationEndDate != null ? DateTime.format(DateTimeFormatType.LongDateTime, this.vacationEndDate) : "" );
		out.writeString(this.listName);
	}


	/**
	 * Copies field by field into this object; the chores list and the vacation DateTime objects
	 * are shared references, so changing the list through either routine affects both.
	 */
	public void clone(Routine routine) {
		this.setId(routine.getId());
		this.setLocalId(routine.getLocalId());
		this.setName(routine.getName());
		this.setActive(routine.isActive());
		this.setListName(routine.getListName());
		this.setFrequencyNumber(routine.getFrequencyNumber());
		this.setFrequencyType(routine.getFrequencyType());
		this.setShowInWidget(routine.isShowInWidget());
		this.setAlwaysExpand(routine.isAlwaysExpand());
		this.setVacationStartDate(routine.getVacationStartDate());
		this.setVacationEndDate(routine.getVacationEndDate());
		this.setChores(routine.getChores());
	}
}
