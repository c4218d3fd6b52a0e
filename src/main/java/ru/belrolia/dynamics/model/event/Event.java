/*
 * Holds one event: its id, text, raw type string, creation time, related feed sid and a new flag.
 * It works with both Java serialization and Android parcels. getType maps the raw string to the
 * Type enum. The parcel carries five fields in a fixed order; isNew is in neither the parcel nor
 * equals and hashCode.
 */
package ru.belrolia.dynamics.model.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Event implements Serializable, Parcelable {

    private static final long serialVersionUID = 9089649018532428621L;

    /**
     * Raw event strings that getType recognises.
     */
    static final String ACCOUNT_EXPIRED = "account-expired";
    static final String EVENT_CUSTOM = "custom";
    static final String FEED_ADDED = "feed-added";
    static final String FEED_REMOVED = "feed-removed";

    Integer id;
    String text;
    String event;
    Integer createdAt;
    String feedSid;
    Boolean isNew;

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

	public Type getType() {

		// A switch on a String throws NullPointerException when event is null, so event must be
		// set first. Any string not listed, such as "other", gives NOT_DEFINED.
		switch (event){
			case FEED_REMOVED:
				return Type.FEED_REMOVED;
			case EVENT_CUSTOM:
				return Type.EVENT_CUSTOM;
			case ACCOUNT_EXPIRED:
				return Type.ACCOUNT_EXPIRED;
			case FEED_ADDED:
				return Type.FEED_ADDED;
		}
		return Type.NOT_DEFINED;
	}

	public enum Type{
		NOT_DEFINED,
		FEED_ADDED,
		ACCOUNT_EXPIRED,
		FEED_REMOVED,
		EVENT_CUSTOM
	}

	public Event() {
	}

	protected Event(Parcel in) {
		// readInt yields primitives, so an Event read from a parcel always has non-null id and
		// createdAt. isNew is not read and stays null.
		id = in.readInt();
		text = in.readString();
		event = in.readString();
		createdAt = in.readInt();
		feedSid = in.readString();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeInt unboxes id and createdAt, so both must be non-null before parceling or a
		// NullPointerException is thrown.
		dest.writeInt(id);
		dest.writeString(text);
		dest.writeString(event);
		dest.writeInt(createdAt);
		dest.writeString(feedSid);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Event event1 = (Event) o;

		// Compares the same five fields that are parceled; isNew does not affect equality.
		if (id != null ? !id.equals(event1.id) : event1.id != null) return false;
		if (text != null ? !text.equals(event1.text) : event1.text != null) return false;
		if (event != null ? !event.equals(event1.event) : event1.event != null) return false;
		if (createdAt != null ? !createdAt.equals(event1.createdAt) : event1.createdAt != null)
			return false;
		return feedSid != null ? feedSid.equals(event1.feedSid) : event1.feedSid == null;
	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (text != null ? text.hashCode() : 0);
		result = 31 * result + (event != null ? event.hashCode() : 0);
		result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
		result = 31 * result + (feedSid != null ? feedSid.hashCode() : 0);
		return result;
	}

	public boolean isNew() {
        // Unboxes isNew, so calling this before setNew, including on an Event built from a parcel,
        // throws NullPointerException.
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getId() {
        // Unboxes id, so it must have been set or a NullPointerException is thrown.
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getCreatedAt() {
        // Unboxes createdAt, which must have been set by setCreatedAt or by reading a parcel.
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public String getFeedSid() {
        return feedSid;
    }

    public void setFeedSid(String feedSid) {
        this.feedSid = feedSid;
    }

}
