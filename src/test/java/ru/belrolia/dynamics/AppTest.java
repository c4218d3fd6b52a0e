package ru.belrolia.dynamics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import newsserver.NewsServer;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.belrolia.dynamics.model.menu.MenuItem;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.runnable.GetFeeds;

/**
 * Base of the tests: starts the stand-in news server once per JVM, points the app at it, drives the main looper,
 * and forgets the app's static state of an earlier test (its preferences, feeds, device id and event receivers).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final NewsServer SERVER;

    static {
        try {
            SERVER = NewsServer.start(0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("dynamics.server", SERVER.url());
    }

    @Before
    public void forgetStaticState() throws Exception {
        for (String name : new String[] {"mInstance", "mPreferences", "mEditor"}) {
            java.lang.reflect.Field field = UserAppPreference.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String name : new String[] {"eventNameToReceivers", "stickyEvents"}) {
            java.lang.reflect.Field field = org.droidparts.bus.EventBus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        }
        GetFeeds.INSTANCE.setFeedsData(new java.util.ArrayList<>());
        java.lang.reflect.Field playerId = Const.class.getDeclaredField("playerId");
        playerId.setAccessible(true);
        playerId.set(null, "");
    }

    /** Runs the main looper until the supplier answers non-null and not false, for at most 60 s. */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
        return null;
    }

    /** Launches EnterActivity as the launcher does and opens the screen it starts once the handshake is done. */
    public static TabsActivity launch(Intent enterIntent) {
        Activity enter = Robolectric.buildActivity(EnterActivity.class, enterIntent).setup().get();
        Intent next = waitFor(() -> shadowOf(enter).getNextStartedActivity());
        return Robolectric.buildActivity(TabsActivity.class, next).setup().get();
    }

    /** The drawer row of the given menu id; performClick on it opens the entry as a tap does. */
    public static View drawerRow(TabsActivity tabs, int id) {
        RecyclerView menu = tabs.findViewById(R.id.listView_mainmenu);
        return waitFor(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                Object tag = menu.getChildAt(i).getTag();
                if (tag instanceof MenuItem && ((MenuItem) tag).getId() == id) {
                    return menu.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** The shown row of a list that holds this text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            texts(list.getChildAt(i), out);
            if (out.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown texts of a view tree, one per line. */
    public static String texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return String.join("\n", out);
    }

    /** Collects the shown texts of a view tree. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
