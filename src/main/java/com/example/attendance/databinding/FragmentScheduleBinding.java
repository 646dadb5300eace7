/*
 * Gives typed access to the views of the fragment_schedule layout, whose root is a FrameLayout.
 * inflate creates the view tree and passes its root to bind. bind resolves nine child ids in a
 * fixed order, then builds the binding, and it throws if any one is missing. One of the fields is
 * typed as the app's own WrapContentGridView, so the layout must declare that exact class for that
 * id.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;
import com.example.attendance.ui.WrapContentGridView;

public final class FragmentScheduleBinding implements ViewBinding {
  /**
   * bind casts the layout root to FrameLayout, so a layout with a different root type fails with a
   * ClassCastException instead of producing a binding.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnNextMonth;

  @NonNull
  public final Button btnPrevMonth;

  @NonNull
  public final TextView scheduleEmpty;

  @NonNull
  public final TextView scheduleEmptyArt;

  /**
   * The lookup is generic and takes its type from the variable it is assigned to, so a view with
   * this id that is not a WrapContentGridView fails with a ClassCastException at assignment, not
   * as a null result.
   */
  @NonNull
  public final WrapContentGridView scheduleGrid;

  @NonNull
  public final TextView scheduleMonthTitle;

  @NonNull
  public final LinearLayout schedulePanel;

  @NonNull
  public final TextView scheduleShiftType;

  @NonNull
  public final TextView scheduleStartDate;

  /**
   * Private; bind calls it only after every lookup has returned a non-null view.
   */
  private FragmentScheduleBinding(@NonNull FrameLayout rootView, @NonNull Button btnNextMonth,
      @NonNull Button btnPrevMonth, @NonNull TextView scheduleEmpty,
      @NonNull TextView scheduleEmptyArt, @NonNull WrapContentGridView scheduleGrid,
      @NonNull TextView scheduleMonthTitle, @NonNull LinearLayout schedulePanel,
      @NonNull TextView scheduleShiftType, @NonNull TextView scheduleStartDate) {
    this.rootView = rootView;
    this.btnNextMonth = btnNextMonth;
    this.btnPrevMonth = btnPrevMonth;
    this.scheduleEmpty = scheduleEmpty;
    this.scheduleEmptyArt = scheduleEmptyArt;
    this.scheduleGrid = scheduleGrid;
    this.scheduleMonthTitle = scheduleMonthTitle;
    this.schedulePanel = schedulePanel;
    this.scheduleShiftType = scheduleShiftType;
    this.scheduleStartDate = scheduleStartDate;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached, and layout params that depend on a parent are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params built from parent, and
    // the flag below decides whether to attach.
    View root = inflater.inflate(R.layout.fragment_schedule, parent, false);
    // parent must not be null when this is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Because the root is attached first, a missing id throws only after root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the most recent id looked up, so breaking out on a null result reports that
    // id. Example: if scheduleGrid and scheduleStartDate are both missing, scheduleGrid is
    // reported, because it is looked up first.
    missingId: {
      id = R.id.btnNextMonth;
      Button btnNextMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnNextMonth == null) {
        break missingId;
      }

      id = R.id.btnPrevMonth;
      Button btnPrevMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevMonth == null) {
        break missingId;
      }

      id = R.id.scheduleEmpty;
      TextView scheduleEmpty = ViewBindings.findChildViewById(rootView, id);
      if (scheduleEmpty == null) {
        break missingId;
      }

      id = R.id.scheduleEmptyArt;
      TextView scheduleEmptyArt = ViewBindings.findChildViewById(rootView, id);
      if (scheduleEmptyArt == null) {
        break missingId;
      }

      id = R.id.scheduleGrid;
      WrapContentGridView scheduleGrid = ViewBindings.findChildViewById(rootView, id);
      if (scheduleGrid == null) {
        break missingId;
      }

      id = R.id.scheduleMonthTitle;
      TextView scheduleMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (scheduleMonthTitle == null) {
        break missingId;
      }

      id = R.id.schedulePanel;
      LinearLayout schedulePanel = ViewBindings.findChildViewById(rootView, id);
      if (schedulePanel == null) {
        break missingId;
      }

      id = R.id.scheduleShiftType;
      TextView scheduleShiftType = ViewBindings.findChildViewById(rootView, id);
      if (scheduleShiftType == null) {
        break missingId;
      }

      id = R.id.scheduleStartDate;
      TextView scheduleStartDate = ViewBindings.findChildViewById(rootView, id);
      if (scheduleStartDate == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the FrameLayout cast is the last check on the
      // tree's shape.
      return new FragmentScheduleBinding((FrameLayout) rootView, btnNextMonth, btnPrevMonth,
          scheduleEmpty, scheduleEmptyArt, scheduleGrid, scheduleMonthTitle, schedulePanel,
          scheduleShiftType, scheduleStartDate);
    }
    // Converts the failing numeric id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
