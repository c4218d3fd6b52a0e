/*
 * Points the app at a port where nothing listens, so the handshake EnterActivity runs on launch
 * fails. The test then checks the error toast and the retry button. It starts NewsServer on that
 * same port and expects a retry click to reach TabsActivity; the port field links the two steps.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.net.ServerSocket;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A failed handshake: toast and retry button; the retry goes on once the server answers. */
public class HandshakeErrorTest extends AppTest {
    private int port;

    @Before
    public void pointAtClosedPort() throws Exception {
        // Binding port 0 gets a free port from the system, and closing the socket at once leaves
        // that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("dynamics.server", "http://127.0.0.1:" + port);
    }

    @Test
    public void errorShowsRetryButton() throws Exception {
        Activity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        View button = enter.findViewById(R.id.enter_button);
        assertEquals("Ошибка соединения", waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals(View.VISIBLE, button.getVisibility());
        NewsServer server = NewsServer.start(port);
        try {
            button.performClick();
            Intent next = waitFor(() -> shadowOf(enter).getNextStartedActivity());
            assertEquals(TabsActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
