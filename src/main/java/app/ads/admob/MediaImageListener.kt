/*
 * Sets adjustViewBounds on every ImageView added to the watched container; removed children are
 * ignored.
 */
package app.ads.admob

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class MediaImageListener : ViewGroup.OnHierarchyChangeListener {

    override fun onChildViewAdded(parent: View, child: View) {
        if (child is ImageView) {
            child.setAdjustViewBounds(true)
        }
    }

    override fun onChildViewRemoved(parent: View, child: View) {
    }
}
