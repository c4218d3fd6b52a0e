/*
 * Shows a vertical list of push feeds that is filled asynchronously through bus events.
 * onCreateView sets up the list and adapter, posts a title update and a show-progress event, and
 * then starts PreparePushFeedsDataList for all feed types. Results come back on the main thread:
 * UpdatedPushFeedsData hides the progress view and gives non-null data to the adapter.
 * ChangedSubscriptionPushFeedsData reloads the list on success or shows a toast on error.
 * ShowHideProgressPushFeedsList starts or stops the progress view.
 */
package ru.belrolia.dynamics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.droidparts.annotation.bus.ReceiveEvents;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.adapter.PushFeedsAdapter;
import ru.belrolia.dynamics.events.ChangedSubscriptionPushFeedsData;
import ru.belrolia.dynamics.events.ShowHideProgressPushFeedsList;
import ru.belrolia.dynamics.events.UpdateTitleTabActivity;
import ru.belrolia.dynamics.events.UpdatedPushFeedsData;
import ru.belrolia.dynamics.model.feed.IFeed;
import ru.belrolia.dynamics.runnable.PreparePushFeedsDataList;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.views.ProgressView;

public class PushFeedsListFragment extends BaseRiaFragment {

	private RecyclerView mList;
	/**
	 * Created in onCreateView, and the only place the loaded feeds are shown; the event handlers
	 * assume it already exists.
	 */
	private PushFeedsAdapter mAdapter;
	/**
	 * Last non-null list received from UpdatedPushFeedsData; it stays null until the first load
	 * finishes.
	 */
	private ArrayList<IFeed> mRootListData;
	private ProgressView mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_push_feeds, container, false);

		mList = (RecyclerView) view.findViewById(R.id.fragment_push_feeds_list);
		// Tells the RecyclerView that adapter changes do not resize the list view itself, so it
		// can skip relayout on data updates.
		mList.setHasFixedSize(true);
		mList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		mAdapter = new PushFeedsAdapter(getActivity());
		mList.setAdapter(mAdapter);

		if (savedInstanceState == null) {
			getArguments();
		}

		new UpdateTitleTabActivity(LocaleHelper.getString(R.string.settings_notification_title)).post();

		// Assigned before the show event is posted below, because the handler for that event calls
		// methods on it.
		mProgress = (ProgressView) view.findViewById(R.id.fragment_push_feeds_progress_view);

		// Goes through the bus rather than touching mProgress directly, so showing and hiding
		// share one handler.
		new ShowHideProgressPushFeedsList(true).post();

		// Loads every feed type; the result arrives later as an UpdatedPushFeedsData event.
		new PreparePushFeedsDataList(PreparePushFeedsDataList.FeedType.EAll).exec();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@ReceiveEvents(name = "UpdatedPushFeedsData")
	public void onEventMainThread(UpdatedPushFeedsData pushFeedsData) {

		// The progress view is hidden even when the data is null, so a failed load does not leave
		// the spinner running.
		new ShowHideProgressPushFeedsList(false).post();

		// Null data keeps whatever list the adapter already shows.
		if (pushFeedsData.getData() != null) {

			mRootListData = pushFeedsData.getData();

			mAdapter.setData(mRootListData);
		}

	}

	@ReceiveEvents(name = "ChangedSubscriptionPushFeedsData")
	public void onEventMainThread(ChangedSubscriptionPushFeedsData changedSubscriptionData) {

		// The progress view is hidden first, whatever the state is.
		mProgress.stop();
		mProgress.setVisibility(View.GONE);

		// 0 - before, 1 - success, 2 - error
		if (changedSubscriptionData.getState() == 0) {

		} else if (changedSubscriptionData.getState() == 1) {

			// Success refetches the full list without posting a show-progress event, so the list
			// refreshes while the progress view stays hidden.
			new PreparePushFeedsDataList(PreparePushFeedsDataList.FeedType.EAll).exec();
		} else if (changedSubscriptionData.getState() == 2) {

			// An error with no message produces no toast.
			if (changedSubscriptionData.getErrorMessage() != null) {

				Toast.makeText(getContext(), changedSubscriptionData.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@ReceiveEvents(name = "ShowHideProgressPushFeedsList")
	public void onEventMainThread(ShowHideProgressPushFeedsList progress) {
		// Showing makes the view visible before starting it; hiding stops it before removing it
		// from layout.
		if (progress.isShow()) {

			mProgress.setVisibility(View.VISIBLE);
			mProgress.start();
		} else {

			mProgress.stop();
			mProgress.setVisibility(View.GONE);
		}

	}
}
