package com.solsazo.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Node;

/**
 * Base of every list item: a server id, a name and an active flag, which subclasses' CREATORs
 * read back first in that order.
 */
public abstract class Item implements Parcelable {
	private String id;
	private String name;
	private boolean active = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(active ? 1 : 0);
	}

	public abstract void fromXml(Node node);

	public abstract String toXml();
}
