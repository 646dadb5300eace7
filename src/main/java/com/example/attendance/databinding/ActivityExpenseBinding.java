/*
 * Binds the activity_expense layout's views to typed final fields: twenty-three children plus the
 * ScrollView root, covering buttons, text inputs, an image preview, two lists and several text
 * labels. inflate builds the layout and defers to bind, and bind may also wrap a root that was
 * inflated elsewhere. bind resolves each child by id in a fixed order and abandons the attempt by
 * throwing at the first gap. Otherwise it returns one fully populated holder, so no field is ever
 * left null.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

public final class ActivityExpenseBinding implements ViewBinding {
  /**
   * Reachable only via getRoot; it is the same instance bind received, cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as TextView rather than Button, so bind accepts any TextView or subclass under this id,
   * buttons included.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnClearImage;

  @NonNull
  public final Button btnNextMonth;

  @NonNull
  public final Button btnPickDate;

  @NonNull
  public final Button btnPickImage;

  @NonNull
  public final Button btnPrevMonth;

  @NonNull
  public final Button btnSettleMonth;

  @NonNull
  public final Button btnTabPending;

  @NonNull
  public final Button btnTabSettled;

  @NonNull
  public final Button btnTakePhoto;

  @NonNull
  public final Button btnUpload;

  @NonNull
  public final ImageView imgPreview;

  @NonNull
  public final EditText inputAmount;

  @NonNull
  public final EditText inputEndPoint;

  @NonNull
  public final EditText inputExpPrice;

  @NonNull
  public final EditText inputNote;

  @NonNull
  public final EditText inputStartPoint;

  @NonNull
  public final ListView lvPending;

  @NonNull
  public final ListView lvSettled;

  @NonNull
  public final TextView txtExpDate;

  @NonNull
  public final TextView txtMonth;

  @NonNull
  public final TextView txtPendingTotal;

  @NonNull
  public final TextView txtSettledTotal;

  /**
   * Takes the root and all twenty-three children in the same order bind finds them; it only
   * assigns, so the non-null guarantee comes entirely from bind.
   */
  private ActivityExpenseBinding(@NonNull ScrollView rootView, @NonNull TextView btnBack,
      @NonNull Button btnClearImage, @NonNull Button btnNextMonth, @NonNull Button btnPickDate,
      @NonNull Button btnPickImage, @NonNull Button btnPrevMonth, @NonNull Button btnSettleMonth,
      @NonNull Button btnTabPending, @NonNull Button btnTabSettled, @NonNull Button btnTakePhoto,
      @NonNull Button btnUpload, @NonNull ImageView imgPreview, @NonNull EditText inputAmount,
      @NonNull EditText inputEndPoint, @NonNull EditText inputExpPrice, @NonNull EditText inputNote,
      @NonNull EditText inputStartPoint, @NonNull ListView lvPending, @NonNull ListView lvSettled,
      @NonNull TextView txtExpDate, @NonNull TextView txtMonth, @NonNull TextView txtPendingTotal,
      @NonNull TextView txtSettledTotal) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearImage = btnClearImage;
    this.btnNextMonth = btnNextMonth;
    this.btnPickDate = btnPickDate;
    this.btnPickImage = btnPickImage;
    this.btnPrevMonth = btnPrevMonth;
    this.btnSettleMonth = btnSettleMonth;
    this.btnTabPending = btnTabPending;
    this.btnTabSettled = btnTabSettled;
    this.btnTakePhoto = btnTakePhoto;
    this.btnUpload = btnUpload;
    this.imgPreview = imgPreview;
    this.inputAmount = inputAmount;
    this.inputEndPoint = inputEndPoint;
    this.inputExpPrice = inputExpPrice;
    this.inputNote = inputNote;
    this.inputStartPoint = inputStartPoint;
    this.lvPending = lvPending;
    this.lvSettled = lvSettled;
    this.txtExpDate = txtExpDate;
    this.txtMonth = txtMonth;
    this.txtPendingTotal = txtPendingTotal;
    this.txtSettledTotal = txtSettledTotal;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, which leaves the caller to place the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the layout root instead of
    // parent, while a non-null parent still supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_expense, parent, false);
    if (attachToParent) {
      // Needs a non-null parent: a null parent combined with attachToParent true throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root view, including one not produced by inflate; every check is a fresh lookup by
   * id under rootView and nothing is cached, so each call builds a new holder.
   */
  @NonNull
  public static ActivityExpenseBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // id is set before every lookup, so at a break it still holds the id that failed; the order
      // below therefore decides which view the message names when several are absent, for example
      // btnUpload rather than txtMonth.
      id = R.id.btnBack;
      // The lookup yields null when no view carries this id; a view that has the id but the wrong
      // class throws ClassCastException here, through the inferred generic type, instead of
      // reaching the break.
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearImage;
      Button btnClearImage = ViewBindings.findChildViewById(rootView, id);
      if (btnClearImage == null) {
        break missingId;
      }

      id = R.id.btnNextMonth;
      Button btnNextMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnNextMonth == null) {
        break missingId;
      }

      id = R.id.btnPickDate;
      Button btnPickDate = ViewBindings.findChildViewById(rootView, id);
      if (btnPickDate == null) {
        break missingId;
      }

      id = R.id.btnPickImage;
      Button btnPickImage = ViewBindings.findChildViewById(rootView, id);
      if (btnPickImage == null) {
        break missingId;
      }

      id = R.id.btnPrevMonth;
      Button btnPrevMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevMonth == null) {
        break missingId;
      }

      id = R.id.btnSettleMonth;
      Button btnSettleMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnSettleMonth == null) {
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

      id = R.id.btnTakePhoto;
      Button btnTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePhoto == null) {
        break missingId;
      }

      id = R.id.btnUpload;
      Button btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      // Must resolve to an ImageView or a subclass of it, by the same typed-assignment rule as the
      // lookups above.
      ImageView imgPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgPreview == null) {
        break missingId;
      }

      id = R.id.inputAmount;
      EditText inputAmount = ViewBindings.findChildViewById(rootView, id);
      if (inputAmount == null) {
        break missingId;
      }

      id = R.id.inputEndPoint;
      EditText inputEndPoint = ViewBindings.findChildViewById(rootView, id);
      if (inputEndPoint == null) {
        break missingId;
      }

      id = R.id.inputExpPrice;
      EditText inputExpPrice = ViewBindings.findChildViewById(rootView, id);
      if (inputExpPrice == null) {
        break missingId;
      }

      id = R.id.inputNote;
      EditText inputNote = ViewBindings.findChildViewById(rootView, id);
      if (inputNote == null) {
        break missingId;
      }

      id = R.id.inputStartPoint;
      EditText inputStartPoint = ViewBindings.findChildViewById(rootView, id);
      if (inputStartPoint == null) {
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

      id = R.id.txtExpDate;
      TextView txtExpDate = ViewBindings.findChildViewById(rootView, id);
      if (txtExpDate == null) {
        break missingId;
      }

      id = R.id.txtMonth;
      TextView txtMonth = ViewBindings.findChildViewById(rootView, id);
      if (txtMonth == null) {
        break missingId;
      }

      id = R.id.txtPendingTotal;
      TextView txtPendingTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtPendingTotal == null) {
        break missingId;
      }

      id = R.id.txtSettledTotal;
      TextView txtSettledTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtSettledTotal == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded; the ScrollView cast comes last, so a
      // root of another type fails with ClassCastException rather than with the missing-view
      // message.
      return new ActivityExpenseBinding((ScrollView) rootView, btnBack, btnClearImage,
          btnNextMonth, btnPickDate, btnPickImage, btnPrevMonth, btnSettleMonth, btnTabPending,
          btnTabSettled, btnTakePhoto, btnUpload, imgPreview, inputAmount, inputEndPoint,
          inputExpPrice, inputNote, inputStartPoint, lvPending, lvSettled, txtExpDate, txtMonth,
          txtPendingTotal, txtSettledTotal);
    }
    // Only a break reaches this line; getResourceName turns the failing id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
