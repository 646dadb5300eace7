/*
 * Gives typed access to the views of the fragment_profile layout, so callers do not have to look
 * up ids again and again. A caller gets an instance either from inflate, which builds the layout
 * and passes its root to bind, or from bind directly with a tree that is already inflated. bind
 * looks up all eighteen child views by id in a fixed order and throws on the first one it cannot
 * find. An instance therefore exists only when every view is present, and its fields never change
 * after construction.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

/**
 * The constructor is private, so every instance comes from bind, and bind returns only after all
 * lookups succeed; this is what makes the non-null annotations on the fields hold.
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * The layout's top-level view; bind casts it to ScrollView, so the layout root must be a
   * ScrollView or bind fails with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below holds the view object that bind found under rootView for the matching
   * id, not a separate view.
   */
  @NonNull
  public final TextView avatarText;

  @NonNull
  public final TextView btnCompleteInfo;

  @NonNull
  public final TextView btnLogin;

  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final LinearLayout incompleteBanner;

  @NonNull
  public final LinearLayout loginCard;

  @NonNull
  public final LinearLayout profileInfoRow;

  @NonNull
  public final LinearLayout rowBindPhone;

  @NonNull
  public final LinearLayout rowChangePwd;

  @NonNull
  public final LinearLayout rowContactAuthor;

  @NonNull
  public final LinearLayout rowDeleteAccount;

  @NonNull
  public final LinearLayout rowDevice;

  @NonNull
  public final LinearLayout securitySection;

  @NonNull
  public final TextView tvProfileSummary;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserPhone;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final LinearLayout userCard;

  private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull TextView avatarText,
      @NonNull TextView btnCompleteInfo, @NonNull TextView btnLogin, @NonNull TextView btnLogout,
      @NonNull LinearLayout incompleteBanner, @NonNull LinearLayout loginCard,
      @NonNull LinearLayout profileInfoRow, @NonNull LinearLayout rowBindPhone,
      @NonNull LinearLayout rowChangePwd, @NonNull LinearLayout rowContactAuthor,
      @NonNull LinearLayout rowDeleteAccount, @NonNull LinearLayout rowDevice,
      @NonNull LinearLayout securitySection, @NonNull TextView tvProfileSummary,
      @NonNull TextView tvUserName, @NonNull TextView tvUserPhone, @NonNull TextView tvVersion,
      @NonNull LinearLayout userCard) {
    // Only bind calls this, after checking every argument against null, so no argument is checked
    // again here.
    this.rootView = rootView;
    this.avatarText = avatarText;
    this.btnCompleteInfo = btnCompleteInfo;
    this.btnLogin = btnLogin;
    this.btnLogout = btnLogout;
    this.incompleteBanner = incompleteBanner;
    this.loginCard = loginCard;
    this.profileInfoRow = profileInfoRow;
    this.rowBindPhone = rowBindPhone;
    this.rowChangePwd = rowChangePwd;
    this.rowContactAuthor = rowContactAuthor;
    this.rowDeleteAccount = rowDeleteAccount;
    this.rowDevice = rowDevice;
    this.securitySection = securitySection;
    this.tvProfileSummary = tvProfileSummary;
    this.tvUserName = tvUserName;
    this.tvUserPhone = tvUserPhone;
    this.tvVersion = tvVersion;
    this.userCard = userCard;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent here, so layout attributes on the root that need a parent's layout params
    // are not applied, and the returned root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create layout params from parent while leaving
    // attachment to the attachToParent flag.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // A caller that passes true must also pass a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so if an id is missing the exception is thrown while root is
    // already a child of parent.
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so when a lookup returns null and the labeled block is left,
    // id still holds the id that failed. Example: if both btnLogin and userCard are absent, the
    // block is left at btnLogin, and only btnLogin appears in the message.
    missingId: {
      id = R.id.avatarText;
      TextView avatarText = ViewBindings.findChildViewById(rootView, id);
      if (avatarText == null) {
        break missingId;
      }

      id = R.id.btnCompleteInfo;
      TextView btnCompleteInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnCompleteInfo == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.incompleteBanner;
      LinearLayout incompleteBanner = ViewBindings.findChildViewById(rootView, id);
      if (incompleteBanner == null) {
        break missingId;
      }

      id = R.id.loginCard;
      LinearLayout loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      id = R.id.profileInfoRow;
      LinearLayout profileInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (profileInfoRow == null) {
        break missingId;
      }

      id = R.id.rowBindPhone;
      LinearLayout rowBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (rowBindPhone == null) {
        break missingId;
      }

      id = R.id.rowChangePwd;
      LinearLayout rowChangePwd = ViewBindings.findChildViewById(rootView, id);
      if (rowChangePwd == null) {
        break missingId;
      }

      id = R.id.rowContactAuthor;
      LinearLayout rowContactAuthor = ViewBindings.findChildViewById(rootView, id);
      if (rowContactAuthor == null) {
        break missingId;
      }

      id = R.id.rowDeleteAccount;
      LinearLayout rowDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (rowDeleteAccount == null) {
        break missingId;
      }

      id = R.id.rowDevice;
      LinearLayout rowDevice = ViewBindings.findChildViewById(rootView, id);
      if (rowDevice == null) {
        break missingId;
      }

      id = R.id.securitySection;
      LinearLayout securitySection = ViewBindings.findChildViewById(rootView, id);
      if (securitySection == null) {
        break missingId;
      }

      id = R.id.tvProfileSummary;
      TextView tvProfileSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileSummary == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvUserPhone;
      TextView tvUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvUserPhone == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.userCard;
      LinearLayout userCard = ViewBindings.findChildViewById(rootView, id);
      if (userCard == null) {
        break missingId;
      }

      // This line is reached only when all eighteen lookups returned views; the cast to ScrollView
      // is the last point where a wrong layout root can fail.
      return new FragmentProfileBinding((ScrollView) rootView, avatarText, btnCompleteInfo,
          btnLogin, btnLogout, incompleteBanner, loginCard, profileInfoRow, rowBindPhone,
          rowChangePwd, rowContactAuthor, rowDeleteAccount, rowDevice, securitySection,
          tvProfileSummary, tvUserName, tvUserPhone, tvVersion, userCard);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown even though nothing was dereferenced; a caller that catches
    // it can read the missing id's name from the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
