package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.droidparts.bus.EventBus;
import org.droidparts.bus.EventReceiver;
import org.junit.Test;

import ru.belrolia.dynamics.events.ChangedToken;

import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.runnable.DoLogout;
import ru.belrolia.dynamics.util.network.NetworkWrapper;
import ru.belrolia.dynamics.util.network.RequestResult;

/** NetworkWrapper: the headers every request carries and what a failed request gives back; logout's outcome. */
public class NetworkRulesTest extends AppTest {
    private static final String HANDSHAKE = SERVER.url() + "/api/v3/handshake";

    @Test
    public void userAgentIsCleanedOnceAndTheTokenSentWhenStored() {
        NetworkWrapper.sVerifiedUserAgent = null;
        UserAppPreference.getInstance().setTokenStringKey("tok-1");
        NetworkWrapper.getNetworkResult(HANDSHAKE, "Dyn\u0001am\u00e9ics\n/1\u007f");
        assertEquals("Dynamics/1", SERVER.lastHeader("User-Agent"));
        assertEquals("tok-1", SERVER.lastHeader("Mterm-Token"));
        NetworkWrapper.getNetworkResult(HANDSHAKE, "Other/2");
        assertEquals("Dynamics/1", SERVER.lastHeader("User-Agent"));

        NetworkWrapper.sVerifiedUserAgent = null;
        UserAppPreference.getInstance().setTokenStringKey("");
        NetworkWrapper.getNetworkResult(HANDSHAKE, "");
        assertEquals(NetworkWrapper.DEFAULT_USER_AGENT, SERVER.lastHeader("User-Agent"));
        assertNull(SERVER.lastHeader("Mterm-Token"));
    }

    @Test
    public void failedRequestsGiveCodeAndMessageButNoBody() throws Exception {
        RequestResult notFound = NetworkWrapper.getNetworkResult(SERVER.url() + "/api/v3/none", "");
        assertEquals(404, notFound.responseCode);
        assertEquals("Not Found", notFound.message);
        assertNull(notFound.result);

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + port + "/api/v3/feeds";
        RequestResult refused = NetworkWrapper.getNetworkResult(closed, "");
        assertEquals(0, refused.responseCode);
        assertNull(refused.result);
        RequestResult refusedPost = NetworkWrapper.postRequestBody(closed, new FormBody.Builder().build(), "");
        assertEquals(0, refusedPost.responseCode);
        assertNull(refusedPost.result);
        assertNotNull(refusedPost.message);
    }

    @Test
    public void logoutReportsItsOutcome() {
        List<ChangedToken> got = new ArrayList<>();
        EventBus.registerReceiver((EventReceiver<Object>) (name, data) -> got.add((ChangedToken) data), "ChangedToken");
        UserAppPreference.getInstance().setTokenStringKey(SERVER.login("demo", "demo123"));
        new DoLogout().run();
        shadowOf(MyApplication.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new DoLogout().run();
        waitFor(() -> got.size() == 2);
        assertEquals(1, got.get(0).getState());
        assertEquals(2, got.get(1).getState());
        assertEquals(MyApplication.getInstance().getString(R.string.connection_error_info), got.get(1).getErrorMessage());
    }
}
