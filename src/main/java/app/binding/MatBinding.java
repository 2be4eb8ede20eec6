/*
 * Binds the fragment_mat layout: inflate creates the root and bind resolves each child into a
 * final field. The lookups run in a fixed order, and the first one that returns null ends binding
 * with an exception naming that id. getRoot returns the root cast to ConstraintLayout.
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

/**
 * The constructor is private, so a MatBinding exists only after bind has found all nine children.
 */
public final class MatBinding {
  private final ConstraintLayout rootView;

  public final BaseImageView bgImage;

  public final AppCompatImageView btnClose;

  /**
   * This is a separate lookup by the root_mat id; it is a different field from rootView, which is
   * the object passed to bind.
   */
  public final ConstraintLayout rootMat;

  public final FontTextView text2Mat;

  public final FontTextView text2MatP;

  public final FontTextView textLevel;

  public final FontTextView textMat;

  public final FontTextView textMatP;

  public final FontTextView textName;

  private MatBinding(ConstraintLayout rootView, BaseImageView bgImage,
      AppCompatImageView btnClose, ConstraintLayout rootMat,
      FontTextView text2Mat, FontTextView text2MatP,
      FontTextView textLevel, FontTextView textMat, FontTextView textMatP,
      FontTextView textName) {
    this.rootView = rootView;
    this.bgImage = bgImage;
    this.btnClose = btnClose;
    this.rootMat = rootMat;
    this.text2Mat = text2Mat;
    this.text2MatP = text2MatP;
    this.textLevel = textLevel;
    this.textMat = textMat;
    this.textMatP = textMatP;
    this.textName = textName;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it.
   * Inflating with false and adding afterwards gives bind the layout root in both cases.
   */
  public static MatBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout. A child whose id matches but whose class differs fails
   * with ClassCastException at its cast.
   */
  public static MatBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // id is set before each lookup, so after a break it names the child that was not found. For
    // example, if bg_image and btn_close are found but root_mat is not, the message names root_mat
    // and the text views are never looked up.
    missingId: {
      id = R.id.bg_image;
      BaseImageView bgImage = (BaseImageView) ViewFinder.findChildViewById(rootView, id);
      if (bgImage == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatImageView btnClose = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.root_mat;
      ConstraintLayout rootMat = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (rootMat == null) {
        break missingId;
      }

      id = R.id.text2_mat;
      FontTextView text2Mat = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (text2Mat == null) {
        break missingId;
      }

      id = R.id.text2_mat_p;
      FontTextView text2MatP = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (text2MatP == null) {
        break missingId;
      }

      id = R.id.text_level;
      FontTextView textLevel = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (textLevel == null) {
        break missingId;
      }

      id = R.id.text_mat;
      FontTextView textMat = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (textMat == null) {
        break missingId;
      }

      id = R.id.text_mat_p;
      FontTextView textMatP = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (textMatP == null) {
        break missingId;
      }

      id = R.id.text_name;
      FontTextView textName = (FontTextView) ViewFinder.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      // The root is cast only here, after every child is found.
      return new MatBinding((ConstraintLayout) rootView, bgImage, btnClose, rootMat, text2Mat,
          text2MatP, textLevel, textMat, textMatP, textName);
    }
    // getResourceName gives the full package:type/entry name for the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
