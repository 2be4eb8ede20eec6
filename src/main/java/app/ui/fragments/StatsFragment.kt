/*
 * Shows statistics for one dialog: server totals, a profanity breakdown, how long ago the first
 * message was sent, how much of the history is stored locally, and a chart of messages per day or
 * per month. onActivityCreated sets up the chart and the progress bars, then starts two VkSession
 * requests whose replies come back through onCommandSuccess or onCommandError and are matched by
 * the stored request ids. Once the first message date is known, updatePeriod restarts a cursor
 * loader for the chosen month or year, and onLoadFinished turns its rows into StatPoint lists for
 * drawChart. Loader 0 reports local message counts and drives the load progress bar and the
 * text/forwarded percentages. ShareTask renders the root view to a JPEG and opens a message picker
 * with it attached.
 */
package app.ui.fragments

import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.commands.CommandService
import com.welvevik.vkfree.storage.manager.DialogStatCache
import com.welvevik.vkfree.ui.RefreshFabActivity
import com.welvevik.vkfree.ui.ScrollableFragment
import com.welvevik.vkfree.ui.adapter.AuthorHolder
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.vk.sdk.api.model.VKApiDialogStatsAttachmentResponse

import app.util.Analytics
import app.util.CursorUtils
import app.util.DimensionUtils
import app.util.AppLog
import app.util.MediaUtils
import app.util.MessageText
import app.util.QueryArgs
import api.IntentFactory
import api.VkSession
import app.binding.StatsBinding
import app.dialog.MessageDialog
import app.prefs.GeneralPrefs
import app.vk.task.ApiTask
import androidx.appcompat.content.res.AppCompatResources
import app.image.ImageLoader

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as a scrollable page and as the cursor loader callback for loader 0 (local counts), loader
 * 1 (month chart) and loader 2 (year chart).
 */
class StatsFragment : BaseFragment(), ScrollableFragment, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Server-side message total from the last showStats; the target the load progress bar measures
     * against.
     */
    private var messageCount: Int = 0
    /**
     * Local message count seen on the first loader 0 result; the progress bar only counts messages
     * loaded after that point.
     */
    private var startCount: Int = 0
    /**
     * 0 shows one month split into days, 1 shows one year split into months; shiftDate, drawChart,
     * updatePeriod and MonthAxisFormatter all branch on it.
     */
    private var period: Int = 0
    /**
     * Stays null until the first message request ends, with success or error; updatePeriod does
     * nothing while it is null, so no chart loader starts before then.
     */
    private var firstMessageDate: Date? = null

    private lateinit var rootView: View

    /**
     * Read from the arguments in onActivityCreated; it is 0 until then.
     */
    private var dialogId: Int = 0
    private var author: AuthorHolder? = null
    /**
     * Ids of requests in flight, compared with TextUtils.equals in the command callbacks to tell
     * which reply arrived.
     */
    private var statsRequestId: String? = null
    private var firstMessageRequestId: String? = null
    private var analyzeRequestId: String? = null

    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    private var binding: StatsBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, including from callbacks that
     * arrive late.
     */
    private val requireBinding get() = binding!!

    /**
     * True until the first non-empty loader 0 result captures startCount.
     */
    private var firstLoad = true

    /**
     * Holds a point inside the displayed month or year; starts at the current time and moves one
     * period at a time in shiftDate.
     */
    private val calendar = Calendar.getInstance()

    /**
     * These three display formats use the app's configured locale as it was when the fragment was
     * built.
     */
    private val monthYearFormat = SimpleDateFormat(
        "LLLL yyyy",
        TheApp.getAppContext().resources.configuration.locale
    )
    private val yearFormat = SimpleDateFormat(
        "yyyy",
        TheApp.getAppContext().resources.configuration.locale
    )
    private val dayFormat = SimpleDateFormat(
        "dd MMMM yyyy",
        TheApp.getAppContext().resources.configuration.locale
    )

    /**
     * Parses and builds the timestamps exchanged with the API and the local queries;
     * onActivityCreated switches it to UTC before any request or loader runs.
     */
    private val apiDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    companion object {
        // The argument keys written here are read back in onActivityCreated.
        fun newInstance(dialogId: Int, author: AuthorHolder): StatsFragment {
            return StatsFragment().apply {
                arguments = Bundle().apply {
                    putInt("arg.dialog_id", dialogId)
                    putParcelable("arg.author", author)
                }
            }
        }
    }

    /**
     * Expects list sorted by ascending timestamp. It walks the period one day or one month at a
     * time and adds up the value of every point inside each bucket, so the chart gets one entry
     * per bucket with its x equal to the bucket index.
     */
    private fun drawChart(
        chartMsg: LineChart,
        list: ArrayList<StatPoint>,
        anchor: Date
    ) {
        // Clears the previous data so the chart never mixes a new period with an old one.
        chartMsg.clear()

        // Starts at midnight of the anchor day in the default zone; each branch below then moves
        // it to the start of the month or year.
        val minDate = Calendar.getInstance()
        minDate.time = anchor
        minDate[Calendar.MILLISECOND] = 0
        minDate[Calendar.SECOND] = 0
        minDate[Calendar.MINUTE] = 0
        minDate[Calendar.HOUR_OF_DAY] = 0

        val size = list.size

        var periodLength = 0
        var periodUnit = 0
        when (period) {
            0 -> {
                // лстинг за месяц
                minDate[Calendar.DAY_OF_MONTH] = 1
                periodUnit = Calendar.DAY_OF_MONTH
                // One bucket per day plus one: a 31-day month gives 32 buckets, and the last one
                // covers the first day of the next month.
                periodLength = minDate.getActualMaximum(periodUnit) + 1
                chartMsg.xAxis.setLabelCount(5)
            }
            1 -> {
                // лстинг за год
                minDate[Calendar.DAY_OF_MONTH] = 1
                minDate[Calendar.MONTH] = 0
                periodUnit = Calendar.MONTH
                // In year mode labels come from MonthAxisFormatter, which maps x values 0 to 11 to
                // month names.
                periodLength = 12
            }
        }

        val entries = ArrayList<Entry>()

        // Largest bucket sum; it is worked out here but not used further in this method.
        var max = 0f
        // Index of the first point not yet passed; because the list is sorted, each bucket resumes
        // from here instead of rescanning from zero.
        var from = 0
        for (i in 0 until periodLength) {
            val intervalStart = minDate.timeInMillis
            minDate.add(periodUnit, 1)
            val intervalEnd = minDate.timeInMillis

            var sum = 0f
            // Points inside [intervalStart, intervalEnd) are added up; points earlier than the
            // bucket are skipped; the first point at or past the end is saved in from and stops
            // the scan.
            for (j in from until size) {
                val dateSent = list[j].timestamp
                if (dateSent in intervalStart until intervalEnd) {
                    sum += list[j].value.toFloat()
                } else if (dateSent >= intervalEnd) {
                    from = j
                    break
                }
            }

            if (sum > max) {
                max = sum
            }
            // A bucket with no points still adds an entry with value 0, so the line has no gaps.
            entries.add(Entry(i.toFloat(), sum))
        }

        val dataSet = LineDataSet(entries, "")
        dataSet.lineWidth = DimensionUtils.dp(1.34f)
        dataSet.color = primaryColor
        dataSet.setCircleColor(primaryColor)
        dataSet.setDrawFilled(true)
        dataSet.setDrawCircles(false)

        // Picks the dark fade drawable for the same device condition that selects the dark button
        // and progress backgrounds in onActivityCreated.
        val isCompatibleDevice = TheApp.isCompatibleDevice() && !TheApp.isSpecialDeviceType()
        dataSet.fillDrawable = AppCompatResources.getDrawable(
            requireActivity().baseContext, if (isCompatibleDevice
            ) R.drawable.fade_graph_black
            else R.drawable.fade_graph
        )

        val dataSets = java.util.ArrayList<ILineDataSet>()
        dataSets.add(dataSet)

        val data = LineData(dataSets)
        chartMsg.data = data
        // Keeps at least seven x units visible, even when the user zooms in.
        chartMsg.setVisibleXRangeMinimum(7f)
        chartMsg.invalidate()
    }

    /**
     * Moves calendar back or forward by one month or one year depending on period; dir is -1 or 1
     * from the arrow buttons.
     */
    private fun shiftDate(dir: Int) {
        var field = 0
        when (period) {
            0 -> field = Calendar.MONTH
            1 -> field = Calendar.YEAR
        }
        calendar.add(field, dir)
        updatePeriod()
    }

    private fun onAnalyzeClick(v: View) {
        startAnalysis()
    }

    private fun onPrevClick(v: View) {
        shiftDate(-1)
    }

    private fun onNextClick(v: View) {
        shiftDate(1)
    }

    /**
     * The share capture runs on AsyncTask; onRequestPermissionsResult also starts it for request
     * code 0.
     */
    private fun onShareClick(v: View) {
        ShareTask().execute()
    }

    private fun onDetailsClick(v: View) {
        startActivity(IntentFactory.openMatPreview(dialogId))
    }

    /**
     * Any other checked id keeps the current period but still refreshes the view.
     */
    private fun onPeriodChanged(group: RadioGroup, id: Int) {
        if (id == R.id.btn_month) {
            period = 0
        } else if (id == R.id.btn_year) {
            period = 1
        }
        updatePeriod()
    }

    /**
     * Sends both requests together; the first message reply later enables the chart through
     * updatePeriod.
     */
    private fun loadStats() {
        setLoadingVisible(true)
        // The stats reply goes to showStats; the history reply gives the first message date as a
        // string.
        statsRequestId = VkSession.fetchDialogStats(dialogId, commandReceiver)
        firstMessageRequestId = VkSession.loadDialogHistory(dialogId, commandReceiver)
    }

    /**
     * Looks up the tag first so a second call cannot stack a second progress dialog.
     */
    private fun showProgressDialog() {
        if (fragmentManager?.findFragmentByTag("progress_dialog") == null) {
            // dialog id 14 is the analysis progress dialog, see onCancel2
            val dlg = MessageDialog
                .newInstance(
                    14,
                    2,
                    null,
                    TheApp.getAppContext().getString(R.string.label_loading)
                )
            dlg.setCancelable(false)
            dlg.setProgressLabelResId(R.string.label_analyzing)
            showDialog(dlg, "progress_dialog")
        }
    }

    /**
     * The progress dialog can't be dismissed by the user; it closes through dismissProgressDialog
     * on success, or onCancel2 cancels the request.
     */
    private fun startAnalysis() {
        showProgressDialog()

        // The export result is handled in the analyzeRequestId branch of onCommandSuccess.
        analyzeRequestId = VkSession.exportDialog(
            MessageText.toChatPeerId(dialogId, false),
            false,
            commandReceiver
        )
    }

    /**
     * Updates the period label and arrow buttons, then restarts the chart loader with the UTC
     * start and end of the shown month or year.
     */
    private fun updatePeriod() {
        // dateFrom is midnight on the 1st of the shown month in the default zone; apiDateFormat
        // writes it in UTC.
        if (firstMessageDate != null) {
            val showFrom = calendar.timeInMillis
            val dateFrom = Calendar.getInstance()
            dateFrom.timeInMillis = showFrom
            dateFrom[Calendar.DAY_OF_MONTH] = 1
            dateFrom[Calendar.HOUR_OF_DAY] = 0
            dateFrom[Calendar.MINUTE] = 0
            dateFrom[Calendar.SECOND] = 0
            dateFrom[Calendar.MILLISECOND] = 0

            // Month mode: for a calendar in March, start_ts is March 1 and end_ts is April 1, both
            // at local midnight, and loader 1 is restarted.
            if (period == 0) {
                requireBinding.periodText.text = monthYearFormat.format(showFrom)
                // Compares formatted labels rather than dates: prev is off when the shown month is
                // the month of the first message, next is off when it is the current month.
                requireBinding.prevButton.isEnabled =
                    !TextUtils.equals(monthYearFormat.format(firstMessageDate?.time), monthYearFormat.format(showFrom))
                requireBinding.nextButton.isEnabled =
                    !TextUtils.equals(monthYearFormat.format(showFrom), monthYearFormat.format(Date().time))

                val args = Bundle()
                args.putString("start_ts", apiDateFormat.format(dateFrom.time))

                dateFrom.add(Calendar.MONTH, 1)
                args.putString("end_ts", apiDateFormat.format(dateFrom.time))
                restartLoaderSafely(1, args, this)
            } else if (period == 1) {
                requireBinding.periodText.text = yearFormat.format(showFrom)
                requireBinding.prevButton.isEnabled =
                    !TextUtils.equals(yearFormat.format(firstMessageDate?.time), yearFormat.format(showFrom))
                requireBinding.nextButton.isEnabled =
                    !TextUtils.equals(yearFormat.format(showFrom), yearFormat.format(Date().time))

                // Year mode moves to January 1, so the range covers the whole year and restarts
                // loader 2.
                dateFrom[Calendar.MONTH] = 0

                val args = Bundle()
                args.putString("start_ts", apiDateFormat.format(dateFrom.time))

                dateFrom.add(Calendar.YEAR, 1)
                args.putString("end_ts", apiDateFormat.format(dateFrom.time))
                restartLoaderSafely(2, args, this)
            }
        }
    }

    /**
     * A null response leaves every field unchanged; called both with cached stats and with fresh
     * server replies.
     */
    private fun showStats(response: VKApiDialogStatsAttachmentResponse?) {
        if (response != null) {
            run {
                // common stats
                requireBinding.messagesCount.text = response.messages.toString()
                messageCount = response.messages

                // When a section is null the safe call gives null and toString prints the text
                // "null".
                requireBinding.photoCount.text = response.photo?.count.toString()
                requireBinding.videoCount.text = response.video?.count.toString()
                requireBinding.audioCount.text = response.audio?.count.toString()
                requireBinding.linkCount.text = response.link?.count.toString()
                requireBinding.docCount.text = response.doc?.count.toString()
                requireBinding.giftCount.text = response.gifts?.count.toString()
                requireBinding.wallCount.text = response.wall?.count.toString()
                requireBinding.marketCount.text = response.market?.count.toString()
            }

            // A positive startMessageId is taken as proof that profanity analysis has run: the
            // breakdown and details button are shown and the analyze button is hidden.
            if (response.startMessageId > 0) {
                run {
                    requireBinding.matLayout.visibility = View.VISIBLE
                    requireBinding.detailsButton.visibility = View.VISIBLE
                    requireBinding.analyzeButton.visibility = View.GONE

                    requireBinding.matCount.text = response.offensive.toString()
                    requireBinding.matOutCount.text = response.offensiveOut.toString()
                    // Incoming count is the total minus the outgoing count.
                    requireBinding.matInCount.text = (response.offensive - response.offensiveOut).toString()
                    val pos = response.offensiveOut.toFloat()
                    val total = response.offensive.toFloat()
                    // Share of outgoing: 40 total with 10 outgoing gives 25 percent. With a total
                    // of 0 the division gives NaN, which toInt turns into 0.
                    val percent = pos / total * 100
                    requireBinding.matPercent.text =
                        TheApp.getAppContext().getString(R.string.label_analyzer_percentage, percent.toInt())

                    requireBinding.matProgress.progress = percent.toInt()
                }
            } else {
                run {
                    requireBinding.matCount.text = "--"
                    requireBinding.matLayout.visibility = View.GONE
                    requireBinding.detailsButton.visibility = View.GONE
                    requireBinding.analyzeButton.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Only inflates and stores the binding; all setup waits until onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppLog.verboseTagged(32)
        binding = StatsBinding.inflate(inflater, container, false)
        rootView = requireBinding.root
        return rootView
    }

    /**
     * Clears the binding so the fragment keeps no reference to the destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onHidden() {
    }

    /**
     * Removes the profanity data from the cached stats and stores them again before asking the
     * server, so an earlier analysis result is not shown from the cache.
     */
    override fun reload() {
        val response = GeneralPrefs.getDialogStats(dialogId)
        if (response != null) {
            response.clearMat()
            GeneralPrefs.saveDialogStats(dialogId, response, true)
        }
        loadStats()
    }

    /**
     * Code 0 resumes sharing and code 1 resumes analysis once the first permission is granted; a
     * denial shows a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            0 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ShareTask().execute()
            } else {
                Toast.makeText(activity, R.string.error_permissions, Toast.LENGTH_SHORT).show()
            }
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAnalysis()
            } else {
                Toast.makeText(activity, R.string.error_permissions, Toast.LENGTH_SHORT).show()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Cancels the export request when the analysis progress dialog is cancelled; other dialog ids
     * go to the base class.
     */
    override fun onCancel2(id: Int, requestId: Any?) {
        if (id == 14) {
            CommandService.cancel(analyzeRequestId)
        } else {
            super.onCancel2(id, requestId)
        }
    }

    override fun onRefresh() {
        loadStats()
    }

    /**
     * Calls the base handler first, then undoes this fragment's own loading state for the request
     * that failed.
     */
    override fun onCommandError(
        requestId: String,
        errorCode: ExceptionWithErrorCode,
        failedCommand: ApiTask<*>
    ) {
        AppLog.verboseTagged(32)

        super.onCommandError(requestId, errorCode, failedCommand)

        // A failed analysis closes the loading dialog through showLoadingDialog(false), not
        // dismissProgressDialog.
        if (TextUtils.equals(statsRequestId, requestId)) {
            setLoadingVisible(false)
        } else if (TextUtils.equals(analyzeRequestId, requestId)) {
            showLoadingDialog(false)
        } else if (TextUtils.equals(firstMessageRequestId, requestId)) {
            // If the first message date can't be fetched, today is used so updatePeriod can still
            // start a chart loader.
            if (firstMessageDate == null) {
                firstMessageDate = Date()
            }
            setLoadingVisible(false)
            updatePeriod()
        }
    }

    /**
     * Requests this fragment doesn't know are passed to the base class.
     */
    override fun onCommandSuccess(requestId: String, data: Any?) {
        AppLog.debug(32, "onRequestFinished: ", requestId)
        if (TextUtils.equals(statsRequestId, requestId)) {
            if (data is VKApiDialogStatsAttachmentResponse) {
                showStats(data)
            }
        } else if (TextUtils.equals(analyzeRequestId, requestId)) {
            // The analysis result is read back from GeneralPrefs instead of from data, then the
            // details screen opens.
            dismissProgressDialog()
            val response = GeneralPrefs.getDialogStats(dialogId)
            showStats(response)

            startActivity(IntentFactory.openMatPreview(dialogId))
        } else if (TextUtils.equals(firstMessageRequestId, requestId)) {
            // Any data that is not a String skips the date and duration texts, but loading still
            // stops and the chart still starts.
            if (data is String) {
                var years = 1
                var months = 1
                var days: Int
                try {
                    // A parse failure falls back to now, so the duration shows 0 days.
                    firstMessageDate = apiDateFormat.parse(data)
                } catch (e: Exception) {
                    firstMessageDate = Date()
                }

                requireBinding.firstDateText.text = dayFormat.format(firstMessageDate)

                // Splits the elapsed time using 364-day years and 30-day months: 400 days gives 1
                // year, 36 days left, then 1 month and 6 days.
                val diff = Date().time - firstMessageDate!!.time

                // years
                years = (diff / (1000L * 60 * 60 * 24 * 364)).toInt()
                // Year and month parts are only printed when positive; the day part is always
                // printed, even when it is 0.
                var shift = diff - years * (1000L * 60 * 60 * 24 * 364)

                // months
                months = (shift / (1000L * 60 * 60 * 24 * 30)).toInt()
                shift -= months * (1000L * 60 * 60 * 24 * 30)

                // days
                days = (shift / (1000L * 60 * 60 * 24)).toInt()

                val text = StringBuilder()

                if (years > 0) {
                    text.append(TheApp.getAppContext().resources.getQuantityString(R.plurals.p_year, years, years))
                    text.append(' ')
                }

                if (months > 0) {
                    text.append(TheApp.getAppContext().resources.getQuantityString(R.plurals.p_month, months, months))
                    text.append(' ')
                }

                text.append(TheApp.getAppContext().resources.getQuantityString(R.plurals.p_day, days, days))

                requireBinding.durationText.text = text.toString()
            }

            setLoadingVisible(false)
            updatePeriod()
        } else {
            super.onCommandSuccess(requestId, data)
        }
    }

    /**
     * Runs all view setup, reads the arguments and starts both the network requests and the local
     * loaders.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Has to be set before loadStats and the loaders, which both go through apiDateFormat.
        apiDateFormat.timeZone = TimeZone.getTimeZone("UTC")

        // graph
        val chartMsg = requireBinding.chart

        chartMsg.description.isEnabled = false
        chartMsg.setTouchEnabled(true)
        chartMsg.setScaleEnabled(true)

        chartMsg.axisRight.isEnabled = false

        chartMsg.legend.isEnabled = false

        chartMsg.xAxis.setDrawGridLines(false)
        chartMsg.xAxis.position = XAxis.XAxisPosition.BOTTOM

        // y-axis
        chartMsg.axisLeft.setDrawGridLines(false)
        chartMsg.axisLeft.axisMinimum = 0f
        chartMsg.axisRight.axisMinimum = 0f

        chartMsg.xAxis.valueFormatter = MonthAxisFormatter()

        chartMsg.xAxis.textColor = TheApp.getAppContext().resources.getColor(R.color.gray_a)
        chartMsg.axisLeft.textColor = TheApp.getAppContext().resources.getColor(R.color.gray_a)

        chartMsg.setNoDataText(TheApp.getAppContext().resources.getText(R.string.label_analyzer_no_data).toString())
        chartMsg.setNoDataTextColor(TheApp.getAppContext().resources.getColor(R.color.gray_a))

        requireBinding.analyzeButton.setOnClickListener { onAnalyzeClick(it) }
        requireBinding.prevButton.setOnClickListener { onPrevClick(it) }
        requireBinding.nextButton.setOnClickListener { onNextClick(it) }

        // Throws if the fragment was not built with newInstance arguments.
        dialogId = arguments?.getInt("arg.dialog_id")!!
        author = arguments?.getParcelable("arg.author")

        val picture: ImageLoader = imageLoader
        picture.display(
            author?.getAvatarUrl(),
            requireBinding.avatarImage,
            R.drawable.person_image_empty_svg
        )

        requireBinding.shareButton.setOnClickListener { onShareClick(it) }
        requireBinding.detailsButton.setOnClickListener { onDetailsClick(it) }

        if (TextUtils.isEmpty(author?.firstName)) {
            requireBinding.nameText.text = author?.name
            requireBinding.firstNameText.text = author?.name
        } else {
            requireBinding.nameText.text = author?.getFullNameMultiline()
            requireBinding.firstNameText.text = author?.firstName
        }

        if (TheApp.isCompatibleDevice() && !TheApp.isSpecialDeviceType()) {
            requireBinding.monthButton.setBackgroundResource(R.drawable.btn_graph_left_selector_black)
            requireBinding.yearButton.setBackgroundResource(R.drawable.btn_graph_right_selector_black)
        }

        requireBinding.messagesCount.text = "--"
        requireBinding.textCount.text = "--"
        requireBinding.matCount.text = "--"

        requireBinding.forwardedProgress.max = 100
        requireBinding.plainTextProgress.max = 100

        requireBinding.matProgress.max = 100

        // The requests are sent first; the cached stats fill the fields right away and the server
        // reply overwrites them later.
        loadStats()
        // show cached stats until the request finishes
        showStats(GeneralPrefs.getDialogStats(dialogId))

        // Loader 0 watches local message counts; loaders 1 and 2 only start from updatePeriod.
        initLoaderSafely(0, null, this)

        requireBinding.periodGroup.setOnCheckedChangeListener { group, id -> onPeriodChanged(group, id) }

        val dr = RectShape()

        // progress drawable
        val backGround = ShapeDrawable(dr)
        backGround.paint.color = TheApp.getAppContext().resources.getColor(R.color.gray_e1)

        val progress = ShapeDrawable(RectShape())
        progress.paint.color = primaryColor

        // Layer 0 is the background and layer 1 the fill; the android ids let ProgressBar find the
        // layer whose ClipDrawable level shows the progress.
        val layers = arrayOfNulls<Drawable>(2)
        layers[0] = backGround
        layers[1] = ClipDrawable(
            progress,
            Gravity.LEFT,
            ClipDrawable.HORIZONTAL
        )

        val layerDrawable = LayerDrawable(layers)
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.progress)

        requireBinding.loadProgress.progressDrawable = layerDrawable

        // rounded rect
        val r2 = DimensionUtils.dp(2f)
        val rounded_corners = floatArrayOf(r2, r2, r2, r2, r2, r2, r2, r2)
        val rr = RoundRectShape(rounded_corners, null, null)

        val backGround2 = ShapeDrawable(rr)
        backGround2.paint.color = TheApp.getAppContext().resources.getColor(R.color.gray_e1)

        // The same ShapeDrawable instances back all three bars below, each inside its own
        // ClipDrawable, so every bar keeps its own clip level.
        val progress2 = ShapeDrawable(rr)
        progress2.paint.color = primaryColor

        val backGroundBlack = ShapeDrawable(rr)
        backGroundBlack.paint.color = TheApp.getAppContext().resources.getColor(R.color.gray_50)

        val isCompatibleDevice = TheApp.isCompatibleDevice() && !TheApp.isSpecialDeviceType()
        val layers2 = arrayOfNulls<Drawable>(2)
        layers2[0] = if ((isCompatibleDevice
            )
        ) {
            backGroundBlack
        } else {
            backGround2
        }
        // Shares the dark or light background choice with drawChart's fill condition.
        layers2[1] = ClipDrawable(
            progress2,
            Gravity.LEFT,
            ClipDrawable.HORIZONTAL
        )
        val layerDrawable2 = LayerDrawable(layers2)
        layerDrawable2.setId(0, android.R.id.background)
        layerDrawable2.setId(1, android.R.id.progress)

        val layers4 = arrayOfNulls<Drawable>(2)
        layers4[0] = if (isCompatibleDevice
        ) backGroundBlack
        else backGround2
        layers4[1] = ClipDrawable(
            progress2,
            Gravity.LEFT,
            ClipDrawable.HORIZONTAL
        )
        val layerDrawable4 = LayerDrawable(layers4)
        layerDrawable4.setId(0, android.R.id.background)
        layerDrawable4.setId(1, android.R.id.progress)

        val layers5 = arrayOfNulls<Drawable>(2)
        layers5[0] = if (isCompatibleDevice
        ) backGroundBlack
        else backGround2
        layers5[1] = ClipDrawable(
            progress2,
            Gravity.LEFT,
            ClipDrawable.HORIZONTAL
        )
        val layerDrawable5 = LayerDrawable(layers5)
        layerDrawable5.setId(0, android.R.id.background)
        layerDrawable5.setId(1, android.R.id.progress)

        requireBinding.forwardedProgress.progressDrawable = layerDrawable2
        requireBinding.plainTextProgress.progressDrawable = layerDrawable4

        requireBinding.matProgress.progressDrawable = layerDrawable5
    }

    /**
     * Reports whether the scroll view can still move up, i.e. the user is not at the top.
     */
    override fun canScrollUp(): Boolean {
        return requireBinding.scrollView.canScrollVertically(-1)
    }

    /**
     * Changes the existing margin params on the root view and sets them back so the layout is
     * requested again.
     */
    override fun setTopMargin(topMargin: Int) {
        val params =
            rootView.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = topMargin
        rootView.layoutParams = params
    }

    /**
     * Hides the share button while loading, so a capture is not taken of a half-filled screen.
     */
    override fun setLoadingVisible(visible: Boolean) {
        requireBinding.loadingView.visibility = if (visible) View.VISIBLE else View.GONE
        requireBinding.shareButton.visibility = if (visible) View.GONE else View.VISIBLE

        // Stops the activity's refresh indicator on every call, whether loading is being shown or
        // hidden.
        val activity = activity
        if (activity != null && activity is RefreshFabActivity) {
            activity.stopRefreshing()
        }
    }

    /**
     * Id 0 returns the dialog count query right away; id 2 builds the activity query and any other
     * id, in practice 1, builds the message query, both from the start_ts and end_ts that
     * updatePeriod put in args.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        var query: QueryArgs? = null
        when (id) {
            0 -> {
                val dialogQuery = DialogStatCache.buildDialogQuery(dialogId)
                return CursorUtils.createLoader(TheApp.getAppContext(), dialogQuery)
            }
            2 -> {
                val startDate = args?.getString("start_ts")
                val endDate = args?.getString("end_ts")
                query = DialogStatCache.buildActivityStatQuery(dialogId, startDate, endDate)
            }
            else -> {
                val startDate = args?.getString("start_ts")
                val endDate = args?.getString("end_ts")
                query = DialogStatCache.buildMessageStatQuery(dialogId, startDate, endDate)
            }
        }
        return CursorUtils.createLoader(TheApp.getAppContext(), query)
    }

    /**
     * Loader 0 updates counters and percentages; loaders 1 and 2 turn the rows into StatPoints and
     * redraw the chart for the current calendar.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        when (loader.id) {
            0 -> if (data == null || !data.moveToFirst()) {
                // ignore
            } else {
                // Columns: 0 is the local total, 1 forwarded, 2 forwarded-from, 3 plain text.
                val localCount = data.getInt(0)
                if (firstLoad) {
                    startCount = localCount
                    firstLoad = false
                }
                // Progress counts only messages loaded since the first result: start 200, server
                // total 1200, local 700 gives 500 / 1000, so 50 percent.
                val fullDiff = (localCount - startCount).toFloat()
                val totalDiff = (messageCount - startCount).toFloat()
                val pecrentLoaded = (fullDiff / totalDiff) * 100
                requireBinding.loadProgress.progress = pecrentLoaded.toInt()

                // The bar is also hidden when the local count has reached a known server total,
                // even if the percentage says otherwise.
                if (pecrentLoaded >= 100f || (1 <= messageCount && messageCount <= localCount)) {
                    // hide if loaded or the local count reached the server's messages counter
                    requireBinding.loadProgress.visibility = View.GONE
                }


                val loadedFwd = data.getInt(1)
                val loadedFwdFrom = data.getInt(2)
                val loadedText = data.getInt(3)
                // Text count is plain text plus forwarded-from; own messages are the local total
                // minus forwarded ones.
                requireBinding.textCount.text = (loadedFwdFrom + loadedText).toString()
                requireBinding.forwardedCount.text = loadedFwd.toString()
                requireBinding.ownCount.text = (localCount - loadedFwd).toString()

                requireBinding.plainTextCount.text = loadedText.toString()
                requireBinding.fwdFromCount.text = loadedFwdFrom.toString()
                requireBinding.forwardedPercent.text = TheApp.getAppContext().getString(
                    R.string.label_analyzer_percentage,

                    ((loadedFwd.toFloat() / localCount.toFloat()) * 100).toInt()
                )
                requireBinding.plainTextPercent.text = TheApp.getAppContext().getString(
                    R.string.label_analyzer_percentage,
                    ((loadedText.toFloat() / (loadedFwdFrom + loadedText)) * 100).toInt()
                )
                // Both bars use the same ratios as the percent labels, on the 0 to 100 scale set
                // in onActivityCreated.
                requireBinding.forwardedProgress.progress = (((loadedFwd.toFloat() / localCount.toFloat()) * 100).toInt())
                requireBinding.plainTextProgress.progress = (((loadedText.toFloat() / (loadedFwdFrom + loadedText)) * 100).toInt())
            }
            // An empty result clears the chart, which then shows the no-data text.
            1, 2 -> if (data == null || !data.moveToFirst()) {
                requireBinding.chart.clear()
            } else {
                // Column 0 is a timestamp in apiDateFormat and column 1 is the value drawChart
                // sums; columns 2 to 4 are stored on the point but not read by drawChart.
                val list = ArrayList<StatPoint>(data.count)
                do {
                    val dateStr = data.getString(0)
                    val date = apiDateFormat.parse(dateStr)

                    val msg = data.getInt(1)
                    val msgIn = data.getInt(2)
                    val msgOut = data.getInt(3)
                    val count = data.getInt(4)
                    list.add(StatPoint(date.time, msg, msgIn, msgOut, count))
                } while (data.moveToNext())

                val chart = requireBinding.chart

                drawChart(chart, list, calendar.time)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // do nothing
    }

    /**
     * Reads period when each label is drawn, so it follows switches between month and year without
     * being replaced.
     */
    inner class MonthAxisFormatter : ValueFormatter() {

        private val MONTHS = TheApp.getAppContext().resources.getStringArray(R.array.months)

        /**
         * Year mode maps x 0 to 11 onto month names and gives an empty string for indexes past the
         * array; month mode prints the x index as an integer.
         */
        override fun getFormattedValue(value: Float): String {
            if (period != 0) {
                val index = value.toInt()
                if (index < MONTHS.size) {
                    return MONTHS[index]
                }
            } else {
                return value.toInt().toString()
            }

            return ""
        }
    }

    /**
     * Captures the fragment as a JPEG in the app's external files dir and opens message selection
     * with it attached.
     */
    inner class ShareTask : AsyncTask<Void, Void, Uri>() {

        override fun onPreExecute() {
            showLoading()
        }

        /**
         * Logs the share event, draws the root view into a bitmap and returns a content Uri for
         * it, or null when saving fails.
         */
        override fun doInBackground(vararg voids: Void): Uri? {
            Analytics.logEvent("share_analytics")

            val root = requireBinding.root
            val mBitmap = captureView(root)
            // The fixed file name means every share overwrites the previous image.
            val bitmapFile =
                File(TheApp.getAppContext().getExternalFilesDir(null), "share.jpg")

            val path = MediaUtils.saveBitmap(
                mBitmap,
                bitmapFile,
                Bitmap.CompressFormat.JPEG,
                90
            )
            // When saveBitmap returns null, onPostExecute gets null and does nothing.
            if (path == null) {
                return null
            }
            return FileProvider.getUriForFile(
                TheApp.getAppContext(),
                TheApp.getAppContext().packageName + ".provider",
                bitmapFile
            )
        }

        /**
         * Any throwable from dismissing the dialog or starting the activity is logged instead of
         * being raised.
         */
        override fun onPostExecute(result: Uri?) {
            if (result != null) {
                try {
                    dismissProgressDialog()

                    val list = ArrayList<Uri>()
                    list.add(result)

                    startActivity(IntentFactory.openMessagesSelectionWithPhotos(list))
                } catch (th: Throwable) {
                    AppLog.errorWithThrowable(32, th)
                }

            }
        }

        /**
         * Fills the bitmap with black or white first, matching the dark or light theme condition,
         * so parts the view leaves undrawn get a solid color in the JPEG.
         */
        private fun captureView(view: View): Bitmap {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val bgDrawable = Canvas(bitmap)
            if (TheApp.isCompatibleDevice() && !TheApp.isSpecialDeviceType()) {
                bgDrawable.drawColor(Color.BLACK)
            } else {
                bgDrawable.drawColor(Color.WHITE)
            }
            view.draw(bgDrawable)
            return bitmap
        }
    }

    /**
     * Holds one row from loader 1 or 2; only timestamp and value can be read from outside.
     */
    class StatPoint(
        timestamp: Long,
        value: Int,
        secondCount: Int,
        thirdCount: Int,
        fourthCount: Int
    ) {

        /**
         * For month and year rows this is column 1 of the cursor; drawChart adds it into the
         * bucket that holds timestamp.
         */
        val value: Int = value

        val timestamp: Long = timestamp

        private val secondCount: Int = secondCount

        private val thirdCount: Int = thirdCount

        private val fourthCount: Int = fourthCount

    }

}
