/*
 * Keeps typed references to every view of the activity_debt layout, so screen code can reach them
 * as fields instead of doing repeated lookups. Both inflate overloads build the layout and pass
 * its root to bind, which can also be called directly on a root inflated elsewhere. bind finds
 * each required child by id, stops at the first absent one, and constructs the holder only when
 * all twelve are present. Every public field is final and non-null afterwards, and getRoot returns
 * the layout's top ScrollView.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

public final class ActivityDebtBinding implements ViewBinding {
  /**
   * Private and returned only through getRoot, the accessor the ViewBinding interface requires; it
   * is the same object that was passed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAddDebt;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnPickDate;

  @NonNull
  public final Button btnTabPending;

  @NonNull
  public final Button btnTabSettled;

  @NonNull
  public final EditText inputAmount;

  @NonNull
  public final EditText inputDebtor;

  @NonNull
  public final EditText inputExpDate;

  @NonNull
  public final EditText inputNote;

  @NonNull
  public final ListView lvPending;

  @NonNull
  public final ListView lvSettled;

  @NonNull
  public final TextView txtDebtDate;

  /**
   * Private, so the only way in is bind, which has already confirmed that each view exists; the
   * constructor stores the references as given and checks nothing itself.
   */
  private ActivityDebtBinding(@NonNull ScrollView rootView, @NonNull Button btnAddDebt,
      @NonNull TextView btnBack, @NonNull Button btnPickDate, @NonNull Button btnTabPending,
      @NonNull Button btnTabSettled, @NonNull EditText inputAmount, @NonNull EditText inputDebtor,
      @NonNull EditText inputExpDate, @NonNull EditText inputNote, @NonNull ListView lvPending,
      @NonNull ListView lvSettled, @NonNull TextView txtDebtDate) {
    this.rootView = rootView;
    this.btnAddDebt = btnAddDebt;
    this.btnBack = btnBack;
    this.btnPickDate = btnPickDate;
    this.btnTabPending = btnTabPending;
    this.btnTabSettled = btnTabSettled;
    this.inputAmount = inputAmount;
    this.inputDebtor = inputDebtor;
    this.inputExpDate = inputExpDate;
    this.inputNote = inputNote;
    this.lvPending = lvPending;
    this.lvSettled = lvSettled;
    this.txtDebtDate = txtDebtDate;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebtBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from any container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // parent and uses parent only for layout params; attaching, when asked for, happens in the
    // next step.
    View root = inflater.inflate(R.layout.activity_debt, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, otherwise this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebtBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // Checks run in this fixed order and id is overwritten before each one, so the error names
      // the first absent view: if both inputAmount and lvPending are missing, the break happens
      // while id is R.id.inputAmount.
      id = R.id.btnAddDebt;
      // The generic result takes the variable's type, so a view with this id that is not a Button
      // throws ClassCastException at this assignment rather than counting as missing.
      Button btnAddDebt = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDebt == null) {
        break missingId;
      }

      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPickDate;
      Button btnPickDate = ViewBindings.findChildViewById(rootView, id);
      if (btnPickDate == null) {
        break missingId;
      }

      id = R.id.btnTabPending;
      Button btnTabPending = ViewBindings.findChildViewById(rootView, id);
      if (btnTabPending == null) {
        break missingId;
      }

      id = R.id.btnTabSettled;
      Button btnTabSettled = ViewBindings.findChildViewById(rootView, id);
      if (btnTabSettled == null) {
        break missingId;
      }

      id = R.id.inputAmount;
      EditText inputAmount = ViewBindings.findChildViewById(rootView, id);
      if (inputAmount == null) {
        break missingId;
      }

      id = R.id.inputDebtor;
      EditText inputDebtor = ViewBindings.findChildViewById(rootView, id);
      if (inputDebtor == null) {
        break missingId;
      }

      id = R.id.inputExpDate;
      EditText inputExpDate = ViewBindings.findChildViewById(rootView, id);
      if (inputExpDate == null) {
        break missingId;
      }

      id = R.id.inputNote;
      EditText inputNote = ViewBindings.findChildViewById(rootView, id);
      if (inputNote == null) {
        break missingId;
      }

      id = R.id.lvPending;
      ListView lvPending = ViewBindings.findChildViewById(rootView, id);
      if (lvPending == null) {
        break missingId;
      }

      id = R.id.lvSettled;
      ListView lvSettled = ViewBindings.findChildViewById(rootView, id);
      if (lvSettled == null) {
        break missingId;
      }

      id = R.id.txtDebtDate;
      TextView txtDebtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDebtDate == null) {
        break missingId;
      }

      // The ScrollView cast comes after all the lookups, so a root of another type passes every
      // check and then fails here with ClassCastException.
      return new ActivityDebtBinding((ScrollView) rootView, btnAddDebt, btnBack, btnPickDate,
          btnTabPending, btnTabSettled, inputAmount, inputDebtor, inputExpDate, inputNote,
          lvPending, lvSettled, txtDebtDate);
    }
    // Reached only by a break; getResourceName gives the id's full package:type/name text for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
