/*
 * Offers four buttons. Three open external apps by package name and fall back to the app's store
 * page in a browser. The fourth opens the web audio page in the app's own web screen. Each tap
 * logs an analytics event before acting. There is no loading or refresh work: the
 * ScrollableFragment callbacks are empty, and canScrollUp always returns true.
 */
package app.ui.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import api.IntentFactory
import app.util.Analytics
import app.util.AppLog
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.ui.ScrollableFragment

class MusicFragment : BaseFragment(), ScrollableFragment {
    private lateinit var rootView: View

    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when the package is not installed or not
            // visible to this app, and that case maps to false.
            TheApp.getAppContext().packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Main Thread
     */
    private fun openRadioRussia(v: View) {
        Analytics.logEvent("music_radiorussia")

        launchApp("com.allaboutradio.radiorussia")
    }

    private fun openBmpPlayer(v: View) {
        Analytics.logEvent("music_bmpplayer")

        launchApp("mp3.com.behruz.bmpplayer")
    }

    private fun openFreeMusic(v: View) {
        Analytics.logEvent("music_freemusic")

        launchApp("com.musicstreaming.freemusic")
    }

    private fun openPlaylist(v: View) {
        Analytics.logEvent("music_playlist")

        openVkAudio("https://m.vk.ru/audio")
    }

    private fun launchApp(packageName: String) {
        if (isPackageInstalled(packageName)) {
            // The store page is the fallback in both cases: when the package is absent, or when it
            // is present but has no launch intent.
            val launchIntent: Intent? = TheApp.getAppContext().packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                startActivity(launchIntent)
            } else {
                IntentFactory.openPlayStoreInBrowser(activity, packageName)
            }
        } else {
            IntentFactory.openPlayStoreInBrowser(activity, packageName)
        }
    }

    private fun openVkAudio(url: String) {
        // Opens the web screen titled with the music label, with the two boolean options the
        // factory takes.
        val intent = IntentFactory.openWeb(TheApp.getAppContext().getString(R.string.label_music), url,
                true, false)
        // Sets a flag extra, read by the web screen, to clear cookies before loading.
        intent.putExtra("arg.EXTRA_CLEAR_COOKIE", true)
        // Started for a result with request code 1927, and the toast is shown right after launch.
        startActivityForResult(intent, 1927)
        Toast.makeText(activity, R.string.settings_title_additional_toast, Toast.LENGTH_SHORT).show()
    }

    override fun onHidden() {
    }

    override fun onShown() {
    }

    override fun canScrollUp(): Boolean {
        // Always true, whatever the scroll position.
        return true
    }

    override fun onRefresh() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppLog.verboseTagged(32)

        // Plain inflation without a binding; rootView is kept for setTopMargin.
        rootView = inflater.inflate(R.layout.fragment_dialog_music, container, false)

        // Each button is looked up by id, and !! throws if the layout lacks it.
        rootView.findViewById<View>(R.id.btn1)!!
            .setOnClickListener { v -> openRadioRussia(v) }
        rootView.findViewById<View>(R.id.btn2)!!
            .setOnClickListener { v -> openBmpPlayer(v) }
        rootView.findViewById<View>(R.id.btn3)!!
            .setOnClickListener { v -> openFreeMusic(v) }
        rootView.findViewById<View>(R.id.btn_playlist)!!
            .setOnClickListener { v -> openPlaylist(v) }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun setTopMargin(topMargin: Int) {
        // Throws if the parent's layout params are not MarginLayoutParams; reassigning them makes
        // the view lay out again.
        val layoutParams = rootView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin
        rootView.layoutParams = layoutParams
    }

    companion object {
        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun newInstance(): MusicFragment {
            val fragment = MusicFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
