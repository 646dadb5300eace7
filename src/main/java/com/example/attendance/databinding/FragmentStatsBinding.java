/*
 * Collects typed references to every view in the fragment_stats layout, so callers can reach them
 * without repeated lookups. Either inflate overload inflates the layout and hands its root to
 * bind, or a caller can pass an already inflated root to bind directly. bind looks up all twenty
 * required child views by id and throws as soon as one is absent. Any instance that is returned
 * therefore has every field filled. The ScrollView root stays private and is reachable only
 * through getRoot.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;
import com.example.attendance.ui.ShiftPieView;

public final class FragmentStatsBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot, which returns it already typed as
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView baseSalary;

  @NonNull
  public final TextView bonus;

  @NonNull
  public final Button btnNextMonth;

  @NonNull
  public final Button btnPrevMonth;

  @NonNull
  public final TextView customReward;

  @NonNull
  public final TextView holidayReward;

  @NonNull
  public final TextView monthSummary;

  @NonNull
  public final TextView overtimeSummary;

  /**
   * Typed as LinearLayout, so the layout element with this id must be a LinearLayout or a
   * subclass; the same holds for salaryDetail.
   */
  @NonNull
  public final LinearLayout pieLegend;

  @NonNull
  public final TextView replaceAmount;

  @NonNull
  public final LinearLayout salaryDetail;

  /**
   * The lookup in bind is assigned to a ShiftPieView, so the layout must declare that class (or a
   * subclass) at this id or bind throws ClassCastException.
   */
  @NonNull
  public final ShiftPieView shiftPie;

  @NonNull
  public final TextView shiftSummary;

  @NonNull
  public final TextView socialDeduction;

  @NonNull
  public final TextView statDutyCount;

  @NonNull
  public final TextView statEmpty;

  @NonNull
  public final TextView statMonthTitle;

  @NonNull
  public final TextView statOvertimeCount;

  @NonNull
  public final TextView statReplaceCount;

  @NonNull
  public final TextView statSalaryTotal;

  @NonNull
  public final TextView totalSalary;

  /**
   * Private and called only from bind after every lookup has succeeded, so no instance exists with
   * a missing view. Adding a view means changing four places that must stay in step: the field,
   * this parameter list, the assignment below and both the lookup and the argument order in bind.
   */
  private FragmentStatsBinding(@NonNull ScrollView rootView, @NonNull TextView baseSalary,
      @NonNull TextView bonus, @NonNull Button btnNextMonth, @NonNull Button btnPrevMonth,
      @NonNull TextView customReward, @NonNull TextView holidayReward,
      @NonNull TextView monthSummary, @NonNull TextView overtimeSummary,
      @NonNull LinearLayout pieLegend, @NonNull TextView replaceAmount,
      @NonNull LinearLayout salaryDetail, @NonNull ShiftPieView shiftPie,
      @NonNull TextView shiftSummary, @NonNull TextView socialDeduction,
      @NonNull TextView statDutyCount, @NonNull TextView statEmpty,
      @NonNull TextView statMonthTitle, @NonNull TextView statOvertimeCount,
      @NonNull TextView statReplaceCount, @NonNull TextView statSalaryTotal,
      @NonNull TextView totalSalary) {
    this.rootView = rootView;
    this.baseSalary = baseSalary;
    this.bonus = bonus;
    this.btnNextMonth = btnNextMonth;
    this.btnPrevMonth = btnPrevMonth;
    this.customReward = customReward;
    this.holidayReward = holidayReward;
    this.monthSummary = monthSummary;
    this.overtimeSummary = overtimeSummary;
    this.pieLegend = pieLegend;
    this.replaceAmount = replaceAmount;
    this.salaryDetail = salaryDetail;
    this.shiftPie = shiftPie;
    this.shiftSummary = shiftSummary;
    this.socialDeduction = socialDeduction;
    this.statDutyCount = statDutyCount;
    this.statEmpty = statEmpty;
    this.statMonthTitle = statMonthTitle;
    this.statOvertimeCount = statOvertimeCount;
    this.statReplaceCount = statReplaceCount;
    this.statSalaryTotal = statSalaryTotal;
    this.totalSalary = totalSalary;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ScrollView return type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the inflated root gets no layout params from a container
   * and the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call below throws NullPointerException.
   */
  @NonNull
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand below. When LayoutInflater
    // attaches, it returns the parent rather than the layout root, and bind needs the layout root.
    // A non-null parent is still used here to build the root's layout params.
    View root = inflater.inflate(R.layout.fragment_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so if a required view is missing, the exception is thrown
    // after root is already a child of parent.
    return bind(root);
  }

  /**
   * rootView must be the ScrollView root of fragment_stats; a different root type throws
   * ClassCastException at the constructor call, after every lookup has passed.
   */
  @NonNull
  public static FragmentStatsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Any break jumps past the return to the error path with id still holding the id that failed.
    // For example, if baseSalary and bonus are found but btnNextMonth is not, id equals
    // R.id.btnNextMonth and the message names that resource.
    missingId: {
      id = R.id.baseSalary;
      // findChildViewById searches the views under rootView, not rootView itself, so only the
      // layout's descendants can satisfy these ids.
      TextView baseSalary = ViewBindings.findChildViewById(rootView, id);
      if (baseSalary == null) {
        break missingId;
      }

      id = R.id.bonus;
      TextView bonus = ViewBindings.findChildViewById(rootView, id);
      if (bonus == null) {
        break missingId;
      }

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

      id = R.id.customReward;
      TextView customReward = ViewBindings.findChildViewById(rootView, id);
      if (customReward == null) {
        break missingId;
      }

      id = R.id.holidayReward;
      TextView holidayReward = ViewBindings.findChildViewById(rootView, id);
      if (holidayReward == null) {
        break missingId;
      }

      id = R.id.monthSummary;
      TextView monthSummary = ViewBindings.findChildViewById(rootView, id);
      if (monthSummary == null) {
        break missingId;
      }

      id = R.id.overtimeSummary;
      TextView overtimeSummary = ViewBindings.findChildViewById(rootView, id);
      if (overtimeSummary == null) {
        break missingId;
      }

      id = R.id.pieLegend;
      LinearLayout pieLegend = ViewBindings.findChildViewById(rootView, id);
      if (pieLegend == null) {
        break missingId;
      }

      id = R.id.replaceAmount;
      TextView replaceAmount = ViewBindings.findChildViewById(rootView, id);
      if (replaceAmount == null) {
        break missingId;
      }

      id = R.id.salaryDetail;
      LinearLayout salaryDetail = ViewBindings.findChildViewById(rootView, id);
      if (salaryDetail == null) {
        break missingId;
      }

      id = R.id.shiftPie;
      ShiftPieView shiftPie = ViewBindings.findChildViewById(rootView, id);
      if (shiftPie == null) {
        break missingId;
      }

      id = R.id.shiftSummary;
      TextView shiftSummary = ViewBindings.findChildViewById(rootView, id);
      if (shiftSummary == null) {
        break missingId;
      }

      id = R.id.socialDeduction;
      TextView socialDeduction = ViewBindings.findChildViewById(rootView, id);
      if (socialDeduction == null) {
        break missingId;
      }

      id = R.id.statDutyCount;
      TextView statDutyCount = ViewBindings.findChildViewById(rootView, id);
      if (statDutyCount == null) {
        break missingId;
      }

      id = R.id.statEmpty;
      TextView statEmpty = ViewBindings.findChildViewById(rootView, id);
      if (statEmpty == null) {
        break missingId;
      }

      id = R.id.statMonthTitle;
      TextView statMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (statMonthTitle == null) {
        break missingId;
      }

      id = R.id.statOvertimeCount;
      TextView statOvertimeCount = ViewBindings.findChildViewById(rootView, id);
      if (statOvertimeCount == null) {
        break missingId;
      }

      id = R.id.statReplaceCount;
      TextView statReplaceCount = ViewBindings.findChildViewById(rootView, id);
      if (statReplaceCount == null) {
        break missingId;
      }

      id = R.id.statSalaryTotal;
      TextView statSalaryTotal = ViewBindings.findChildViewById(rootView, id);
      if (statSalaryTotal == null) {
        break missingId;
      }

      id = R.id.totalSalary;
      TextView totalSalary = ViewBindings.findChildViewById(rootView, id);
      if (totalSalary == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null views; the order of the arguments
      // must match the constructor's parameter order.
      return new FragmentStatsBinding((ScrollView) rootView, baseSalary, bonus, btnNextMonth,
          btnPrevMonth, customReward, holidayReward, monthSummary, overtimeSummary, pieLegend,
          replaceAmount, salaryDetail, shiftPie, shiftSummary, socialDeduction, statDutyCount,
          statEmpty, statMonthTitle, statOvertimeCount, statReplaceCount, statSalaryTotal,
          totalSalary);
    }
    // getResourceName turns the numeric id into its "package:type/entry" form, e.g. an id named
    // bonus becomes something like com.example.attendance:id/bonus, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, which keeps the @NonNull promise on bind and on both
    // inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
