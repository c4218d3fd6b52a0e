package ru.belrolia.dynamics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.Supplier;

import newsserver.NewsServer;

import org.robolectric.Robolectric;

/** Starts the stand-in news server once per JVM, points the app at it, and drives the main looper. */
public final class AppTestSupport {
    public static final NewsServer SERVER;

    static {
        try {
            SERVER = NewsServer.start(0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("dynamics.server", SERVER.url());
    }

    private AppTestSupport() {
    }

    /** Runs the main looper until the supplier answers non-null and not false, for at most 20 s. */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 20000;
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
