/*
 * Named tag, such as a location, that chores can carry; lists of these sort by name. Only the name
 * crosses a Parcel, so the chores list and the checked flag are lost when an Attribute is passed
 * between activities. The name goes to and from XML as a single item element whose name is
 * HTML-encoded.
 */
package com.solsazo.chorechecklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsazo.common.Utility;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Natural ordering compares names case-sensitively, so an Attribute with a null name throws on
 * compareTo.
 */
public class Attribute implements Parcelable, Comparable<Attribute> {
    protected String name;
    /**
     * Nothing shown ever sets this flag, so isChecked reports false unless a subclass sets it.
     */
    protected boolean checked;
    public final static int ATTRIBUTE_LOCATION = 1;
    protected ArrayList<Chore> chores;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public ArrayList<Chore> getChores() {
        return this.chores;
    }
    public void setChores(ArrayList<Chore> chores) {
        this.chores = chores;
    }
    public boolean isChecked()
    {
        return checked;
    }
    public Attribute() {
    }
    public Attribute(String name) {
        this.name = name;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written. CREATOR reads back exactly this one string, so the two must
        // change together.
        dest.writeString(name);
    }
    public static final Parcelable.Creator<Attribute> CREATOR = new Parcelable.Creator<Attribute>() {
        public Attribute createFromParcel(Parcel in) {
            Attribute location = new Attribute();
            location.name = in.readString();
            return location;
        }
        public Attribute[] newArray(int size) {
            return new Attribute[size];
        }
    };
    @Override
    public int compareTo(Attribute o) {
        return getName().compareTo(o.getName());
    }
    public void fromXml(Node node){
        NamedNodeMap attr = node.getAttributes();
        // A node without a name attribute leaves the current name unchanged.
        if(attr.getNamedItem("name")!=null){
            this.setName(Utility.HtmlDecode(attr.getNamedItem("name").getNodeValue()));
        }
    }
    public String toXml()
    {
        StringBuilder strBld = new StringBuilder();
        strBld.append("\t\t<item name='" + Utility.HtmlEncode(this.getName())+ "'/>\n");
        return strBld.toString();
    }
    /**
     * Maps a type code to the word used in titles. ATTRIBUTE_LOCATION gives "location", and any
     * other code gives an empty string.
     */
    public static String getAttributeTypeString(int type) {
        switch(type) {
            case Attribute.ATTRIBUTE_LOCATION:
                return "location";
            default:
                return "";
        }
    }
}
