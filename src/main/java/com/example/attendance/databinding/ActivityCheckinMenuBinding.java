/*
 * Binds the views of the activity_checkin_menu layout, whose root is a ScrollView, to typed final
 * fields. The inflate overloads create the layout and pass its root to bind. bind finds seven
 * children in a fixed order, then either builds the instance or throws naming the first absent id.
 * No field refers to the root itself, so it is reachable only through getRoot.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

public final class ActivityCheckinMenuBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnMenuBack;

  @NonNull
  public final LinearLayout btnMenuDuty;

  @NonNull
  public final LinearLayout btnMenuLeave;

  @NonNull
  public final LinearLayout btnMenuOvertime;

  @NonNull
  public final LinearLayout btnMenuReplace;

  @NonNull
  public final LinearLayout btnMenuSwap;

  @NonNull
  public final TextView menuTitle;

  private ActivityCheckinMenuBinding(@NonNull ScrollView rootView, @NonNull TextView btnMenuBack,
      @NonNull LinearLayout btnMenuDuty, @NonNull LinearLayout btnMenuLeave,
      @NonNull LinearLayout btnMenuOvertime, @NonNull LinearLayout btnMenuReplace,
      @NonNull LinearLayout btnMenuSwap, @NonNull TextView menuTitle) {
    this.rootView = rootView;
    this.btnMenuBack = btnMenuBack;
    this.btnMenuDuty = btnMenuDuty;
    this.btnMenuLeave = btnMenuLeave;
    this.btnMenuOvertime = btnMenuOvertime;
    this.btnMenuReplace = btnMenuReplace;
    this.btnMenuSwap = btnMenuSwap;
    this.menuTitle = menuTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCheckinMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckinMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only shapes the root's LayoutParams. Attaching happens
    // before bind, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_checkin_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCheckinMenuBinding bind(@NonNull View rootView) {
    // Looks up every required child view; breaks out with the id of the first one missing.
    int id;
    // Lookups run top to bottom, and id is reassigned just before each one. For example, a missing
    // btnMenuSwap reports its own name even though the five lookups before it succeeded.
    missingId: {
      id = R.id.btnMenuBack;
      TextView btnMenuBack = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuBack == null) {
        break missingId;
      }

      id = R.id.btnMenuDuty;
      // The five menu entries are typed LinearLayout, so each id must name a LinearLayout in the
      // layout, or the assignment throws ClassCastException.
      LinearLayout btnMenuDuty = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuDuty == null) {
        break missingId;
      }

      id = R.id.btnMenuLeave;
      LinearLayout btnMenuLeave = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuLeave == null) {
        break missingId;
      }

      id = R.id.btnMenuOvertime;
      LinearLayout btnMenuOvertime = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuOvertime == null) {
        break missingId;
      }

      id = R.id.btnMenuReplace;
      LinearLayout btnMenuReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuReplace == null) {
        break missingId;
      }

      id = R.id.btnMenuSwap;
      LinearLayout btnMenuSwap = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuSwap == null) {
        break missingId;
      }

      id = R.id.menuTitle;
      TextView menuTitle = ViewBindings.findChildViewById(rootView, id);
      if (menuTitle == null) {
        break missingId;
      }

      // This cast is the only type check on the root and runs after all seven lookups. A root of
      // another class that holds every child still fails here with ClassCastException.
      return new ActivityCheckinMenuBinding((ScrollView) rootView, btnMenuBack, btnMenuDuty,
          btnMenuLeave, btnMenuOvertime, btnMenuReplace, btnMenuSwap, menuTitle);
    }
    // The message is built from the resource name of the failed id. If that id is missing from
    // rootView's resources, getResourceName throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
