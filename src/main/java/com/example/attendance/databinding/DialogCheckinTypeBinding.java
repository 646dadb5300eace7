/*
 * Binds the five TextViews of the dialog_checkin_type layout and its LinearLayout root into one
 * object with final fields. inflate creates the view tree, optionally adds it to a parent, and
 * then defers to bind. bind is also the entry point for a tree inflated elsewhere. It checks the
 * ids in a fixed order and either returns a fully populated binding or throws, naming the first id
 * it could not find.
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

public final class DialogCheckinTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnTypeNormal;

  @NonNull
  public final TextView btnTypeReplace;

  @NonNull
  public final TextView typeDecoTop;

  @NonNull
  public final TextView typeHint;

  @NonNull
  public final TextView typeTitle;

  private DialogCheckinTypeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnTypeNormal, @NonNull TextView btnTypeReplace,
      @NonNull TextView typeDecoTop, @NonNull TextView typeHint, @NonNull TextView typeTitle) {
    this.rootView = rootView;
    this.btnTypeNormal = btnTypeNormal;
    this.btnTypeReplace = btnTypeReplace;
    this.typeDecoTop = typeDecoTop;
    this.typeHint = typeHint;
    this.typeTitle = typeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCheckinTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCheckinTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with the attach flag false lets the root take its layout params from that
    // parent, while the method still returns the inflated root itself.
    View root = inflater.inflate(R.layout.dialog_checkin_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCheckinTypeBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnTypeNormal;
      TextView btnTypeNormal = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeNormal == null) {
        break missingId;
      }

      id = R.id.btnTypeReplace;
      TextView btnTypeReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeReplace == null) {
        break missingId;
      }

      // If btnTypeNormal and btnTypeReplace are found but typeDecoTop is not, id still holds
      // R.id.typeDecoTop when the break runs, and typeHint and typeTitle are never looked up.
      id = R.id.typeDecoTop;
      TextView typeDecoTop = ViewBindings.findChildViewById(rootView, id);
      if (typeDecoTop == null) {
        break missingId;
      }

      id = R.id.typeHint;
      TextView typeHint = ViewBindings.findChildViewById(rootView, id);
      if (typeHint == null) {
        break missingId;
      }

      id = R.id.typeTitle;
      TextView typeTitle = ViewBindings.findChildViewById(rootView, id);
      if (typeTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException instead of
      // the missing-view error.
      return new DialogCheckinTypeBinding((LinearLayout) rootView, btnTypeNormal, btnTypeReplace,
          typeDecoTop, typeHint, typeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
