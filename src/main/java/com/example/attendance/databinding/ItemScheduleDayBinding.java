/*
 * Binds the item_schedule_day layout, whose LinearLayout root also serves as scheduleCell, to
 * typed fields for its mark and day-number TextViews. Both inflate overloads inflate the layout
 * and pass its root to bind. bind requires two child ids and throws a NullPointerException naming
 * the first one missing.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

public final class ItemScheduleDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, not to a separate child.
   */
  @NonNull
  public final LinearLayout scheduleCell;

  @NonNull
  public final TextView scheduleDayMark;

  @NonNull
  public final TextView scheduleDayNum;

  private ItemScheduleDayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout scheduleCell, @NonNull TextView scheduleDayMark,
      @NonNull TextView scheduleDayNum) {
    this.rootView = rootView;
    this.scheduleCell = scheduleCell;
    this.scheduleDayMark = scheduleDayMark;
    this.scheduleDayNum = scheduleDayNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScheduleDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScheduleDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches manually so that bind works on the layout root; a true
    // attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_schedule_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScheduleDayBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The root cast runs first, so a non-LinearLayout root throws ClassCastException before either
    // child is checked.
    missingId: {
      // The root element itself is the schedule cell
    LinearLayout scheduleCell = (LinearLayout) rootView;

      // scheduleDayMark is checked before scheduleDayNum, so if both are missing, the message
      // names scheduleDayMark.
      id = R.id.scheduleDayMark;
      TextView scheduleDayMark = ViewBindings.findChildViewById(rootView, id);
      if (scheduleDayMark == null) {
        break missingId;
      }

      id = R.id.scheduleDayNum;
      TextView scheduleDayNum = ViewBindings.findChildViewById(rootView, id);
      if (scheduleDayNum == null) {
        break missingId;
      }

      // rootView and scheduleCell are the same object, passed twice.
      return new ItemScheduleDayBinding((LinearLayout) rootView, scheduleCell, scheduleDayMark,
          scheduleDayNum);
    }
    // The resource name comes from rootView's Resources, so the id must exist in the resources of
    // the view's context.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
