/*
 * Holds typed references to the views of the activity_swap layout, so callers can reach them
 * without repeated lookups. A caller either inflates the layout through one of the inflate
 * overloads, which pass the new root to bind, or passes an already inflated root straight to bind.
 * bind looks up every required id under the root and throws if any is absent. Otherwise it builds
 * the instance through the private constructor, so a returned binding always has every field set.
 * getRoot returns the ScrollView that the layout's top view was cast to.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

public final class ActivitySwapBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnPickDate;

  @NonNull
  public final Button btnSendSwap;

  @NonNull
  public final EditText inputPartner;

  @NonNull
  public final ListView lvRecords;

  @NonNull
  public final Spinner spinnerShift;

  @NonNull
  public final TextView txtEmpty;

  @NonNull
  public final TextView txtSwapDate;

  private ActivitySwapBinding(@NonNull ScrollView rootView, @NonNull TextView btnBack,
      @NonNull Button btnPickDate, @NonNull Button btnSendSwap, @NonNull EditText inputPartner,
      @NonNull ListView lvRecords, @NonNull Spinner spinnerShift, @NonNull TextView txtEmpty,
      @NonNull TextView txtSwapDate) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPickDate = btnPickDate;
    this.btnSendSwap = btnSendSwap;
    this.inputPartner = inputPartner;
    this.lvRecords = lvRecords;
    this.spinnerShift = spinnerShift;
    this.txtEmpty = txtEmpty;
    this.txtSwapDate = txtSwapDate;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySwapBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySwapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it is used here only to build layout params. Attaching is done
    // separately below, so the false flag keeps inflate returning the layout root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_swap, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySwapBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    missingId: {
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

      id = R.id.btnSendSwap;
      Button btnSendSwap = ViewBindings.findChildViewById(rootView, id);
      if (btnSendSwap == null) {
        break missingId;
      }

      id = R.id.inputPartner;
      EditText inputPartner = ViewBindings.findChildViewById(rootView, id);
      if (inputPartner == null) {
        break missingId;
      }

      id = R.id.lvRecords;
      ListView lvRecords = ViewBindings.findChildViewById(rootView, id);
      if (lvRecords == null) {
        break missingId;
      }

      id = R.id.spinnerShift;
      Spinner spinnerShift = ViewBindings.findChildViewById(rootView, id);
      if (spinnerShift == null) {
        break missingId;
      }

      id = R.id.txtEmpty;
      TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      id = R.id.txtSwapDate;
      TextView txtSwapDate = ViewBindings.findChildViewById(rootView, id);
      if (txtSwapDate == null) {
        break missingId;
      }

      // Reaching this line means all eight lookups found a view; the cast requires the layout's
      // top view to be a ScrollView.
      return new ActivitySwapBinding((ScrollView) rootView, btnBack, btnPickDate, btnSendSwap,
          inputPartner, lvRecords, spinnerShift, txtEmpty, txtSwapDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
