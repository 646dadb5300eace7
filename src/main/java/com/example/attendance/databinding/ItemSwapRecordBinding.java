/*
 * Binds the item_swap_record layout, a LinearLayout root holding five TextViews for check-in,
 * date, parties and two badges. Both inflate overloads inflate the layout and pass its root to
 * bind. bind requires all five ids and throws a NullPointerException naming the first one missing,
 * so every field of a returned binding is non-null.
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

/**
 * Implements ViewBinding, so getRoot returns the LinearLayout that a caller attaches or hands to a
 * container.
 */
public final class ItemSwapRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtSwapCheckin;

  @NonNull
  public final TextView txtSwapDate;

  @NonNull
  public final TextView txtSwapParties;

  /**
   * The two badge fields are plain TextViews; this class sets no text, color or visibility on any
   * field.
   */
  @NonNull
  public final TextView txtSwapShiftBadge;

  @NonNull
  public final TextView txtSwapStatusBadge;

  /**
   * Called only from bind after all five lookups succeed; the parameter order must match the
   * argument order there.
   */
  private ItemSwapRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView txtSwapCheckin,
      @NonNull TextView txtSwapDate, @NonNull TextView txtSwapParties,
      @NonNull TextView txtSwapShiftBadge, @NonNull TextView txtSwapStatusBadge) {
    this.rootView = rootView;
    this.txtSwapCheckin = txtSwapCheckin;
    this.txtSwapDate = txtSwapDate;
    this.txtSwapParties = txtSwapParties;
    this.txtSwapShiftBadge = txtSwapShiftBadge;
    this.txtSwapStatusBadge = txtSwapStatusBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSwapRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSwapRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand so that bind receives the row's root; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_swap_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSwapRecordBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Lookups run check-in, date, parties, shift badge, status badge. If only the status badge is
    // absent, the first four succeed and id is R.id.txtSwapStatusBadge at the break.
    missingId: {
      id = R.id.txtSwapCheckin;
      TextView txtSwapCheckin = ViewBindings.findChildViewById(rootView, id);
      if (txtSwapCheckin == null) {
        break missingId;
      }

      id = R.id.txtSwapDate;
      TextView txtSwapDate = ViewBindings.findChildViewById(rootView, id);
      if (txtSwapDate == null) {
        break missingId;
      }

      id = R.id.txtSwapParties;
      TextView txtSwapParties = ViewBindings.findChildViewById(rootView, id);
      if (txtSwapParties == null) {
        break missingId;
      }

      id = R.id.txtSwapShiftBadge;
      TextView txtSwapShiftBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtSwapShiftBadge == null) {
        break missingId;
      }

      id = R.id.txtSwapStatusBadge;
      TextView txtSwapStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtSwapStatusBadge == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after all five children are found.
      return new ItemSwapRecordBinding((LinearLayout) rootView, txtSwapCheckin, txtSwapDate,
          txtSwapParties, txtSwapShiftBadge, txtSwapStatusBadge);
    }
    // The missing id's resource name goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
