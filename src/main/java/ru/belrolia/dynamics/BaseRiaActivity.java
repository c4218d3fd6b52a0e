/*
 * Activity base offering a one-call fragment swap into a container and tying annotated EventBus
 * receivers to the foreground.
 */
package ru.belrolia.dynamics;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.droidparts.bus.EventBus;

/**
 * Annotated event receivers are registered only between onResume and onPause, as in
 * BaseRiaFragment.
 */
public abstract class BaseRiaActivity extends AppCompatActivity {

    /**
     * Replaces whatever the container holds. The tag names the fragment and, with addToBackStack,
     * the back-stack entry, so Back restores the previous one. The commit runs later, not before
     * this returns.
     */
    public void addFragment(Fragment fragment, String tag, @IdRes int containerId, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.registerAnnotatedReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.unregisterAnnotatedReceiver(this);
    }
}
