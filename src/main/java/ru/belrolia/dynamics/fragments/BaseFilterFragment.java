package ru.belrolia.dynamics.fragments;

import android.os.Bundle;

/**
 * Base fragment class for fragments that keep their filter data in the saved instance state
 */
public abstract class BaseFilterFragment extends BaseRiaFragment {

    public abstract Bundle getFilterBundle();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null bundle adds nothing. Otherwise its keys are merged into the saved state and
        // overwrite equal keys.
        if (getFilterBundle() != null)
            outState.putAll(getFilterBundle());
    }
}
