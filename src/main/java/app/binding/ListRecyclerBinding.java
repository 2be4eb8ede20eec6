/*
 * Gives typed references to the views of the fragment_list_recycler layout, so callers use fields
 * instead of searching by id. inflate builds the layout, attaches it if asked, and passes the root
 * to bind. bind looks up every child in a fixed order and hands them all to the private
 * constructor, which only stores them. Either every field is filled or bind throws, so callers
 * never see a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.views.ViewFinder;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.view.EmojiconEditTextView;
import com.welvevik.vkfree.ui.view.FontTextView;
import com.welvevik.vkfree.ui.view.MultiSwipeRefreshLayout;
import com.welvevik.vkfree.ui.view.TintImageView;
import com.devlomi.record_view.RecordView;

/**
 * Instances come only from inflate or bind, because the constructor is private. After
 * construction, every public field is final and non-null.
 */
public final class ListRecyclerBinding {
  /**
   * This is the view passed to bind, cast to RelativeLayout; it is exposed only through getRoot.
   */
  private final RelativeLayout rootView;

  public final HorizontalScrollView attachments;

  public final LinearLayout attachmentsLayout;

  public final LinearLayout botChatHideView;

  public final FontTextView botText;

  public final AppCompatImageView btnBotChatHide;

  public final RelativeLayout btnMsgScroll;

  public final TintImageView btnPost;

  public final TintImageView btnSmiles;

  public final LinearLayout buttons;

  public final LinearLayout emptyBot;

  public final FontTextView emptyText;

  public final HorizontalScrollView hsv;

  public final FrameLayout keyboardContainer;

  /**
   * This is resolved through the platform id android.R.id.list rather than an id from the app's
   * own R class.
   */
  public final RecyclerView list;

  public final RelativeLayout loading;

  public final FontTextView msgCounter;

  public final AppCompatImageView msgImage;

  public final AppCompatImageView pinImage;

  public final FontTextView pinnedAuthorName;

  public final AppCompatImageView pinnedClose;

  public final FontTextView pinnedDate;

  public final ConstraintLayout pinnedPanel;

  public final FontTextView pinnedText;

  public final LinearLayout radioGroup;

  public final RecordView recordView;

  /**
   * This is typed as plain View, so any view class with the separator id is accepted.
   */
  public final View separator;

  public final MultiSwipeRefreshLayout swipeRefreshLayout;

  public final EmojiconEditTextView text;

  /**
   * The constructor performs no checks; bind only calls it once every argument has been found
   * non-null.
   */
  private ListRecyclerBinding(RelativeLayout rootView,
      HorizontalScrollView attachments, LinearLayout attachmentsLayout,
      LinearLayout botChatHideView, FontTextView botText,
      AppCompatImageView btnBotChatHide, RelativeLayout btnMsgScroll,
      TintImageView btnPost, TintImageView btnSmiles,
      LinearLayout buttons, LinearLayout emptyBot, FontTextView emptyText,
      HorizontalScrollView hsv, FrameLayout keyboardContainer,
      RecyclerView list, RelativeLayout loading, FontTextView msgCounter,
      AppCompatImageView msgImage, AppCompatImageView pinImage,
      FontTextView pinnedAuthorName, AppCompatImageView pinnedClose,
      FontTextView pinnedDate, ConstraintLayout pinnedPanel,
      FontTextView pinnedText, LinearLayout radioGroup,
      RecordView recordView, View separator,
      MultiSwipeRefreshLayout swipeRefreshLayout, EmojiconEditTextView text) {
    this.rootView = rootView;
    this.attachments = attachments;
    this.attachmentsLayout = attachmentsLayout;
    this.botChatHideView = botChatHideView;
    this.botText = botText;
    this.btnBotChatHide = btnBotChatHide;
    this.btnMsgScroll = btnMsgScroll;
    this.btnPost = btnPost;
    this.btnSmiles = btnSmiles;
    this.buttons = buttons;
    this.emptyBot = emptyBot;
    this.emptyText = emptyText;
    this.hsv = hsv;
    this.keyboardContainer = keyboardContainer;
    this.list = list;
    this.loading = loading;
    this.msgCounter = msgCounter;
    this.msgImage = msgImage;
    this.pinImage = pinImage;
    this.pinnedAuthorName = pinnedAuthorName;
    this.pinnedClose = pinnedClose;
    this.pinnedDate = pinnedDate;
    this.pinnedPanel = pinnedPanel;
    this.pinnedText = pinnedText;
    this.radioGroup = radioGroup;
    this.recordView = recordView;
    this.separator = separator;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.text = text;
  }

  /**
   * This returns the same object that was passed to bind, so it is the inflated layout root when
   * the binding came from inflate.
   */
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with attachToParent false, so parent only supplies layout params and
   * the call returns the layout root itself. Attaching afterwards with addView means bind receives
   * that root either way. When attachToParent is true, parent must be non-null, or addView throws
   * NullPointerException.
   */
  public static ListRecyclerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_list_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Preconditions: rootView must be a RelativeLayout holding each listed id with a matching view
   * class. A child of the wrong class fails with ClassCastException at its cast; a missing child
   * fails with the NullPointerException at the end.
   */
  public static ListRecyclerBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // A break skips the return and falls through to the error lines. id is assigned before each
    // lookup, so at the break it holds the id that failed. Example: if attachments through
    // emptyText are found but hsv is not, id is R.id.hsv, the message names hsv, and no later id
    // is tried.
    missingId: {
      id = R.id.attachments;
      HorizontalScrollView attachments = (HorizontalScrollView) ViewFinder.findChildViewById(rootView, id);
      if (attachments == null) {
        break missingId;
      }

      id = R.id.attachments_layout;
      LinearLayout attachmentsLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (attachmentsLayout == null) {
        break missingId;
      }

      id = R.id.bot_chat_hide_view;
      LinearLayout botChatHideView = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (botChatHideView == null) {
        break missingId;
      }

      id = R.id.bot_text;
      FontTextView botText = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (botText == null) {
        break missingId;
      }

      id = R.id.btn_bot_chat_hide;
      AppCompatImageView btnBotChatHide = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
      if (btnBotChatHide == null) {
        break missingId;
      }

      id = R.id.btn_msg_scroll;
      RelativeLayout btnMsgScroll = (RelativeLayout) ViewFinder.findChildViewById(rootView, id);
      if (btnMsgScroll == null) {
        break missingId;
      }

      id = R.id.btn_post;
      TintImageView btnPost = (TintImageView) ViewFinder.findChildViewById(rootView, id);
      if (btnPost == null) {
        break missingId;
      }

      id = R.id.btn_smiles;
      TintImageView btnSmiles = (TintImageView) ViewFinder.findChildViewById(rootView, id);
      if (btnSmiles == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.empty_bot;
      LinearLayout emptyBot = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (emptyBot == null) {
        break missingId;
      }

      id = R.id.empty_text;
      FontTextView emptyText = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.hsv;
      HorizontalScrollView hsv = (HorizontalScrollView) ViewFinder.findChildViewById(rootView, id);
      if (hsv == null) {
        break missingId;
      }

      id = R.id.keyboard_container;
      FrameLayout keyboardContainer = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
      if (keyboardContainer == null) {
        break missingId;
      }

      // The list is looked up under the platform's list id, so the layout must declare it with
      // that id and not an app id.
      id = android.R.id.list;
      RecyclerView list = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading;
      RelativeLayout loading = (RelativeLayout) ViewFinder.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.msg_counter;
      FontTextView msgCounter = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (msgCounter == null) {
        break missingId;
      }

      id = R.id.msg_image;
      AppCompatImageView msgImage = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
      if (msgImage == null) {
        break missingId;
      }

      id = R.id.pin_image;
      AppCompatImageView pinImage = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
      if (pinImage == null) {
        break missingId;
      }

      id = R.id.pinned_author_name;
      FontTextView pinnedAuthorName = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (pinnedAuthorName == null) {
        break missingId;
      }

      id = R.id.pinned_close;
      AppCompatImageView pinnedClose = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
      if (pinnedClose == null) {
        break missingId;
      }

      id = R.id.pinned_date;
      FontTextView pinnedDate = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (pinnedDate == null) {
        break missingId;
      }

      id = R.id.pinned_panel;
      ConstraintLayout pinnedPanel = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (pinnedPanel == null) {
        break missingId;
      }

      id = R.id.pinned_text;
      FontTextView pinnedText = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (pinnedText == null) {
        break missingId;
      }

      id = R.id.radio_group;
      LinearLayout radioGroup = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.record_view;
      RecordView recordView = (RecordView) ViewFinder.findChildViewById(rootView, id);
      if (recordView == null) {
        break missingId;
      }

      id = R.id.separator;
      // No cast is applied here, matching the View field type.
      View separator = ViewFinder.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      MultiSwipeRefreshLayout swipeRefreshLayout = (MultiSwipeRefreshLayout) ViewFinder.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.text;
      EmojiconEditTextView text = (EmojiconEditTextView) ViewFinder.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A root that is not a RelativeLayout
      // therefore shows up as ClassCastException only when every child lookup succeeds.
      return new ListRecyclerBinding((RelativeLayout) rootView, attachments, attachmentsLayout,
          botChatHideView, botText, btnBotChatHide, btnMsgScroll, btnPost, btnSmiles, buttons,
          emptyBot, emptyText, hsv, keyboardContainer, list, loading, msgCounter, msgImage,
          pinImage, pinnedAuthorName, pinnedClose, pinnedDate, pinnedPanel, pinnedText, radioGroup,
          recordView, separator, swipeRefreshLayout, text);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:type/entry, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException even though the cause is a layout that lacks a view;
    // only the first missing id is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
