/*
 * Registers the fragment's annotated receivers with the droidparts EventBus in onResume and
 * unregisters them in onPause. As a result, subclass @ReceiveEvents handlers fire only while the
 * fragment is resumed, the same window that isFragmentActive reports.
 */
package ru.belrolia.dynamics.fragments;

import androidx.fragment.app.Fragment;

import org.droidparts.bus.EventBus;

public class BaseRiaFragment extends Fragment {

    private boolean mIsFragmentActive;

    @Override
    public void onPause() {
        super.onPause();
        mIsFragmentActive = false;
        EventBus.unregisterAnnotatedReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsFragmentActive = true;
        EventBus.registerAnnotatedReceiver(this);
    }

    protected boolean isFragmentActive() {
        return mIsFragmentActive;
    }
}
