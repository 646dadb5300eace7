/*
 * Binds the item_expense layout, a MaterialCardView root holding four TextViews for amount, date,
 * note and status. Both inflate overloads inflate the layout and send its root through bind. bind
 * requires all four ids and throws if any is absent, so a returned instance always has every field
 * set.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemExpenseBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView, so getRoot hands callers the card directly; the cast in bind needs
   * the layout root to be that class.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView txtAmount;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtNote;

  @NonNull
  public final TextView txtStatus;

  /**
   * Called only from bind after all four lookups succeed; the parameter order must match the
   * argument order there.
   */
  private ItemExpenseBinding(@NonNull MaterialCardView rootView, @NonNull TextView txtAmount,
      @NonNull TextView txtDate, @NonNull TextView txtNote, @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.txtAmount = txtAmount;
    this.txtDate = txtDate;
    this.txtNote = txtNote;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches afterward so that bind receives the card root itself; when
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_expense, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpenseBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Lookups run in field order: amount, date, note, status. If, say, txtNote is missing, id is
    // R.id.txtNote when the break leaves the block.
    missingId: {
      id = R.id.txtAmount;
      TextView txtAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtAmount == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtNote;
      TextView txtNote = ViewBindings.findChildViewById(rootView, id);
      if (txtNote == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // The cast to MaterialCardView comes after the lookups, so a wrong root type surfaces as
      // ClassCastException only when all four children exist.
      return new ItemExpenseBinding((MaterialCardView) rootView, txtAmount, txtDate, txtNote,
          txtStatus);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
