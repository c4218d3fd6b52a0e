package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import ru.belrolia.dynamics.holder.EventItemHolder;
import ru.belrolia.dynamics.model.Article;
import ru.belrolia.dynamics.model.Attachment;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.util.SpanUtils;
import ru.belrolia.dynamics.util.TimeStampsRange;

/** Server times in seconds, the filter's time range and the marked title word. */
public class UtilRulesTest extends AppTest {
    private static final int CREATED = 1715850000; // 2024-05-16 09:00 UTC

    @Test
    public void serverTimesAreUnixSeconds() {
        Article article = new Article();
        assertNull(article.getPubDate());
        article.pubdate = CREATED;
        assertEquals(CREATED * 1000L, article.getPubDate().getTime());

        View row = LayoutInflater.from(new ContextThemeWrapper(MyApplication.mContext, R.style.AppTheme))
                .inflate(R.layout.list_item_event, null);
        Event event = new Event();
        event.setId(1);
        event.setEvent("custom");
        event.setCreatedAt(CREATED);
        event.setNew(true);
        new EventItemHolder(row).onBind(event);
        String shown = ((TextView) row.findViewById(R.id.event_date)).getText().toString();
        String time = new SimpleDateFormat("HH:mm").format(new Date(CREATED * 1000L));
        assertTrue(shown, shown.contains("2024") && shown.contains(time));
    }

    @Test
    public void archiveDayTakesTheHourBoundsAndADateRangeEndsADayLater() {
        Bundle filter = new Bundle();
        filter.putLong("ARCHIVE", millis(16, 13));
        filter.putLong("DATE_START", millis(1, 0));
        filter.putString("24_HOURS", "09:00 - 18:00");
        assertRange(millis(16, 9), millis(16, 18), filter);
        filter.putString("24_HOURS", "09:00 - 00:00");
        assertRange(millis(16, 9), millis(17, 0), filter);
        filter.remove("24_HOURS");
        assertRange(millis(16, 0), millis(17, 0), filter);

        Bundle dates = new Bundle();
        dates.putLong("DATE_START", millis(10, 0));
        dates.putLong("DATE_END", millis(12, 0));
        assertRange(millis(10, 0), millis(13, 0), dates);
        assertRange(0, 0, null);
    }

    private static long millis(int mayDay, int hour) {
        return new GregorianCalendar(2024, 4, mayDay, hour, 0).getTimeInMillis();
    }

    private static void assertRange(long start, long stop, Bundle filter) {
        TimeStampsRange.Range range = TimeStampsRange.parseTimeStampsRangeFromBundle(MyApplication.mContext, filter);
        assertEquals(start / 1000, range.startTimeStamp);
        assertEquals(stop / 1000, range.stopTimeStamp);
    }

    @Test
    public void attachmentWithoutAnOriginalIdSurvivesAParcel() {
        Attachment attachment = new Attachment("att-1", null, "plan.pdf", "application/pdf", null);
        Parcel parcel = Parcel.obtain();
        attachment.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(attachment, Attachment.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void markedWordsAreColouredAndTheMarksDropped() {
        TextView view = new TextView(MyApplication.mContext);
        SpanUtils.insertTitleKeyword(MyApplication.mContext, "Цены на \u00A0нефть\u00A0 и \u00A0газ\u00A0 выросли", view);
        Spanned text = (Spanned) view.getText();
        assertEquals("Цены на нефть и газ выросли", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals("нефть", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("газ", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        assertEquals(MyApplication.mContext.getColor(R.color.inserted_text), spans[0].getForegroundColor());
    }
}
