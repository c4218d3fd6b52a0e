/*
 * Shows a bottom sheet listing the feeds passed in the fragment arguments, in a display mode also
 * read from those arguments, and closes itself when a FeedSelectedDialog event arrives. The list
 * is filled once in onCreateView straight from the arguments, so no loading step runs and the
 * progress view is hidden at once. The event-bus registration made in onCreateView is undone in
 * onDestroyView, so events only reach the sheet while its view exists.
 */
package ru.belrolia.dynamics.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.ArrayList
import org.droidparts.annotation.bus.ReceiveEvents
import org.droidparts.bus.EventBus
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.adapter.PushFeedsAdapter
import ru.belrolia.dynamics.events.FeedSelectedDialog
import ru.belrolia.dynamics.holder.push_feed.PushItemHolder
import ru.belrolia.dynamics.model.feed.IFeed
import ru.belrolia.dynamics.views.ProgressView

class SelectFeedDialogFragment : BottomSheetDialogFragment() {
  companion object {
    val TAG = SelectFeedDialogFragment::class.java.simpleName
  }
  private var mProgress: ProgressView? = null
  private var mList: RecyclerView? = null
  private var mAdapter: PushFeedsAdapter? = null
  private var bottomSheetsData:ArrayList<IFeed>? = null
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // Selection is the mode used when there are no arguments or no stored mode.
    var mode: PushItemHolder.Mode = PushItemHolder.Mode.Selection
    val bundle = arguments
    if (bundle != null) {

      if (bundle.getSerializable("feeds") != null) {
        bottomSheetsData = arguments!!.getSerializable("feeds") as ArrayList<IFeed>
      }
      // The mode is stored as an enum ordinal, e.g. a stored 1 selects the second Mode constant;
      // when the key is missing, Selection's ordinal is used.
      mode = PushItemHolder.Mode.values()[bundle.getInt("bottom_sheet_mode", PushItemHolder.Mode.Selection.ordinal)]
    }
    // Lets onEventMainThread receive FeedSelectedDialog; onDestroyView removes this registration.
    EventBus.registerAnnotatedReceiver(this)
    val view = View.inflate(context, R.layout.fragment_push_feeds, null)
    mList = view.findViewById<RecyclerView>(R.id.fragment_push_feeds_list)
    mList!!.setHasFixedSize(true)
    mList!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    mAdapter = PushFeedsAdapter(activity!!)
    mList!!.adapter = mAdapter
    mAdapter!!.selectedMode  = mode
    mAdapter!!.setData(bottomSheetsData!!)
    mProgress = view.findViewById<ProgressView>(R.id.fragment_push_feeds_progress_view)
    // The data is already in hand, so the spinner is stopped and removed rather than shown.
    mProgress!!.stop()
    mProgress!!.visibility = View.GONE
    return view
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
  }

  override fun onDestroyView() {
    EventBus.unregisterAnnotatedReceiver(this)
    super.onDestroyView()
  }

  @ReceiveEvents(name = ["FeedSelectedDialog"])
  fun onEventMainThread(event: FeedSelectedDialog) {
    // Dismisses only while attached and resumed; any exception thrown by dismiss is caught and
    // ignored.
    if (isAdded && isResumed) {
      try {
        dismiss()
      } catch (e: Exception) {
      }
    }
  }
}
