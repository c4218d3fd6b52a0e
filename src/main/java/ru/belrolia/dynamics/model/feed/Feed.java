/*
 * Feed entry that travels both by Parcel and, through IFeed, by Java serialization. Equality and
 * hashing use only sid, so changing title or selected never affects set or map membership.
 */
package ru.belrolia.dynamics.model.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class Feed implements IFeed, Parcelable {

    private String sid;
    private String title;
    private String titleBig;
    private String type;
    private String notification;
    private boolean selected;

    public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    public Feed() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    protected Feed(Parcel in) {
        sid = in.readString();
        title = in.readString();
        titleBig = in.readString();
        type = in.readString();
        notification = in.readString();
        // selected travels as a byte: 1 for true, 0 for false, and any non-zero byte reads back as
        // true.
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(title);
        dest.writeString(titleBig);
        dest.writeString(type);
        dest.writeString(notification);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        // Two feeds whose sid is null count as equal.
        return o instanceof Feed && Objects.equals(sid, ((Feed) o).sid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sid);
    }

    /**
     * List type 0 marks a feed row, against 1 for FeedHeader.
     */
    @Override
    public int getListType() {
        return 0;
    }

    public int getTypePushSubscription() {
        // "allnews" gives 1, "breakingnews" gives 2, and any other value, null included, gives 0.
        return "allnews".equals(notification) ? 1 : "breakingnews".equals(notification) ? 2 : 0;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleBig() {
        // Falls back to title when titleBig is null or empty.
        return TextUtils.isEmpty(titleBig) ? title : titleBig;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
