/*
 * Binds the fragment_record_story layout: two image buttons, a camera view, an error text view and
 * a gallery image. bind looks them up in a fixed order and fails on the first missing id. The root
 * itself is stored twice, as the private rootView and as the public container field. There is no
 * getRoot method, so callers reach the root through container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.views.ViewFinder;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.view.BaseImageView;
import com.welvevik.vkfree.ui.view.FontTextView;
import com.wonderkiln.camerakit.CameraView;

/**
 * The constructor is private; instances come only from inflate or bind.
 */
public final class RecordStoryBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView cameraRecordButton;

  public final AppCompatImageView cameraSwitchButton;

  public final CameraView cameraView;

  public final FontTextView cameraViewErrorMessage;

  public final BaseImageView galleryButton;

  /**
   * This holds the same object as rootView, the view passed to bind, cast to ConstraintLayout.
   */
  public final ConstraintLayout container;

  private RecordStoryBinding(ConstraintLayout rootView,
      AppCompatImageView cameraRecordButton,
      AppCompatImageView cameraSwitchButton, CameraView cameraView,
      FontTextView cameraViewErrorMessage, BaseImageView galleryButton,
      ConstraintLayout container) {
    this.rootView = rootView;
    this.cameraRecordButton = cameraRecordButton;
    this.cameraSwitchButton = cameraSwitchButton;
    this.cameraView = cameraView;
    this.cameraViewErrorMessage = cameraViewErrorMessage;
    this.galleryButton = galleryButton;
    this.container = container;
  }

  public static RecordStoryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it after
    // inflating unattached.
    View root = inflater.inflate(R.layout.fragment_record_story, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, and each child must match the class it is cast to, or a
   * ClassCastException is thrown.
   */
  public static RecordStoryBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.camera_record_button;
      AppCompatImageView cameraRecordButton = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
      if (cameraRecordButton == null) {
        break missingId;
      }

      id = R.id.camera_switch_button;
      AppCompatImageView cameraSwitchButton = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
      if (cameraSwitchButton == null) {
        break missingId;
      }

      id = R.id.camera_view;
      CameraView cameraView = (CameraView) ViewFinder.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.camera_view_error_message;
      FontTextView cameraViewErrorMessage = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (cameraViewErrorMessage == null) {
        break missingId;
      }

      id = R.id.gallery_button;
      BaseImageView galleryButton = (BaseImageView) ViewFinder.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      // No lookup is done here, so container cannot be missing; the cast throws ClassCastException
      // if the root is some other layout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // rootView and container receive the same reference here.
      return new RecordStoryBinding((ConstraintLayout) rootView, cameraRecordButton,
          cameraSwitchButton, cameraView, cameraViewErrorMessage, galleryButton, container);
    }
    // id still holds the id of the lookup that returned null, because it is assigned before each
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
