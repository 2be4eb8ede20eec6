/*
 * Binds a statistics screen: period controls (month and year radio buttons, previous and next
 * arrows, a period label), a header with avatar, names, first date and duration, a line chart,
 * per-kind counters, and blocks of counts, percentages and progress bars for forwarded, plain-text
 * and mat messages, plus analyze, details and share buttons, a scroll view and a loading view.
 * inflate creates the layout detached, attaches it only when asked, and hands it to bind. bind
 * resolves all 42 ids in one array, throws on the first missing view, and casts the rest by index
 * into the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.views.ViewFinder;

import com.github.mikephil.charting.charts.LineChart;
import com.welvevik.vkfree.R;

public final class StatsBinding {
  private final FrameLayout rootView;

  /**
   * The group and its month and year buttons are each kept as a separate field, all found by their
   * own ids.
   */
  public final RadioGroup periodGroup;
  public final RadioButton monthButton;
  public final RadioButton yearButton;
  /**
   * prevButton and nextButton are typed as plain View with no cast, so the layout may use any view
   * class for them.
   */
  public final View prevButton;
  public final TextView periodText;
  public final View nextButton;
  public final ImageView avatarImage;
  public final TextView nameText;
  public final TextView firstNameText;
  public final TextView firstDateText;
  public final TextView durationText;
  /**
   * A MPAndroidChart LineChart: the layout must declare that class, or bind fails with a
   * ClassCastException.
   */
  public final LineChart chart;
  public final TextView messagesCount;
  public final TextView photoCount;
  public final TextView videoCount;
  public final TextView audioCount;
  public final TextView linkCount;
  public final TextView docCount;
  public final TextView giftCount;
  public final TextView wallCount;
  public final TextView marketCount;
  /**
   * analyzeButton is a plain View; loadProgress beside it is cast to ProgressBar.
   */
  public final View analyzeButton;
  public final ProgressBar loadProgress;
  public final TextView textCount;
  public final TextView forwardedCount;
  public final TextView ownCount;
  /**
   * Each ratio is shown twice, as percentage text and as a progress bar; the same pairing repeats
   * for plain text and mat below.
   */
  public final TextView forwardedPercent;
  public final ProgressBar forwardedProgress;
  public final TextView plainTextCount;
  public final TextView fwdFromCount;
  public final TextView plainTextPercent;
  public final ProgressBar plainTextProgress;
  /**
   * matLayout is kept as plain View, so only View methods such as visibility apply to it without a
   * cast.
   */
  public final View matLayout;
  public final TextView matCount;
  public final TextView matOutCount;
  public final TextView matInCount;
  public final TextView matPercent;
  public final ProgressBar matProgress;
  /**
   * The details and share buttons are plain View, as are loadingView below; scrollView is the only
   * one cast to ScrollView.
   */
  public final View detailsButton;
  public final View shareButton;
  public final ScrollView scrollView;
  public final View loadingView;

  /**
   * Private: only bind builds a binding, after every view has been found, so no field is null.
   */
  private StatsBinding(FrameLayout rootView, RadioGroup periodGroup, RadioButton monthButton, RadioButton yearButton, View prevButton, TextView periodText, View nextButton, ImageView avatarImage, TextView nameText, TextView firstNameText, TextView firstDateText, TextView durationText, LineChart chart, TextView messagesCount, TextView photoCount, TextView videoCount, TextView audioCount, TextView linkCount, TextView docCount, TextView giftCount, TextView wallCount, TextView marketCount, View analyzeButton, ProgressBar loadProgress, TextView textCount, TextView forwardedCount, TextView ownCount, TextView forwardedPercent, ProgressBar forwardedProgress, TextView plainTextCount, TextView fwdFromCount, TextView plainTextPercent, ProgressBar plainTextProgress, View matLayout, TextView matCount, TextView matOutCount, TextView matInCount, TextView matPercent, ProgressBar matProgress, View detailsButton, View shareButton, ScrollView scrollView, View loadingView) {
    this.rootView = rootView;
    this.periodGroup = periodGroup;
    this.monthButton = monthButton;
    this.yearButton = yearButton;
    this.prevButton = prevButton;
    this.periodText = periodText;
    this.nextButton = nextButton;
    this.avatarImage = avatarImage;
    this.nameText = nameText;
    this.firstNameText = firstNameText;
    this.firstDateText = firstDateText;
    this.durationText = durationText;
    this.chart = chart;
    this.messagesCount = messagesCount;
    this.photoCount = photoCount;
    this.videoCount = videoCount;
    this.audioCount = audioCount;
    this.linkCount = linkCount;
    this.docCount = docCount;
    this.giftCount = giftCount;
    this.wallCount = wallCount;
    this.marketCount = marketCount;
    this.analyzeButton = analyzeButton;
    this.loadProgress = loadProgress;
    this.textCount = textCount;
    this.forwardedCount = forwardedCount;
    this.ownCount = ownCount;
    this.forwardedPercent = forwardedPercent;
    this.forwardedProgress = forwardedProgress;
    this.plainTextCount = plainTextCount;
    this.fwdFromCount = fwdFromCount;
    this.plainTextPercent = plainTextPercent;
    this.plainTextProgress = plainTextProgress;
    this.matLayout = matLayout;
    this.matCount = matCount;
    this.matOutCount = matOutCount;
    this.matInCount = matInCount;
    this.matPercent = matPercent;
    this.matProgress = matProgress;
    this.detailsButton = detailsButton;
    this.shareButton = shareButton;
    this.scrollView = scrollView;
    this.loadingView = loadingView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static StatsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true the root is added by hand, so bind always
    // gets the layout root.
    View root = inflater.inflate(R.layout.fragment_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatsBinding bind(View rootView) {
    // The id order is the contract with the constructor call below: the id at index i is cast and
    // passed as the i-th view, so inserting an id means shifting every later index there.
    int[] ids = {R.id.period_group, R.id.btn_month, R.id.btn_year, R.id.prev_button, R.id.period_text, R.id.next_button, R.id.avatar_image, R.id.name_text, R.id.first_name_text, R.id.first_date_text, R.id.duration_text, R.id.chart, R.id.messages_count, R.id.photo_count, R.id.video_count, R.id.audio_count, R.id.link_count, R.id.doc_count, R.id.gift_count, R.id.wall_count, R.id.market_count, R.id.analyze_button, R.id.load_progress, R.id.text_count, R.id.forwarded_count, R.id.own_count, R.id.forwarded_percent, R.id.forwarded_progress, R.id.plain_text_count, R.id.fwd_from_count, R.id.plain_text_percent, R.id.plain_text_progress, R.id.mat_layout, R.id.mat_count, R.id.mat_out_count, R.id.mat_in_count, R.id.mat_percent, R.id.mat_progress, R.id.details_button, R.id.share_button, R.id.scroll_view, R.id.loading_view};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      // Each id is looked up under the root; the loop stops with an exception at the first missing
      // one.
      views[i] = ViewFinder.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // getResourceName gives the id in package:type/name form, which names the absent view in
        // the message.
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // Casts follow the layout's view classes; the plain View slots (3, 5, 21, 32, 38, 39, 41)
    // accept any class.
    return new StatsBinding((FrameLayout) rootView, (RadioGroup) views[0], (RadioButton) views[1], (RadioButton) views[2], views[3], (TextView) views[4], views[5], (ImageView) views[6], (TextView) views[7], (TextView) views[8], (TextView) views[9], (TextView) views[10], (LineChart) views[11], (TextView) views[12], (TextView) views[13], (TextView) views[14], (TextView) views[15], (TextView) views[16], (TextView) views[17], (TextView) views[18], (TextView) views[19], (TextView) views[20], views[21], (ProgressBar) views[22], (TextView) views[23], (TextView) views[24], (TextView) views[25], (TextView) views[26], (ProgressBar) views[27], (TextView) views[28], (TextView) views[29], (TextView) views[30], (ProgressBar) views[31], views[32], (TextView) views[33], (TextView) views[34], (TextView) views[35], (TextView) views[36], (ProgressBar) views[37], views[38], views[39], (ScrollView) views[40], views[41]);
  }
}
