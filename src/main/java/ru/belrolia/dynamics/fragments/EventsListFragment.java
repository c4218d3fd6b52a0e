/*
 * Shows the stored events in a vertical RecyclerView. Before display, any feed-added event whose
 * feed can no longer be found is dropped, and a stub image and text appear when nothing is left.
 * Creating the view posts a tab title update and a DrawerMenuRemoveBubble event. When the fragment
 * is destroyed, every stored event is marked as not new and written back to preferences.
 */
package ru.belrolia.dynamics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.adapter.EventsAdapter;
import ru.belrolia.dynamics.events.DrawerMenuRemoveBubble;
import ru.belrolia.dynamics.events.UpdateTitleTabActivity;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.views.ProgressView;

public class EventsListFragment extends BaseRiaFragment {

    private ImageView mStubImage;
    private TextView mStubText;

    private RecyclerView mList;
    private ProgressView mProgress;
    private EventsAdapter mAdapter;
    private ArrayList<Event> mEventsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Works on the full stored list, not the filtered one, so events hidden from the screen
        // are also marked as not new. A null list is skipped and nothing is written.
        List<Event> list = UserAppPreference.getInstance().getEvents();
        if (list != null) {
            for (Event e : list) {
                e.setNew(false);
            }
            UserAppPreference.getInstance().putEvents(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new UpdateTitleTabActivity(LocaleHelper.getString(R.string.settings_events_title)).post();
        // Posted every time the view is created, not only the first time.
        new DrawerMenuRemoveBubble().post();
        View view = inflater.inflate(R.layout.fragment_events_list, container, false);
        mList = (RecyclerView) view.findViewById(R.id.fragment_events_list_list);
        mList.setHasFixedSize(true);
        mList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new EventsAdapter(getActivity());
        List<Event> events = UserAppPreference.getInstance().getEvents();
        ArrayList<Event> list = new ArrayList<>();
        // Keeps every event except a FEED_ADDED one whose feed sid has no stored feed. Example:
        // three events, one of them FEED_ADDED for a missing feed, give a list of two.
        for(Event e : events){
            if(e.getType() == Event.Type.FEED_ADDED){
                // only keep "feed added" events whose feed still exists
                if(UserAppPreference.getInstance().getFeedById(e.getFeedSid()) != null){
                    list.add(e);
                }
            } else {
                list.add(e);
            }
        }
        mAdapter.setData(list);
        mList.setAdapter(mAdapter);
        mProgress = (ProgressView) view.findViewById(R.id.fragment_events_list_progress_view);
        mStubImage = (ImageView) view.findViewById(R.id.fragment_events_list_stub_image_view);
        mStubText = (TextView) view.findViewById(R.id.fragment_events_list_stub_text_view);
        // The stub is decided from the adapter count after setData; the progress view is hidden at
        // once because the data comes straight from preferences.
        if (mAdapter.getItemCount() > 0) {
            mStubImage.setVisibility(View.GONE);
            mStubText.setVisibility(View.GONE);
        } else {
            mStubImage.setVisibility(View.VISIBLE);
            mStubText.setVisibility(View.VISIBLE);
        }
        mProgress.setVisibility(View.GONE);
        return view;
    }
}
