/*
 * Describes one article stored as a row of the entries table, filled from JSON by the annotated
 * keys and passed between Android components as a Parcelable. Fields marked @JSON come from the
 * payload; story, keywords and feed are database columns with no JSON key. equals and hashCode
 * also consult the inherited Entity state through super. The parcel read order mirrors
 * writeToParcel exactly, with the inherited id last.
 */
package ru.belrolia.dynamics.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

import org.droidparts.annotation.serialize.JSON;
import org.droidparts.annotation.sql.Column;
import org.droidparts.annotation.sql.Table;
import org.droidparts.model.Entity;

import ru.belrolia.dynamics.util.RiaDateUtils;

@Table(name = "entries")
public class Article extends Entity implements Parcelable{

    private static final long serialVersionUID = 212;
    
    @JSON(key = "id", optional = true)
    @Column(name = "uid", nullable = true, unique = true)
    public Integer artid;

    @JSON(key = "createdAt", optional = true)
    @Column(nullable = true)
    public Integer pubdate;

    @JSON(key = "priority", optional = true)
    @Column(nullable = true)
    public Integer priority;
    
    @JSON(key = "title", optional = true)
    @Column(nullable = true)
    public String title;
    
    @JSON(key = "body", optional = true)
    @Column(nullable = true)
    public String body;
    
    @Column(nullable = true)
    public String story = "";

    @Column(name = "keywords", nullable = true)
    public String keywords = "";

    @JSON(key = "feeds", optional = true)
    @Column(nullable = true)
    public String feeds;

    @JSON(key = "attachments", optional = true)
    @Column(nullable = true)
    public String attachments;

	@Column(nullable = true)
	public String feed;
	

	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Entity's own equality must also hold before any field is compared.
		if (!super.equals(o)) return false;
		
		Article article = (Article) o;
		
		if (!Objects.equals(artid, article.artid)) return false;
		if (!Objects.equals(pubdate, article.pubdate)) return false;
		if (!Objects.equals(priority, article.priority)) return false;
		if (!Objects.equals(title, article.title)) return false;
		if (!Objects.equals(body, article.body)) return false;
		if (!Objects.equals(story, article.story)) return false;
		if (!Objects.equals(keywords, article.keywords)) return false;
		if (!Objects.equals(feeds, article.feeds)) return false;
		if (!Objects.equals(attachments, article.attachments)) return false;
		return Objects.equals(feed, article.feed);
	}
	
	@Override
	public int hashCode() {
		// Starts from Entity's hash so it stays consistent with equals, which also calls super.
		int result = super.hashCode();
		result = 31 * result + (artid != null ? artid.hashCode() : 0);
		result = 31 * result + (pubdate != null ? pubdate.hashCode() : 0);
		result = 31 * result + (priority != null ? priority.hashCode() : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (body != null ? body.hashCode() : 0);
		result = 31 * result + (story != null ? story.hashCode() : 0);
		result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
		result = 31 * result + (feeds != null ? feeds.hashCode() : 0);
		result = 31 * result + (attachments != null ? attachments.hashCode() : 0);
		result = 31 * result + (feed != null ? feed.hashCode() : 0);
		return result;
	}

	public Article() {
	}

	protected Article(Parcel in) {
		// Reads must follow the order of writeToParcel exactly. readValue restores the Integer
		// fields, including null.
		artid = (Integer) in.readValue(Integer.class.getClassLoader());
		pubdate = (Integer) in.readValue(Integer.class.getClassLoader());
		priority = (Integer) in.readValue(Integer.class.getClassLoader());
		title = in.readString();
		body = in.readString();
		story = in.readString();
		keywords = in.readString();
		feeds = in.readString();
		attachments = in.readString();
		feed = in.readString();
		// The inherited id is read last, matching its position in writeToParcel.
		id = in.readLong();
	}

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		@Override
		public Article createFromParcel(Parcel in) {
			return new Article(in);
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "Article{"
		+ "artid=" + artid
		+ ", pubdate=" + pubdate
		+ ", priority=" + priority
		+ ", title='" + title + '\''
		+ ", body='" + body + '\''
		+ ", story='" + story + '\''
		+ ", keywords='" + keywords + '\''
		+ ", feeds='" + feeds + '\''
		+ ", attachments='" + attachments + '\''
		+ '}';
	}

	public Date getPubDate() {
		// Converts through RiaDateUtils only for a nonzero timestamp. Both null and 0 give null,
		// so callers must handle a missing date.
		return null != pubdate && pubdate != 0 ? RiaDateUtils.getDateFromTimeStamp(pubdate) : null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue keeps a null Integer distinct from 0, which writeInt could not do.
		dest.writeValue(artid);
		dest.writeValue(pubdate);
		dest.writeValue(priority);
		dest.writeString(title);
		dest.writeString(body);
		dest.writeString(story);
		dest.writeString(keywords);
		dest.writeString(feeds);
		dest.writeString(attachments);
		dest.writeString(feed);
		dest.writeLong(id);
	}
}
