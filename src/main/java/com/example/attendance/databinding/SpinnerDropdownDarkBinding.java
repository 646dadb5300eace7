/*
 * Wraps the spinner_dropdown_dark layout, whose root is a single TextView with no child ids, so
 * bind does no lookups and only checks for null and casts the root. Both inflate overloads end in
 * bind like the other bindings, and getRoot returns the TextView itself.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.attendance.R;

public final class SpinnerDropdownDarkBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpinnerDropdownDarkBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches afterward so that bind receives the TextView rather than the
    // parent that LayoutInflater would return.
    View root = inflater.inflate(R.layout.spinner_dropdown_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownDarkBinding bind(@NonNull View rootView) {
    // The @NonNull annotation does not stop a null at runtime, so this check gives a
    // NullPointerException carrying the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-null root that is not a TextView throws ClassCastException here.
    return new SpinnerDropdownDarkBinding((TextView) rootView);
  }
}
