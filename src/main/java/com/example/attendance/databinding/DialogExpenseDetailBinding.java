/*
 * Wraps the dialog_expense_detail layout, whose LinearLayout root has a single required ImageView.
 * inflate builds the tree and passes it to bind, which looks up that one id and either returns the
 * binding or throws.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

public final class DialogExpenseDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgExpense;

  private DialogExpenseDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgExpense) {
    this.rootView = rootView;
    this.imgExpense = imgExpense;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExpenseDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExpenseDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_expense_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExpenseDetailBinding bind(@NonNull View rootView) {
    // With only one view to find, the check is inline and needs no labeled block; a missing
    // imgExpense throws at once.
    int id = R.id.imgExpense;
    ImageView imgExpense = ViewBindings.findChildViewById(rootView, id);
    if (imgExpense == null) {
      // getResourceName turns the numeric id into its full name, such as
      // com.example.attendance:id/imgExpense, so the message shows a readable id rather than an
      // integer.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new DialogExpenseDetailBinding((LinearLayout) rootView, imgExpense);
  }
}
