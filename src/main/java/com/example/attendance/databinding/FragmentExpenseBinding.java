/*
 * Gives typed access to the fragment_expense layout, whose top view must be a LinearLayout and
 * which must contain a MaterialButton with id btnOpenExpense. inflate builds the tree and passes
 * its root to bind. bind finds the button and wraps both views in an object that never changes
 * afterwards.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentExpenseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnOpenExpense;

  private FragmentExpenseBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnOpenExpense) {
    this.rootView = rootView;
    this.btnOpenExpense = btnOpenExpense;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. Even without attaching, it lets the
   * inflater give the root layout parameters suited to that parent.
   */
  @NonNull
  public static FragmentExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_expense, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExpenseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If the button is absent, the break skips the return. The id set just before the lookup then
    // names the missing view in the thrown NullPointerException.
    missingId: {
      id = R.id.btnOpenExpense;
      MaterialButton btnOpenExpense = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenExpense == null) {
        break missingId;
      }

      return new FragmentExpenseBinding((LinearLayout) rootView, btnOpenExpense);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
