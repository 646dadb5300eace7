/*
 * Gives typed access to the six child views of the fragment_records layout, whose root must be a
 * ScrollView. inflate builds the layout, optionally adds it to a parent, then passes the root to
 * bind. bind looks up each id in order and throws on the first one it cannot find, so a returned
 * binding always holds every view.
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

public final class FragmentRecordsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnNextMonth;

  @NonNull
  public final Button btnPrevMonth;

  @NonNull
  public final LinearLayout recordsContainer;

  @NonNull
  public final TextView recordsEmpty;

  @NonNull
  public final TextView recordsEmptyArt;

  @NonNull
  public final TextView recordsMonthTitle;

  /**
   * Private, so only bind, after all lookups succeed, can create an instance.
   */
  private FragmentRecordsBinding(@NonNull ScrollView rootView, @NonNull Button btnNextMonth,
      @NonNull Button btnPrevMonth, @NonNull LinearLayout recordsContainer,
      @NonNull TextView recordsEmpty, @NonNull TextView recordsEmptyArt,
      @NonNull TextView recordsMonthTitle) {
    this.rootView = rootView;
    this.btnNextMonth = btnNextMonth;
    this.btnPrevMonth = btnPrevMonth;
    this.recordsContainer = recordsContainer;
    this.recordsEmpty = recordsEmpty;
    this.recordsEmptyArt = recordsEmptyArt;
    this.recordsMonthTitle = recordsMonthTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent, the inflater creates layout params from it without attaching, and attaching
    // happens only through the flag check that follows.
    View root = inflater.inflate(R.layout.fragment_records, parent, false);
    // attachToParent true with a null parent fails at addView, so callers that pass true must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records its id before the lookup, so leaving the block on a null result leaves the
    // failing id in id for the message below.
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

      id = R.id.recordsContainer;
      LinearLayout recordsContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordsContainer == null) {
        break missingId;
      }

      id = R.id.recordsEmpty;
      TextView recordsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (recordsEmpty == null) {
        break missingId;
      }

      id = R.id.recordsEmptyArt;
      TextView recordsEmptyArt = ViewBindings.findChildViewById(rootView, id);
      if (recordsEmptyArt == null) {
        break missingId;
      }

      id = R.id.recordsMonthTitle;
      TextView recordsMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordsMonthTitle == null) {
        break missingId;
      }

      // Reached only when every lookup found a view.
      return new FragmentRecordsBinding((ScrollView) rootView, btnNextMonth, btnPrevMonth,
          recordsContainer, recordsEmpty, recordsEmptyArt, recordsMonthTitle);
    }
    // Looking up the resource name gives a readable id in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
