/*
 * Dialog with a single remove button that runs the caller's onRemoveClickListener. Touches on the
 * root view are consumed, so they do not pass through to views behind the dialog.
 */
package ru.belrolia.dynamics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import ru.belrolia.dynamics.R;

public class NewsLineRemoveDialogFragment extends DialogFragment {

    public static final String TAG = BaseTabFragment.class.getSimpleName();

    /**
     * Read only once, in onCreateView, so it must be set before the view is created; setting it
     * later has no effect, and null leaves the button without a handler.
     */
    public View.OnClickListener onRemoveClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_remove_chat, container, false);
        // Returning true consumes every touch on the root view.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        View removeBtn = root.findViewById(R.id.chat_remove_buttton);
        removeBtn.setOnClickListener(onRemoveClickListener);
        return root;
    }
}
