/*
 * Tests the terminal login opened from drawer row 30. type waits for the fragment's login field
 * and then fills both fields; item waits until the toolbar menu holds the wanted item, so each
 * test opens the row before calling either helper. The chosen item is handed straight to
 * TabsActivity.onOptionsItemSelected instead of being clicked. A good login must store the token
 * the server issued, remove the login fragment, show the news list and rebuild the drawer; an
 * empty field or a wrong password must store no token and keep the login fragment.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.belrolia.dynamics.fragments.AuthTerminalFragment;
import ru.belrolia.dynamics.fragments.NewsListFragment;
import ru.belrolia.dynamics.model.menu.MenuItem;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** Terminal login (drawer row 30). */
public class AuthTerminalFragmentTest extends AppTest {

    @Test
    public void loginStoresTokenAndRebuildsDrawer() {
        TabsActivity tabs = launch(null);
        drawerRow(tabs, 30).performClick();
        type(tabs, "demo", "demo123");
        // The activity is expected to pass the item on to the login fragment, which sends the
        // credentials.
        tabs.onOptionsItemSelected(item(tabs, R.id.menu_action_toolbar_add_user_feeds_save));
        waitFor(() -> tabs.getString(R.string.auth_terminal_success).equals(ShadowToast.getTextOfLatestToast()));
        // SERVER.tokens maps each issued token to its login, so looking up the stored token key
        // proves the app kept exactly what the server handed out.
        assertEquals("demo", SERVER.tokens().get(UserAppPreference.getInstance().getTokenStringKey()));
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag(AuthTerminalFragment.class.getSimpleName()));
        assertNotNull(waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag(NewsListFragment.class.getSimpleName())));
        RecyclerView menu = tabs.findViewById(R.id.listView_mainmenu);
        // The drawer is rebuilt asynchronously; its rows are read in view order, with "-" for any
        // row whose tag is not a MenuItem, and the wait ends only when the order equals the
        // logged-in layout.
        waitFor(() -> {
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < menu.getChildCount(); i++) {
                Object tag = menu.getChildAt(i).getTag();
                rows.add(tag instanceof MenuItem ? ((MenuItem) tag).getId() : "-");
            }
            return rows.equals(List.of(60, 80, 20, "-", 40, 100, 50, 70));
        });
    }

    @Test
    public void emptyFieldOrWrongPasswordLeavesLoggedOut() {
        TabsActivity tabs = launch(null);
        drawerRow(tabs, 30).performClick();
        type(tabs, "demo", "");
        // With the password empty the toolbar holds the disabled save item instead; its toast is
        // read without waiting, so it is shown during the call.
        tabs.onOptionsItemSelected(item(tabs, R.id.menu_action_toolbar_add_user_feeds_disabled_save));
        assertEquals(tabs.getString(R.string.auth_terminal_no_filled_login_or_password), ShadowToast.getTextOfLatestToast());
        type(tabs, "demo", "wrong");
        tabs.onOptionsItemSelected(item(tabs, R.id.menu_action_toolbar_add_user_feeds_save));
        // The wrong-password toast appears only after the server answers, hence the wait.
        waitFor(() -> "Неверный логин или пароль".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TextUtils.isEmpty(UserAppPreference.getInstance().getTokenStringKey()));
        assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag(AuthTerminalFragment.class.getSimpleName()));
    }

    /**
     * Detaching and attaching rebuilds the fragment's view; the test then passes only if the
     * rebuilt view lets item find the enabled save item again, otherwise waitFor fails.
     */
    @Test
    public void recreatedViewShowsTheLoginButtonAgain() {
        TabsActivity tabs = launch(null);
        drawerRow(tabs, 30).performClick();
        type(tabs, "demo", "demo123");
        // The item is only looked up, not selected: finding it proves the enabled save item is in
        // the menu once both fields are filled.
        item(tabs, R.id.menu_action_toolbar_add_user_feeds_save);
        FragmentManager fm = tabs.getSupportFragmentManager();
        Fragment auth = fm.findFragmentByTag(AuthTerminalFragment.class.getSimpleName());
        fm.beginTransaction().detach(auth).commitNow();
        fm.beginTransaction().attach(auth).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        type(tabs, "demo", "demo1234");
        item(tabs, R.id.menu_action_toolbar_add_user_feeds_save);
    }

    private static void type(TabsActivity tabs, String login, String password) {
        // Waiting on the login field means the fragment's view is attached; the password field is
        // then read from the same view without waiting.
        EditText field = waitFor(() -> tabs.findViewById(R.id.fragment_auth_terminal_login_edit_text));
        field.setText(login);
        ((EditText) tabs.findViewById(R.id.fragment_auth_terminal_password_edit_text)).setText(password);
    }

    /** The toolbar's item with this id, once the menu holds it. */
    private static android.view.MenuItem item(TabsActivity tabs, int id) {
        Toolbar toolbar = tabs.findViewById(R.id.toolbar);
        return waitFor(() -> toolbar.getMenu().findItem(id));
    }
}
