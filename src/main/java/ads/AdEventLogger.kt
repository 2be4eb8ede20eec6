/*
 * Sends ad analytics events through the activity's analytics object, tagging each one with this
 * logger's placement prefix, the provider name and, when one is given, the list position.
 */
package ads

import android.os.Bundle
import com.welvevik.vkfree.ui.BaseActivity

class AdEventLogger(activity: BaseActivity, private val prefix: String) {

    private val analytics = activity.analytics

    fun logEvent(event: String, adProvider: AdProvider, position: Int? = null) {
        try {
            val params = Bundle()
            params.putString("ad_placement", prefix)
            params.putString("ad_network", adProvider.name)
            // A null position leaves the key out of the bundle entirely rather than storing a
            // default.
            if (position != null) {
                params.putInt("ad_position", position)
            }
            analytics.logEvent(event, params)
        } catch (t: Exception) {
            // do nothing
       }
    }
}
