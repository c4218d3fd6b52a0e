/*
 * Drives ArticleActivity with data from the test news server. open builds the intent the screen
 * reads (a Bundle under "bundle" holding the Parcelable "article") and runs the full Robolectric
 * setup lifecycle, so views are bound before any assertion. The first test needs launch to have
 * filled the local article table, then checks text, date, the attachment download and its cache,
 * the story link, the push sheet, share and home in that order; each step takes the next started
 * intent from the same shadow activity, so the order matters. The second test builds an Article by
 * hand to reach the empty-field and failed-download paths.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.droidparts.persist.sql.stmt.Is;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.belrolia.dynamics.activity.ArticleActivity;
import ru.belrolia.dynamics.dialog.BottomSheetChangePushFeedsDialogFragment;
import ru.belrolia.dynamics.http.LoadDataManager;
import ru.belrolia.dynamics.model.Article;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** The article screen, opened as NewsListFragment opens it: "bundle" -> Parcelable "article". */
public class ArticleActivityTest extends AppTest {

    private static ArticleActivity open(Article article) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("article", article);
        Intent intent = new Intent().putExtra("bundle", bundle);
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    /**
     * SERVER is static and shared by every test in the JVM, so this count grows across tests; only
     * the difference between two counts taken in one test means anything.
     */
    private static long attachmentRequests() {
        return SERVER.requests().stream().filter(r -> r.startsWith("POST /api/v3/attachments/content")).count();
    }

    @Test
    public void showsArticleOpensAttachmentStoryBellShareAndHome() throws Exception {
        // launch runs the launcher's handshake and opens TabsActivity, which is what puts article
        // 106 into the local table; without it the query below stays null until waitFor fails on
        // its 60 s limit.
        launch(null);
        LoadDataManager manager = LoadDataManager.INSTANCE;
        // Rows are written asynchronously, so waitFor polls this query with the main looper idled
        // in between; a null from readFirst keeps it waiting.
        Article row = waitFor(() -> manager.getArticleEntryManager().readFirst(
                manager.getArticleEntryManager().select().where("uid", Is.EQUAL, 106)));
        ArticleActivity activity = open(row);

        assertEquals("Спасатели эвакуировали жителей трёх сёл", ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("Из-за паводка эвакуированы 300 человек. Список пунктов размещения во вложении.",
                ((TextView) activity.findViewById(R.id.body_test_view)).getText().toString().trim());
        TextView date = activity.findViewById(R.id.date_text_view);
        assertEquals(View.VISIBLE, date.getVisibility());
        // The expected text is formatted from the same epoch seconds in the default time zone, so
        // the check holds in any zone; the factor 1000 turns seconds into the milliseconds Date
        // takes.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy, HH:mm").format(new Date(1715792400L * 1000)), date.getText().toString());
        // Waits until the server's hit map has an entry for id 106, which opening the screen
        // causes.
        waitFor(() -> SERVER.hits().get(106));

        // attachment: poster through Glide, tap -> content request -> file cached and opened through the FileProvider
        ViewGroup attachments = activity.findViewById(R.id.containerLinear);
        assertEquals(1, attachments.getChildCount());
        View attachment = attachments.getChildAt(0);
        assertEquals("evakuaciya.txt", ((TextView) attachment.findViewById(R.id.attachmentTitle)).getText().toString());
        // Glide loads the poster asynchronously; waiting for its GET keeps it from racing the
        // request checks below.
        waitFor(() -> SERVER.requests().contains("GET /api/v3/attachments/att-106-list/poster.png"));
        attachment.performClick();
        // The first tap must send the content request and write the file before the viewer intent
        // is started, so the intent is polled for.
        Intent view = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("ru.belrolia.dynamics.provider", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file sits in a "ria docs" folder under the app's external documents directory, named
        // by the attachment's display name; reading it back as UTF-8 proves the body was stored
        // intact.
        File cached = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ria docs/evakuaciya.txt");
        assertEquals("Пункты временного размещения: школа №1, ДК «Юность».", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        assertEquals(View.GONE, attachment.findViewById(R.id.progressBar).getVisibility());
        // Snapshot of content requests; equality after the second tap shows the file on disk was
        // reused.
        long loads = attachmentRequests();
        attachment.performClick(); // cached now: opened without another content request
        // No wait here: with the file cached, the viewer intent is started during the click
        // itself.
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(loads, attachmentRequests());

        // story block -> MainActivity feed mode
        View story = activity.findViewById(R.id.story_container);
        assertEquals(View.VISIBLE, story.getVisibility());
        assertEquals("Паводок в Сибири", ((TextView) activity.findViewById(R.id.story_content)).getText().toString());
        story.performClick();
        Intent feedMode = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), feedMode.getComponent().getClassName());
        assertEquals("story-flood", ((Feed) feedMode.getParcelableExtra("catId")).getSid());
        assertEquals("Паводок в Сибири", feedMode.getStringExtra("SHOW_TITLE_AND_SEARCH_IT"));

        // its bell -> change-push sheet -> "all news" -> subscription request and the icon swapped
        ImageView bell = activity.findViewById(R.id.notification_img);
        bell.performClick();
        // The sheet is added through the fragment manager, not at once, so waitFor polls until an
        // instance of that class is attached.
        DialogFragment sheet = (DialogFragment) waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetChangePushFeedsDialogFragment).findFirst().orElse(null));
        sheet.requireView().findViewById(R.id.modal_bottom_sheet_change_push_feeds_change_to_all_group).performClick();
        // Drawables are compared by constant state because getDrawable hands back separate
        // instances; the icon changes right away, before the server is reached.
        assertEquals(ContextCompat.getDrawable(activity, R.drawable.ic_notifications_all_gray).getConstantState(),
                bell.getDrawable().getConstantState());
        // The server's subscription for this device id and the locally stored feed's notification
        // value both have to become "allnews"; they update asynchronously and are polled one after
        // the other.
        waitFor(() -> "allnews".equals(SERVER.subscriptions(Const.getPlayerId()).get("story-flood")));
        waitFor(() -> UserAppPreference.getInstance().getFeeds().getFeeds().stream()
                .anyMatch(f -> f.getSid().equals("story-flood") && "allnews".equals(f.getNotification())));

        // share -> chooser around a text intent with the title and the body
        shadowOf(activity).clickMenuItem(R.id.menu_action_toolbarshare_article);
        // Share starts a chooser; the text intent is carried inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Спасатели эвакуировали жителей трёх сёл") && text.contains("эвакуированы 300 человек"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void articleWithoutBodyDateStoryAndAFailedAttachment() {
        // An article never stored: no body, date or story is set, and the title has whitespace
        // around it to check trimming.
        Article article = new Article();
        article.artid = 999;
        article.title = "  Без текста\n";
        article.attachments = "[{\"id\":\"att-missing\",\"displayName\":\"gone.pdf\",\"mimeType\":\"application/pdf\"}]";
        ArticleActivity activity = open(article);

        assertEquals("Без текста", ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.body_test_view).getVisibility());
        // A missing date leaves the date view INVISIBLE, keeping its space, while the missing body
        // and story are GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.date_text_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.story_container).getVisibility());

        View attachment = ((ViewGroup) activity.findViewById(R.id.containerLinear)).getChildAt(0);
        attachment.performClick();
        // The progress bar shows during the click, before the download is tried.
        assertEquals(View.VISIBLE, attachment.findViewById(R.id.progressBar).getVisibility());
        // waitFor treats a null text as not ready, so this blocks until any toast appears; the
        // next line checks it is the connection error.
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.connection_error_info), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, attachment.findViewById(R.id.progressBar).getVisibility());
        // A failed download starts no viewer.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
