/*
 * Base for tabbed filter activities. It copies the current filter bundle into saved state, tracks
 * whether the activity is resumed, and leaves the mapping from tab index to tag and id to
 * subclasses.
 */
package ru.belrolia.dynamics;

import android.os.Bundle;

public abstract class TabsRiaBaseActivity extends BaseFilterRiaActivity {
    private boolean isResumedState;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getFilterBundle() != null) {
            outState.putAll(getFilterBundle());
        }
    }

    protected abstract String getTagByTabIndex(int tabIndex);

    protected abstract int getIdByTabIndex(int tabIndex);

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause runs.
        isResumedState = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumedState = true;
    }

    protected boolean isResumedState() {
        return isResumedState;
    }

}
