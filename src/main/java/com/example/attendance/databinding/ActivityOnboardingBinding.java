/*
 * Holds typed references to the activity_onboarding layout: a ViewPager2, a LinearLayout for dots
 * and three TextViews, all under a FrameLayout root. Both inflate overloads route through bind,
 * which looks up each child by id, throws on the first absent one and otherwise returns a holder
 * with every field set.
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
import androidx.viewpager2.widget.ViewPager2;

import com.example.attendance.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final TextView btnSkip;

  @NonNull
  public final TextView btnStart;

  @NonNull
  public final LinearLayout dotContainer;

  /**
   * Refers to the root itself rather than to a child; bind takes it from rootView with a cast, not
   * a lookup.
   */
  @NonNull
  public final FrameLayout onboardingRoot;

  @NonNull
  public final ViewPager2 vpOnboard;

  private ActivityOnboardingBinding(@NonNull FrameLayout rootView, @NonNull TextView btnNext,
      @NonNull TextView btnSkip, @NonNull TextView btnStart, @NonNull LinearLayout dotContainer,
      @NonNull FrameLayout onboardingRoot, @NonNull ViewPager2 vpOnboard) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnSkip = btnSkip;
    this.btnStart = btnStart;
    this.dotContainer = dotContainer;
    this.onboardingRoot = onboardingRoot;
    this.vpOnboard = vpOnboard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the return value is this layout's root; parent, if any, only
    // provides layout params until the optional addView.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // id is updated before each lookup, so if btnSkip and vpOnboard were both missing, the
      // message would name btnSkip, the earlier check.
      id = R.id.btnNext;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      TextView btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.btnStart;
      TextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.dotContainer;
      LinearLayout dotContainer = ViewBindings.findChildViewById(rootView, id);
      if (dotContainer == null) {
        break missingId;
      }

      // The cast sits between the dotContainer and vpOnboard checks: a root that is not a
      // FrameLayout throws ClassCastException here, before vpOnboard is ever looked up.
      FrameLayout onboardingRoot = (FrameLayout) rootView;

      id = R.id.vpOnboard;
      // Typed as ViewPager2, so a different pager class under this id throws ClassCastException at
      // the assignment.
      ViewPager2 vpOnboard = ViewBindings.findChildViewById(rootView, id);
      if (vpOnboard == null) {
        break missingId;
      }

      return new ActivityOnboardingBinding((FrameLayout) rootView, btnNext, btnSkip, btnStart,
          dotContainer, onboardingRoot, vpOnboard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
