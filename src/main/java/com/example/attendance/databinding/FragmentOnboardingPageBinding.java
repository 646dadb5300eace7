/*
 * Holds typed references to the views of fragment_onboarding_page: a FrameLayout top view plus six
 * required children, two FrameLayouts, one LinearLayout and three TextViews. Instances come only
 * from bind, reached directly or through inflate. bind searches the root's descendants for each id
 * in turn and calls the private constructor once all are present. Nothing changes after
 * construction. Callers must place getRoot into a hierarchy themselves unless the three-argument
 * inflate attached it.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

public final class FragmentOnboardingPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bigEmoji;

  @NonNull
  public final FrameLayout cornerLayer;

  @NonNull
  public final FrameLayout illustBox;

  @NonNull
  public final LinearLayout pageContent;

  @NonNull
  public final TextView pageSub;

  @NonNull
  public final TextView pageTitle;

  private FragmentOnboardingPageBinding(@NonNull FrameLayout rootView,
      @NonNull TextView bigEmoji, @NonNull FrameLayout cornerLayer, @NonNull FrameLayout illustBox,
      @NonNull LinearLayout pageContent, @NonNull TextView pageSub, @NonNull TextView pageTitle) {
    this.rootView = rootView;
    this.bigEmoji = bigEmoji;
    this.cornerLayer = cornerLayer;
    this.illustBox = illustBox;
    this.pageContent = pageContent;
    this.pageSub = pageSub;
    this.pageTitle = pageTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against parent with attach set to false lets the root take layout parameters suited
   * to that parent. addView afterwards attaches the very view that bind then wraps.
   */
  @NonNull
  public static FragmentOnboardingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run from bigEmoji to pageTitle. The first one that yields null exits this block with
    // id still set to that view's identifier, and the code after the block turns it into a
    // resource name for the exception message.
    missingId: {
      id = R.id.bigEmoji;
      TextView bigEmoji = ViewBindings.findChildViewById(rootView, id);
      if (bigEmoji == null) {
        break missingId;
      }

      id = R.id.cornerLayer;
      FrameLayout cornerLayer = ViewBindings.findChildViewById(rootView, id);
      if (cornerLayer == null) {
        break missingId;
      }

      id = R.id.illustBox;
      FrameLayout illustBox = ViewBindings.findChildViewById(rootView, id);
      if (illustBox == null) {
        break missingId;
      }

      id = R.id.pageContent;
      LinearLayout pageContent = ViewBindings.findChildViewById(rootView, id);
      if (pageContent == null) {
        break missingId;
      }

      id = R.id.pageSub;
      TextView pageSub = ViewBindings.findChildViewById(rootView, id);
      if (pageSub == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      // rootView is cast only here, so a top view of another class fails with ClassCastException
      // only after all six children were found.
      return new FragmentOnboardingPageBinding((FrameLayout) rootView, bigEmoji, cornerLayer,
          illustBox, pageContent, pageSub, pageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
