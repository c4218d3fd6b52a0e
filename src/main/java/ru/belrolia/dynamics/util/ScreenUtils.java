/*
 * Static helpers for views and the display: hiding the soft keyboard for the view that has focus
 * in an activity, restyling the platform search plate inside a SearchView, and converting dp
 * values to pixels with the application's display density.
 */
package ru.belrolia.dynamics.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.R;

public class ScreenUtils {

    /**
     * The context must be an Activity, or the cast throws ClassCastException; with HIDE_NOT_ALWAYS
     * a keyboard the user forced open may stay shown.
     */
    public static void hideKeyboard(Context context) {
        // Only hide if some view currently has focus
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void styleSearchView(SearchView searchView, Context context) {
        // The search plate is a framework view with no public R id, so its id is looked up by name
        // at runtime, and the null check below skips styling when no such view is found.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        // Getting the 'search_plate' LinearLayout.
        View searchPlate = searchView.findViewById(searchPlateId);

        // Setting background of 'search_plate' to earlier defined drawable.
        if (searchPlate!=null) {
            View searchPlateView = searchView.findViewById(context.getResources().getIdentifier("android:id/search_plate", null, null));

            searchPlateView.setBackgroundResource(R.drawable.search_view_bg);

            // Getting the 'search_src_text' TextView.
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchTextView = (TextView) searchPlate.findViewById(searchTextId);
        }

        // Setting the search view closed first.
        searchView.setFocusable(true);
        // Iconified by default means the view starts collapsed to its search icon.
        searchView.setIconifiedByDefault(true);
    }

    /**
     * Scales by density without rounding, e.g. 16 dp at density 2.0 gives 32.0 px.
     */
    public static float getRealSize(float dp) {
        float ratio = getDensity();
        return dp*ratio;
    }

    public static float getDensity() {
        float density = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        return density;
    }
}
