/*
 * Shows a fixed sign-up success layout and enables the options menu without adding any items of
 * its own.
 */
package ru.belrolia.dynamics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.belrolia.dynamics.R;

public class SignUpSuccessFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_sign_up_success, container, false);
    }
}
