/*
 * Binds the fragment_preview_story layout into typed fields: two gradient views, two text buttons,
 * two guidelines, an image view and a video view. bind looks each one up in a fixed order and
 * stops at the first missing id with a NullPointerException that names it. inflate only creates
 * the layout, attaches it if asked, and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.views.ViewFinder;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.view.BaseImageView;
import com.welvevik.vkfree.ui.view.FontTextView;

public final class PreviewStoryBinding {
  private final ConstraintLayout rootView;

  public final View bottomGradient;

  public final FontTextView btnEdit;

  public final FontTextView btnPost;

  /**
   * The guideline fields are resolved like any other child, so the layout must give both
   * guidelines these ids.
   */
  public final Guideline guidelineLeft;

  public final Guideline guidelineRight;

  public final BaseImageView photoView;

  /**
   * The player is a platform VideoView, cast directly from the lookup result.
   */
  public final VideoView playerView;

  public final View topGradient;

  private PreviewStoryBinding(ConstraintLayout rootView, View bottomGradient,
      FontTextView btnEdit, FontTextView btnPost, Guideline guidelineLeft,
      Guideline guidelineRight, BaseImageView photoView,
      VideoView playerView, View topGradient) {
    this.rootView = rootView;
    this.bottomGradient = bottomGradient;
    this.btnEdit = btnEdit;
    this.btnPost = btnPost;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.photoView = photoView;
    this.playerView = playerView;
    this.topGradient = topGradient;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PreviewStoryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added with addView when requested, so parent must
    // be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_preview_story, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout; the cast that checks this runs only after every child
   * lookup succeeds.
   */
  public static PreviewStoryBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.bottom_gradient;
      // The gradients are typed as plain View, so no cast is applied and any view class with these
      // ids is accepted.
      View bottomGradient = ViewFinder.findChildViewById(rootView, id);
      if (bottomGradient == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      FontTextView btnEdit = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btn_post;
      FontTextView btnPost = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (btnPost == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = (Guideline) ViewFinder.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = (Guideline) ViewFinder.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.photo_view;
      BaseImageView photoView = (BaseImageView) ViewFinder.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.player_view;
      VideoView playerView = (VideoView) ViewFinder.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.top_gradient;
      View topGradient = ViewFinder.findChildViewById(rootView, id);
      if (topGradient == null) {
        break missingId;
      }

      // Reaching this line means all eight children were non-null, so every field of the binding
      // is set.
      return new PreviewStoryBinding((ConstraintLayout) rootView, bottomGradient, btnEdit, btnPost,
          guidelineLeft, guidelineRight, photoView, playerView, topGradient);
    }
    // Only the first missing id reaches this point, converted to its package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
