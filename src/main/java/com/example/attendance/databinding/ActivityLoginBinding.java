/*
 * Collects the activity_login layout's views into one typed holder: a ScrollView root, plain
 * TextViews, Material buttons, and three text fields, each paired with its own TextInputLayout.
 * inflate creates the layout and passes the root to bind. bind fetches every child by id, throws
 * on the first that is absent, and only then builds the holder with all fields set. Callers read
 * views through the public final fields and reach the root through getRoot.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnRegister;

  @NonNull
  public final TextInputEditText inputName;

  /**
   * Each field and its enclosing layout are found by separate ids; bind does not derive one from
   * the other, so both ids must exist in the layout.
   */
  @NonNull
  public final TextInputLayout inputNameLayout;

  @NonNull
  public final TextInputEditText inputPassword;

  @NonNull
  public final TextInputLayout inputPasswordLayout;

  @NonNull
  public final TextInputEditText inputPhone;

  @NonNull
  public final TextInputLayout inputPhoneLayout;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textToggleMode;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView btnClose,
      @NonNull MaterialButton btnLogin, @NonNull MaterialButton btnRegister,
      @NonNull TextInputEditText inputName, @NonNull TextInputLayout inputNameLayout,
      @NonNull TextInputEditText inputPassword, @NonNull TextInputLayout inputPasswordLayout,
      @NonNull TextInputEditText inputPhone, @NonNull TextInputLayout inputPhoneLayout,
      @NonNull TextView textTitle, @NonNull TextView textToggleMode) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnLogin = btnLogin;
    this.btnRegister = btnRegister;
    this.inputName = inputName;
    this.inputNameLayout = inputNameLayout;
    this.inputPassword = inputPassword;
    this.inputPasswordLayout = inputPasswordLayout;
    this.inputPhone = inputPhone;
    this.inputPhoneLayout = inputPhoneLayout;
    this.textTitle = textTitle;
    this.textToggleMode = textToggleMode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the login layout's root rather than parent;
    // parent, when present, only shapes the layout params.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // Each step records its id before looking up, so at a break the id is that of the first
      // absent view; if textTitle and btnLogin were both missing, the message would name btnLogin,
      // which is checked earlier.
      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      // Needs a MaterialButton or a subclass: a plain Button under this id throws
      // ClassCastException at this typed assignment instead of taking the missing-view path.
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      MaterialButton btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.inputName;
      // In the same way, a plain EditText here fails the inferred TextInputEditText type with
      // ClassCastException.
      TextInputEditText inputName = ViewBindings.findChildViewById(rootView, id);
      if (inputName == null) {
        break missingId;
      }

      id = R.id.inputNameLayout;
      TextInputLayout inputNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputNameLayout == null) {
        break missingId;
      }

      id = R.id.inputPassword;
      TextInputEditText inputPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.inputPasswordLayout;
      TextInputLayout inputPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputPasswordLayout == null) {
        break missingId;
      }

      id = R.id.inputPhone;
      TextInputEditText inputPhone = ViewBindings.findChildViewById(rootView, id);
      if (inputPhone == null) {
        break missingId;
      }

      id = R.id.inputPhoneLayout;
      TextInputLayout inputPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputPhoneLayout == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textToggleMode;
      TextView textToggleMode = ViewBindings.findChildViewById(rootView, id);
      if (textToggleMode == null) {
        break missingId;
      }

      // The cast to ScrollView happens only after every lookup has passed, so a root of another
      // type fails here with ClassCastException.
      return new ActivityLoginBinding((ScrollView) rootView, btnClose, btnLogin, btnRegister,
          inputName, inputNameLayout, inputPassword, inputPasswordLayout, inputPhone,
          inputPhoneLayout, textTitle, textToggleMode);
    }
    // Only a break lands here; getResourceName turns the numeric id into its package:type/name
    // string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
