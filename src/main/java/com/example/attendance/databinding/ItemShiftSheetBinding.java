/*
 * Binds the item_shift_sheet layout, a LinearLayout root holding three buttons, two EditTexts, a
 * Switch, a Spinner, two LinearLayouts and three TextViews. Both inflate overloads inflate the
 * layout and pass its root to bind. bind looks up all twelve ids and throws on the first one
 * missing, so a returned binding always has every input and button present. Reading or writing the
 * text, switch and spinner values is left to whoever holds the binding.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

public final class ItemShiftSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnEditNote;

  @NonNull
  public final Button btnSave;

  /**
   * A LinearLayout container, required like every other view here; a layout that omits it fails
   * bind even if the other eleven ids are present.
   */
  @NonNull
  public final LinearLayout replaceAmountBox;

  @NonNull
  public final TextView sheetDateTitle;

  @NonNull
  public final TextView sheetHint;

  /**
   * EditText, so its text arrives as an editable sequence; this class does no parsing or checking
   * of it, and the same goes for sheetReplaceAmount.
   */
  @NonNull
  public final EditText sheetHours;

  @NonNull
  public final TextView sheetNoteText;

  /**
   * Typed as android.widget.Switch, so the layout element at this id must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final Switch sheetOvertime;

  @NonNull
  public final EditText sheetReplaceAmount;

  /**
   * A Spinner field alone holds no entries; this class sets no adapter on it.
   */
  @NonNull
  public final Spinner sheetStation;

  @NonNull
  public final LinearLayout shiftContainer;

  /**
   * Called only from bind once all twelve lookups have succeeded; the parameter order must stay in
   * step with the argument list there.
   */
  private ItemShiftSheetBinding(@NonNull LinearLayout rootView, @NonNull Button btnClear,
      @NonNull Button btnEditNote, @NonNull Button btnSave,
      @NonNull LinearLayout replaceAmountBox, @NonNull TextView sheetDateTitle,
      @NonNull TextView sheetHint, @NonNull EditText sheetHours,
      @NonNull TextView sheetNoteText, @NonNull Switch sheetOvertime,
      @NonNull EditText sheetReplaceAmount, @NonNull Spinner sheetStation,
      @NonNull LinearLayout shiftContainer) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnEditNote = btnEditNote;
    this.btnSave = btnSave;
    this.replaceAmountBox = replaceAmountBox;
    this.sheetDateTitle = sheetDateTitle;
    this.sheetHint = sheetHint;
    this.sheetHours = sheetHours;
    this.sheetNoteText = sheetNoteText;
    this.sheetOvertime = sheetOvertime;
    this.sheetReplaceAmount = sheetReplaceAmount;
    this.sheetStation = sheetStation;
    this.shiftContainer = shiftContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShiftSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShiftSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches afterward so that bind receives the sheet root rather than the
    // parent; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_shift_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShiftSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The twelve lookups run in field order from btnClear to shiftContainer, and the first null
    // ends the block with id set to that view's id.
    missingId: {
      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnEditNote;
      Button btnEditNote = ViewBindings.findChildViewById(rootView, id);
      if (btnEditNote == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.replaceAmountBox;
      LinearLayout replaceAmountBox = ViewBindings.findChildViewById(rootView, id);
      if (replaceAmountBox == null) {
        break missingId;
      }

      id = R.id.sheetDateTitle;
      TextView sheetDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetDateTitle == null) {
        break missingId;
      }

      id = R.id.sheetHint;
      TextView sheetHint = ViewBindings.findChildViewById(rootView, id);
      if (sheetHint == null) {
        break missingId;
      }

      id = R.id.sheetHours;
      EditText sheetHours = ViewBindings.findChildViewById(rootView, id);
      if (sheetHours == null) {
        break missingId;
      }

      id = R.id.sheetNoteText;
      TextView sheetNoteText = ViewBindings.findChildViewById(rootView, id);
      if (sheetNoteText == null) {
        break missingId;
      }

      id = R.id.sheetOvertime;
      // Assigning the lookup to Switch adds a runtime type check, so a different widget at this id
      // throws ClassCastException instead of reaching the missing-view path.
      Switch sheetOvertime = ViewBindings.findChildViewById(rootView, id);
      if (sheetOvertime == null) {
        break missingId;
      }

      id = R.id.sheetReplaceAmount;
      EditText sheetReplaceAmount = ViewBindings.findChildViewById(rootView, id);
      if (sheetReplaceAmount == null) {
        break missingId;
      }

      id = R.id.sheetStation;
      // Same rule for the Spinner: the id must be present and the element must be a Spinner.
      Spinner sheetStation = ViewBindings.findChildViewById(rootView, id);
      if (sheetStation == null) {
        break missingId;
      }

      id = R.id.shiftContainer;
      LinearLayout shiftContainer = ViewBindings.findChildViewById(rootView, id);
      if (shiftContainer == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs only after all children are found.
      return new ItemShiftSheetBinding((LinearLayout) rootView, btnClear, btnEditNote, btnSave,
          replaceAmountBox, sheetDateTitle, sheetHint, sheetHours, sheetNoteText, sheetOvertime,
          sheetReplaceAmount, sheetStation, shiftContainer);
    }
    // id holds the id that failed, e.g. R.id.sheetHours if the hours field is missing, and its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
