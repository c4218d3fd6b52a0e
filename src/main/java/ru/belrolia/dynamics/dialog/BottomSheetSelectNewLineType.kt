/*
 * Bottom sheet with two options, and each tap passes a fixed resource id to the listener. The
 * sheet only inflates its layout and forwards the taps.
 */
package ru.belrolia.dynamics.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.belrolia.dynamics.R

class BottomSheetSelectNewLineType : BottomSheetDialogFragment() {
    /**
     * When this is unset, taps on either option do nothing.
     */
    var onSelectionSelected: OnSelectionChangeListener? = null

    /**
     * This runs after onCreateView, so requireView returns the inflated layout and both option
     * views can be found in it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<View>(R.id.createCustomLine) as RelativeLayout).setOnClickListener({
            if (onSelectionSelected != null) {
                // Receivers must compare against these ids. This handler does not
                // dismiss the sheet.
                onSelectionSelected!!.onSelectionChanged(R.id.bottom_sheet_select_new_line_type_new_line_item)
            }
        })
        (requireView().findViewById<View>(R.id.selectFromTerminal) as RelativeLayout).setOnClickListener({
            if (onSelectionSelected != null) {
                onSelectionSelected!!.onSelectionChanged(R.id.bottom_sheet_select_new_line_type_existed_line_item)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return View.inflate(context, R.layout.modal_bottom_sheet_select_new_my_line_type, null)
    }

    interface OnSelectionChangeListener {
        fun onSelectionChanged(mode: Int)
    }
}
