/*
 * Binds the item_calendar_day layout, whose LinearLayout root also serves as dayCell, to typed
 * fields for its dot, lunar text, day number and shift text. Both inflate overloads inflate the
 * layout and pass its root to bind. bind checks four child ids in turn and throws a
 * NullPointerException naming the first one that is missing.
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

public final class ItemCalendarDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, so changing dayCell also changes what getRoot returns.
   */
  @NonNull
  public final LinearLayout dayCell;

  /**
   * Typed as plain View, so any view class in the layout satisfies this id.
   */
  @NonNull
  public final View dayDot;

  @NonNull
  public final TextView dayLunar;

  @NonNull
  public final TextView dayNum;

  @NonNull
  public final TextView dayShift;

  private ItemCalendarDayBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dayCell,
      @NonNull View dayDot, @NonNull TextView dayLunar, @NonNull TextView dayNum,
      @NonNull TextView dayShift) {
    this.rootView = rootView;
    this.dayCell = dayCell;
    this.dayDot = dayDot;
    this.dayLunar = dayLunar;
    this.dayNum = dayNum;
    this.dayShift = dayShift;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand, so bind gets the layout root rather than the parent that
    // LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.item_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarDayBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The root is cast to LinearLayout before any id is checked, so a root of another type throws
    // ClassCastException rather than the missing-view error. The root cannot be found by id here,
    // because findChildViewById only searches below it.
    missingId: {
      // The root element itself is the day cell
    LinearLayout dayCell = (LinearLayout) rootView;

      id = R.id.dayDot;
      View dayDot = ViewBindings.findChildViewById(rootView, id);
      if (dayDot == null) {
        break missingId;
      }

      id = R.id.dayLunar;
      TextView dayLunar = ViewBindings.findChildViewById(rootView, id);
      if (dayLunar == null) {
        break missingId;
      }

      id = R.id.dayNum;
      TextView dayNum = ViewBindings.findChildViewById(rootView, id);
      if (dayNum == null) {
        break missingId;
      }

      id = R.id.dayShift;
      TextView dayShift = ViewBindings.findChildViewById(rootView, id);
      if (dayShift == null) {
        break missingId;
      }

      // rootView and dayCell are passed as the same object.
      return new ItemCalendarDayBinding((LinearLayout) rootView, dayCell, dayDot, dayLunar, dayNum,
          dayShift);
    }
    // id holds the last id tried, which is the one that failed, so the message names the missing
    // child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
