/*
 * newInstance packs a dialog id, title, action labels, cancel flag and a caller bundle into the
 * fragment's arguments, and onCreateDialog reads them back to build the view. A tap on a row
 * copies the caller bundle, adds the row index, hands it with the dialog id to the activity, and
 * dismisses the dialog.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.feed.StringListAdapter
import com.welvevik.vkfree.R

/**
 * A list of actions on an item. The host gets the arguments given here back, with the chosen action's index
 * under "position".
 */
class ActionsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_list_custom, null, false)
        // The !! makes a layout without this view fail at once instead of later.
        view.findViewById<TextView>(R.id.title)!!.text = arguments.getString("title")
        val cancel = view.findViewById<TextView>(R.id.dialog_custom_cancel)!!
        // The cancel view is hidden unless has_cancel was set; when shown, it only dismisses and
        // reports nothing.
        cancel.visibility = if (arguments.getBoolean("has_cancel")) View.VISIBLE else View.GONE
        cancel.setOnClickListener { dismiss() }

        val list = view.findViewById<ListView>(R.id.list)!!
        val adapter = StringListAdapter(requireActivity(), false)
        adapter.setItems(arguments.getStringArrayList("items"))
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val result = Bundle(arguments.getBundle("args"))
            result.putInt("position", position)
            (activity as? Callback)?.onConfirm(arguments.getInt("dialog_id"), result)
            dismiss()
        }
        return AlertDialog.Builder(requireActivity()).setView(view).create()
    }

    companion object {
        fun newInstance(dialogId: Int, title: String, args: Bundle, actions: ArrayList<String>, hasCancel: Boolean): ActionsDialog {
            val dialog = ActionsDialog()
            // Everything is kept in the arguments bundle, which the fragment keeps across
            // recreation, so onCreateDialog can rebuild from it.
            dialog.arguments = Bundle().apply {
                putInt("dialog_id", dialogId)
                putString("title", title)
                putBundle("args", args)
                putStringArrayList("items", actions)
                putBoolean("has_cancel", hasCancel)
            }
            return dialog
        }
    }
}
