/*
 * Holds one typed reference to each id-bearing view of the settings layout, so fragment code reads
 * fields instead of repeating findViewById calls. The inflate overloads build the tree from
 * R.layout.fragment_settings, attach it to a parent if asked, and always finish in bind. bind
 * looks up every required view by id in a fixed order. Only when all of them are found does it
 * pass them, with the root cast to ScrollView, to the private constructor. A single absent id
 * stops the process with a NullPointerException that names it, so a built instance never holds a
 * null view.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements ViewBinding, whose contract is getRoot. The constructor is private, so the static
 * bind method, called directly or through inflate, is the only way to get an instance. Every field
 * is final and assigned once, so a binding stays tied to the one view tree it was built from;
 * inflating again yields a new binding over new views.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * The outermost view of the layout; bind casts it to ScrollView, and getRoot hands it out with
   * that narrower type instead of plain View.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * This field and the panels, headers, buttons and inputs below are public and final, with no
   * getters. Their NonNull marks hold because bind only calls the constructor after every lookup
   * returned a view.
   */
  @NonNull
  public final LinearLayout accountInfoPanel;

  @NonNull
  public final TextView accountStatus;

  @NonNull
  public final TextView alarmTimeText;

  @NonNull
  public final LinearLayout appearancePanel;

  @NonNull
  public final LinearLayout auxPanel;

  @NonNull
  public final Button btnAccountLogin;

  @NonNull
  public final Button btnCheckUpdate;

  @NonNull
  public final Button btnExport;

  @NonNull
  public final Button btnImport;

  @NonNull
  public final Button btnPickAlarmTime;

  @NonNull
  public final Button btnPickDate;

  @NonNull
  public final Button btnPickReminder;

  @NonNull
  public final Button btnPickReminder2;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnSetSystemAlarm;

  @NonNull
  public final ImageView cartoonMlp;

  @NonNull
  public final TextView exportDesc;

  @NonNull
  public final LinearLayout exportPanel;

  @NonNull
  public final TextView headerAccountInfo;

  @NonNull
  public final TextView headerAppearance;

  @NonNull
  public final TextView headerAux;

  @NonNull
  public final TextView headerExport;

  @NonNull
  public final TextView headerPrivacy;

  @NonNull
  public final TextView headerProfile;

  @NonNull
  public final TextView headerReminder;

  @NonNull
  public final TextView headerTheme;

  /**
   * The edit text and its TextInputLayout wrapper, layoutBirthday, are bound as separate fields.
   * Text goes through this field, while hint and error display belong to the wrapper; inputName
   * and layoutName are paired the same way.
   */
  @NonNull
  public final TextInputEditText inputBirthday;

  @NonNull
  public final TextInputEditText inputName;

  /**
   * Although named like the text inputs, this is a Spinner, so its value is a selected item set
   * through an adapter, not typed text.
   */
  @NonNull
  public final Spinner inputStation;

  @NonNull
  public final TextInputLayout layoutBirthday;

  @NonNull
  public final TextInputLayout layoutName;

  @NonNull
  public final LinearLayout privacyPanel;

  @NonNull
  public final LinearLayout profilePanel;

  /**
   * The group and its three buttons, rbFontLarge, rbFontMedium and rbFontSmall, are all bound, so
   * code can read the checked id from the group or check a single button directly. radioShift
   * pairs with rbA and rbB the same way.
   */
  @NonNull
  public final RadioGroup radioFont;

  @NonNull
  public final RadioGroup radioShift;

  @NonNull
  public final RadioButton rbA;

  @NonNull
  public final RadioButton rbB;

  @NonNull
  public final RadioButton rbFontLarge;

  @NonNull
  public final RadioButton rbFontMedium;

  @NonNull
  public final RadioButton rbFontSmall;

  @NonNull
  public final TextView reminder2TimeText;

  @NonNull
  public final TextView reminderDesc;

  @NonNull
  public final TextView reminderExactHint;

  @NonNull
  public final LinearLayout reminderPanel;

  @NonNull
  public final TextView reminderTimeText;

  @NonNull
  public final TextView startDateLabel;

  @NonNull
  public final TextView startDateText;

  /**
   * These are platform android.widget.Switch fields. If the layout declares another widget class
   * for one of these ids, the typed lookup in bind fails with ClassCastException instead of the
   * missing-view message.
   */
  @NonNull
  public final Switch switchDark;

  @NonNull
  public final Switch switchRegular;

  @NonNull
  public final Switch switchReminder;

  @NonNull
  public final Switch switchSocial;

  @NonNull
  public final LinearLayout themeContainer;

  @NonNull
  public final TextView themeHint;

  @NonNull
  public final LinearLayout themePanel;

  /**
   * Takes the root plus one view per field, in the same order as the argument list in bind. Many
   * parameters share a type, such as the ten Buttons or the many TextViews, so swapping two of
   * them in either place still compiles but wires fields to the wrong views.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout accountInfoPanel, @NonNull TextView accountStatus,
      @NonNull TextView alarmTimeText, @NonNull LinearLayout appearancePanel,
      @NonNull LinearLayout auxPanel, @NonNull Button btnAccountLogin,
      @NonNull Button btnCheckUpdate, @NonNull Button btnExport, @NonNull Button btnImport,
      @NonNull Button btnPickAlarmTime, @NonNull Button btnPickDate, @NonNull Button btnPickReminder,
      @NonNull Button btnPickReminder2, @NonNull Button btnSave, @NonNull Button btnSetSystemAlarm,
      @NonNull ImageView cartoonMlp, @NonNull TextView exportDesc, @NonNull LinearLayout exportPanel,
      @NonNull TextView headerAccountInfo, @NonNull TextView headerAppearance,
      @NonNull TextView headerAux, @NonNull TextView headerExport, @NonNull TextView headerPrivacy,
      @NonNull TextView headerProfile, @NonNull TextView headerReminder,
      @NonNull TextView headerTheme, @NonNull TextInputEditText inputBirthday,
      @NonNull TextInputEditText inputName, @NonNull Spinner inputStation,
      @NonNull TextInputLayout layoutBirthday, @NonNull TextInputLayout layoutName,
      @NonNull LinearLayout privacyPanel, @NonNull LinearLayout profilePanel,
      @NonNull RadioGroup radioFont, @NonNull RadioGroup radioShift, @NonNull RadioButton rbA,
      @NonNull RadioButton rbB, @NonNull RadioButton rbFontLarge,
      @NonNull RadioButton rbFontMedium, @NonNull RadioButton rbFontSmall,
      @NonNull TextView reminder2TimeText, @NonNull TextView reminderDesc,
      @NonNull TextView reminderExactHint, @NonNull LinearLayout reminderPanel,
      @NonNull TextView reminderTimeText, @NonNull TextView startDateLabel,
      @NonNull TextView startDateText, @NonNull Switch switchDark, @NonNull Switch switchRegular,
      @NonNull Switch switchReminder, @NonNull Switch switchSocial,
      @NonNull LinearLayout themeContainer, @NonNull TextView themeHint,
      @NonNull LinearLayout themePanel) {
    // Plain assignments with no checks; nullness is guaranteed by bind, not here.
    this.rootView = rootView;
    this.accountInfoPanel = accountInfoPanel;
    this.accountStatus = accountStatus;
    this.alarmTimeText = alarmTimeText;
    this.appearancePanel = appearancePanel;
    this.auxPanel = auxPanel;
    this.btnAccountLogin = btnAccountLogin;
    this.btnCheckUpdate = btnCheckUpdate;
    this.btnExport = btnExport;
    this.btnImport = btnImport;
    this.btnPickAlarmTime = btnPickAlarmTime;
    this.btnPickDate = btnPickDate;
    this.btnPickReminder = btnPickReminder;
    this.btnPickReminder2 = btnPickReminder2;
    this.btnSave = btnSave;
    this.btnSetSystemAlarm = btnSetSystemAlarm;
    this.cartoonMlp = cartoonMlp;
    this.exportDesc = exportDesc;
    this.exportPanel = exportPanel;
    this.headerAccountInfo = headerAccountInfo;
    this.headerAppearance = headerAppearance;
    this.headerAux = headerAux;
    this.headerExport = headerExport;
    this.headerPrivacy = headerPrivacy;
    this.headerProfile = headerProfile;
    this.headerReminder = headerReminder;
    this.headerTheme = headerTheme;
    this.inputBirthday = inputBirthday;
    this.inputName = inputName;
    this.inputStation = inputStation;
    this.layoutBirthday = layoutBirthday;
    this.layoutName = layoutName;
    this.privacyPanel = privacyPanel;
    this.profilePanel = profilePanel;
    this.radioFont = radioFont;
    this.radioShift = radioShift;
    this.rbA = rbA;
    this.rbB = rbB;
    this.rbFontLarge = rbFontLarge;
    this.rbFontMedium = rbFontMedium;
    this.rbFontSmall = rbFontSmall;
    this.reminder2TimeText = reminder2TimeText;
    this.reminderDesc = reminderDesc;
    this.reminderExactHint = reminderExactHint;
    this.reminderPanel = reminderPanel;
    this.reminderTimeText = reminderTimeText;
    this.startDateLabel = startDateLabel;
    this.startDateText = startDateText;
    this.switchDark = switchDark;
    this.switchRegular = switchRegular;
    this.switchReminder = switchReminder;
    this.switchSocial = switchSocial;
    this.themeContainer = themeContainer;
    this.themeHint = themeHint;
    this.themePanel = themePanel;
  }

  /**
   * Narrows the ViewBinding return type from View to ScrollView, so callers get scroll methods
   * without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the tree is created detached. With no parent, the
    // inflater cannot turn the root's layout_ attributes into LayoutParams, so whoever adds the
    // root later must supply its params.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent so the root gets LayoutParams of the parent's type, then attaches only
   * on request. When attachToParent is true, parent must be non-null, since parent.addView is
   * called on it directly.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with true it would return the parent
    // instead of the inflated root, and bind needs the root itself.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // Added after inflation and before binding, so bind searches the same tree whether or not it
      // is attached.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from fragment_settings. Lookups run from accountInfoPanel
   * to themePanel, in the same order as the fields. The first one that returns null ends the
   * search, so only that id is reported even when several are absent.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported after the block.
    int id;
    // The labeled block lets any failed lookup jump straight past the constructor call with id
    // still holding the failing resource. For example, if btnSave is absent, the lookups for the
    // thirteen earlier views succeed, id is set to R.id.btnSave, the null check breaks out, and
    // the message names btnSave; the later lookups never run.
    missingId: {
      // id is written before each lookup rather than after, which is what makes it hold the right
      // value when the break happens.
      id = R.id.accountInfoPanel;
      // The generic lookup infers LinearLayout from the assignment. A view with this id but
      // another class therefore throws ClassCastException here rather than being treated as
      // missing.
      LinearLayout accountInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoPanel == null) {
        break missingId;
      }

      id = R.id.accountStatus;
      TextView accountStatus = ViewBindings.findChildViewById(rootView, id);
      if (accountStatus == null) {
        break missingId;
      }

      id = R.id.alarmTimeText;
      TextView alarmTimeText = ViewBindings.findChildViewById(rootView, id);
      if (alarmTimeText == null) {
        break missingId;
      }

      id = R.id.appearancePanel;
      LinearLayout appearancePanel = ViewBindings.findChildViewById(rootView, id);
      if (appearancePanel == null) {
        break missingId;
      }

      id = R.id.auxPanel;
      LinearLayout auxPanel = ViewBindings.findChildViewById(rootView, id);
      if (auxPanel == null) {
        break missingId;
      }

      id = R.id.btnAccountLogin;
      Button btnAccountLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnAccountLogin == null) {
        break missingId;
      }

      id = R.id.btnCheckUpdate;
      Button btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckUpdate == null) {
        break missingId;
      }

      id = R.id.btnExport;
      Button btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnImport;
      Button btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btnPickAlarmTime;
      Button btnPickAlarmTime = ViewBindings.findChildViewById(rootView, id);
      if (btnPickAlarmTime == null) {
        break missingId;
      }

      id = R.id.btnPickDate;
      Button btnPickDate = ViewBindings.findChildViewById(rootView, id);
      if (btnPickDate == null) {
        break missingId;
      }

      id = R.id.btnPickReminder;
      Button btnPickReminder = ViewBindings.findChildViewById(rootView, id);
      if (btnPickReminder == null) {
        break missingId;
      }

      // This is the second reminder picker. It and reminder2TimeText are required just like the
      // first pair, so a layout without the second reminder row fails binding at this id.
      id = R.id.btnPickReminder2;
      Button btnPickReminder2 = ViewBindings.findChildViewById(rootView, id);
      if (btnPickReminder2 == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSetSystemAlarm;
      Button btnSetSystemAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnSetSystemAlarm == null) {
        break missingId;
      }

      id = R.id.cartoonMlp;
      ImageView cartoonMlp = ViewBindings.findChildViewById(rootView, id);
      if (cartoonMlp == null) {
        break missingId;
      }

      id = R.id.exportDesc;
      TextView exportDesc = ViewBindings.findChildViewById(rootView, id);
      if (exportDesc == null) {
        break missingId;
      }

      id = R.id.exportPanel;
      LinearLayout exportPanel = ViewBindings.findChildViewById(rootView, id);
      if (exportPanel == null) {
        break missingId;
      }

      id = R.id.headerAccountInfo;
      TextView headerAccountInfo = ViewBindings.findChildViewById(rootView, id);
      if (headerAccountInfo == null) {
        break missingId;
      }

      id = R.id.headerAppearance;
      TextView headerAppearance = ViewBindings.findChildViewById(rootView, id);
      if (headerAppearance == null) {
        break missingId;
      }

      id = R.id.headerAux;
      TextView headerAux = ViewBindings.findChildViewById(rootView, id);
      if (headerAux == null) {
        break missingId;
      }

      id = R.id.headerExport;
      TextView headerExport = ViewBindings.findChildViewById(rootView, id);
      if (headerExport == null) {
        break missingId;
      }

      id = R.id.headerPrivacy;
      TextView headerPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (headerPrivacy == null) {
        break missingId;
      }

      id = R.id.headerProfile;
      TextView headerProfile = ViewBindings.findChildViewById(rootView, id);
      if (headerProfile == null) {
        break missingId;
      }

      id = R.id.headerReminder;
      TextView headerReminder = ViewBindings.findChildViewById(rootView, id);
      if (headerReminder == null) {
        break missingId;
      }

      id = R.id.headerTheme;
      TextView headerTheme = ViewBindings.findChildViewById(rootView, id);
      if (headerTheme == null) {
        break missingId;
      }

      // Each text field and its wrapper are looked up independently by id. Finding the wrapper
      // does not imply the inner field was found, so both checks are needed.
      id = R.id.inputBirthday;
      TextInputEditText inputBirthday = ViewBindings.findChildViewById(rootView, id);
      if (inputBirthday == null) {
        break missingId;
      }

      id = R.id.inputName;
      TextInputEditText inputName = ViewBindings.findChildViewById(rootView, id);
      if (inputName == null) {
        break missingId;
      }

      id = R.id.inputStation;
      Spinner inputStation = ViewBindings.findChildViewById(rootView, id);
      if (inputStation == null) {
        break missingId;
      }

      id = R.id.layoutBirthday;
      TextInputLayout layoutBirthday = ViewBindings.findChildViewById(rootView, id);
      if (layoutBirthday == null) {
        break missingId;
      }

      id = R.id.layoutName;
      TextInputLayout layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      id = R.id.privacyPanel;
      LinearLayout privacyPanel = ViewBindings.findChildViewById(rootView, id);
      if (privacyPanel == null) {
        break missingId;
      }

      id = R.id.profilePanel;
      LinearLayout profilePanel = ViewBindings.findChildViewById(rootView, id);
      if (profilePanel == null) {
        break missingId;
      }

      id = R.id.radioFont;
      RadioGroup radioFont = ViewBindings.findChildViewById(rootView, id);
      if (radioFont == null) {
        break missingId;
      }

      id = R.id.radioShift;
      RadioGroup radioShift = ViewBindings.findChildViewById(rootView, id);
      if (radioShift == null) {
        break missingId;
      }

      // rbA and rbB are looked up from the root, not from radioShift. They are found wherever they
      // sit in the tree, even outside the group.
      id = R.id.rbA;
      RadioButton rbA = ViewBindings.findChildViewById(rootView, id);
      if (rbA == null) {
        break missingId;
      }

      id = R.id.rbB;
      RadioButton rbB = ViewBindings.findChildViewById(rootView, id);
      if (rbB == null) {
        break missingId;
      }

      id = R.id.rbFontLarge;
      RadioButton rbFontLarge = ViewBindings.findChildViewById(rootView, id);
      if (rbFontLarge == null) {
        break missingId;
      }

      id = R.id.rbFontMedium;
      RadioButton rbFontMedium = ViewBindings.findChildViewById(rootView, id);
      if (rbFontMedium == null) {
        break missingId;
      }

      id = R.id.rbFontSmall;
      RadioButton rbFontSmall = ViewBindings.findChildViewById(rootView, id);
      if (rbFontSmall == null) {
        break missingId;
      }

      id = R.id.reminder2TimeText;
      TextView reminder2TimeText = ViewBindings.findChildViewById(rootView, id);
      if (reminder2TimeText == null) {
        break missingId;
      }

      id = R.id.reminderDesc;
      TextView reminderDesc = ViewBindings.findChildViewById(rootView, id);
      if (reminderDesc == null) {
        break missingId;
      }

      id = R.id.reminderExactHint;
      TextView reminderExactHint = ViewBindings.findChildViewById(rootView, id);
      if (reminderExactHint == null) {
        break missingId;
      }

      id = R.id.reminderPanel;
      LinearLayout reminderPanel = ViewBindings.findChildViewById(rootView, id);
      if (reminderPanel == null) {
        break missingId;
      }

      id = R.id.reminderTimeText;
      TextView reminderTimeText = ViewBindings.findChildViewById(rootView, id);
      if (reminderTimeText == null) {
        break missingId;
      }

      id = R.id.startDateLabel;
      TextView startDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (startDateLabel == null) {
        break missingId;
      }

      id = R.id.startDateText;
      TextView startDateText = ViewBindings.findChildViewById(rootView, id);
      if (startDateText == null) {
        break missingId;
      }

      id = R.id.switchDark;
      Switch switchDark = ViewBindings.findChildViewById(rootView, id);
      if (switchDark == null) {
        break missingId;
      }

      id = R.id.switchRegular;
      Switch switchRegular = ViewBindings.findChildViewById(rootView, id);
      if (switchRegular == null) {
        break missingId;
      }

      id = R.id.switchReminder;
      Switch switchReminder = ViewBindings.findChildViewById(rootView, id);
      if (switchReminder == null) {
        break missingId;
      }

      id = R.id.switchSocial;
      Switch switchSocial = ViewBindings.findChildViewById(rootView, id);
      if (switchSocial == null) {
        break missingId;
      }

      id = R.id.themeContainer;
      LinearLayout themeContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeContainer == null) {
        break missingId;
      }

      id = R.id.themeHint;
      TextView themeHint = ViewBindings.findChildViewById(rootView, id);
      if (themeHint == null) {
        break missingId;
      }

      // This is the last lookup; getting past this check means every field has a non-null view.
      id = R.id.themePanel;
      LinearLayout themePanel = ViewBindings.findChildViewById(rootView, id);
      if (themePanel == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups. If the layout's top element is not a
      // ScrollView, this throws ClassCastException even though every child was found.
      return new FragmentSettingsBinding((ScrollView) rootView, accountInfoPanel, accountStatus,
          alarmTimeText, appearancePanel, auxPanel, btnAccountLogin, btnCheckUpdate, btnExport,
          btnImport, btnPickAlarmTime, btnPickDate, btnPickReminder, btnPickReminder2, btnSave,
          btnSetSystemAlarm, cartoonMlp, exportDesc, exportPanel, headerAccountInfo,
          headerAppearance, headerAux, headerExport, headerPrivacy, headerProfile, headerReminder,
          headerTheme, inputBirthday, inputName, inputStation, layoutBirthday, layoutName,
          privacyPanel, profilePanel, radioFont, radioShift, rbA, rbB, rbFontLarge,
          rbFontMedium, rbFontSmall, reminder2TimeText, reminderDesc, reminderExactHint,
          reminderPanel, reminderTimeText, startDateLabel, startDateText, switchDark,
          switchRegular, switchReminder, switchSocial, themeContainer, themeHint, themePanel);
    }
    // Turns the numeric id into its full resource name, in the package:id/entry form, so the error
    // names the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, at binding time, keeps the fault in one place instead of letting it surface
    // later as a null field dereference somewhere in the fragment.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
