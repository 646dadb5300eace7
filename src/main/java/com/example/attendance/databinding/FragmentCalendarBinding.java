/*
 * Keeps direct, typed references to the views of the fragment_calendar layout so other code can
 * use them without repeated id lookups. An instance is built only through inflate or bind. inflate
 * creates the view tree from R.layout.fragment_calendar and passes its top view to bind. bind
 * looks up thirty-three required children by id and calls the private constructor only once every
 * one is found. All fields are final and the object never changes afterwards. The views themselves
 * stay owned by the layout tree, whose top view getRoot returns.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;
import com.example.attendance.ui.WrapContentGridView;
import com.google.android.material.card.MaterialCardView;

public final class FragmentCalendarBinding implements ViewBinding {
  /**
   * Top view of the inflated tree, returned by getRoot. The public root field refers to the same
   * object, because bind passes the cast rootView for both.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each field's declared type must match the class the layout gives that id, or one of its
   * superclasses. bind assigns each lookup result to this type, so a mismatch fails with a
   * ClassCastException instead of a missing-view error.
   */
  @NonNull
  public final TextView birthdayBanner;

  @NonNull
  public final TextView btnCheckIn;

  @NonNull
  public final TextView btnEntryDuty;

  @NonNull
  public final TextView btnEntryLeave;

  @NonNull
  public final TextView btnEntryOvertime;

  @NonNull
  public final TextView btnEntryReplace;

  @NonNull
  public final TextView btnEntrySwap;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPrev;

  @NonNull
  public final Button btnToday;

  @NonNull
  public final TextView calendarDeco;

  /**
   * bind accepts only a view of WrapContentGridView or a subclass under the calendarGrid id.
   */
  @NonNull
  public final WrapContentGridView calendarGrid;

  @NonNull
  public final LinearLayout calendarPanel;

  @NonNull
  public final ScrollView calendarScroll;

  @NonNull
  public final ImageView cartoonImg;

  @NonNull
  public final TextView cartoonQuote;

  @NonNull
  public final LinearLayout cartoonRow;

  @NonNull
  public final MaterialCardView checkinCard;

  @NonNull
  public final TextView decorCloud;

  @NonNull
  public final FrameLayout decorLayer;

  @NonNull
  public final TextView decorPlant;

  @NonNull
  public final TextView decorStar;

  @NonNull
  public final MaterialCardView entryCard;

  @NonNull
  public final TextView festivalCountdown;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView legend;

  @NonNull
  public final TextView monthTitle;

  @NonNull
  public final TextView quoteText;

  /**
   * Same instance as rootView, exposed publicly with the FrameLayout type. bind makes no separate
   * lookup or null check for it.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView streakText;

  @NonNull
  public final MaterialCardView todayCard;

  @NonNull
  public final TextView todayDateText;

  @NonNull
  public final TextView todayStatus;

  @NonNull
  public final TextView todayTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The constructor does no checks of its own and only stores the references.
   */
  private FragmentCalendarBinding(@NonNull FrameLayout rootView, @NonNull TextView birthdayBanner,
      @NonNull TextView btnCheckIn, @NonNull TextView btnEntryDuty,
      @NonNull TextView btnEntryLeave, @NonNull TextView btnEntryOvertime,
      @NonNull TextView btnEntryReplace, @NonNull TextView btnEntrySwap, @NonNull Button btnNext,
      @NonNull Button btnPrev, @NonNull Button btnToday, @NonNull TextView calendarDeco,
      @NonNull WrapContentGridView calendarGrid, @NonNull LinearLayout calendarPanel,
      @NonNull ScrollView calendarScroll, @NonNull ImageView cartoonImg,
      @NonNull TextView cartoonQuote, @NonNull LinearLayout cartoonRow,
      @NonNull MaterialCardView checkinCard, @NonNull TextView decorCloud,
      @NonNull FrameLayout decorLayer, @NonNull TextView decorPlant, @NonNull TextView decorStar,
      @NonNull MaterialCardView entryCard, @NonNull TextView festivalCountdown,
      @NonNull LinearLayout headerLayout, @NonNull TextView legend, @NonNull TextView monthTitle,
      @NonNull TextView quoteText, @NonNull FrameLayout root, @NonNull TextView streakText,
      @NonNull MaterialCardView todayCard, @NonNull TextView todayDateText,
      @NonNull TextView todayStatus, @NonNull TextView todayTitle) {
    this.rootView = rootView;
    this.birthdayBanner = birthdayBanner;
    this.btnCheckIn = btnCheckIn;
    this.btnEntryDuty = btnEntryDuty;
    this.btnEntryLeave = btnEntryLeave;
    this.btnEntryOvertime = btnEntryOvertime;
    this.btnEntryReplace = btnEntryReplace;
    this.btnEntrySwap = btnEntrySwap;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.btnToday = btnToday;
    this.calendarDeco = calendarDeco;
    this.calendarGrid = calendarGrid;
    this.calendarPanel = calendarPanel;
    this.calendarScroll = calendarScroll;
    this.cartoonImg = cartoonImg;
    this.cartoonQuote = cartoonQuote;
    this.cartoonRow = cartoonRow;
    this.checkinCard = checkinCard;
    this.decorCloud = decorCloud;
    this.decorLayer = decorLayer;
    this.decorPlant = decorPlant;
    this.decorStar = decorStar;
    this.entryCard = entryCard;
    this.festivalCountdown = festivalCountdown;
    this.headerLayout = headerLayout;
    this.legend = legend;
    this.monthTitle = monthTitle;
    this.quoteText = quoteText;
    this.root = root;
    this.streakText = streakText;
    this.todayCard = todayCard;
    this.todayDateText = todayDateText;
    this.todayStatus = todayStatus;
    this.todayTitle = todayTitle;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers get the layout's top view
   * without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The root's layout_ attributes then have no
   * container to resolve against, and the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * LayoutInflater.inflate is given parent but attach=false, so the root gets LayoutParams suited
   * to that parent without being added. The optional addView comes afterwards, so bind receives
   * the same root object either way. When attachToParent is true, parent must be non-null, since
   * addView is called on it directly.
   */
  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated view whose top is the fragment_calendar FrameLayout, not only on
   * views from inflate. Each lookup searches rootView's descendants for the id and returns null
   * when none matches. rootView is cast to FrameLayout for both the rootView and root fields, so a
   * top view of another class throws ClassCastException.
   */
  @NonNull
  public static FragmentCalendarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup. When a lookup returns null, the break leaves this labeled
    // block and id still holds the identifier that was not found, which the code after the block
    // reports. Lookups run in field order and stop at the first absent view, so only one missing
    // id is reported even if several are absent.
    missingId: {
      id = R.id.birthdayBanner;
      TextView birthdayBanner = ViewBindings.findChildViewById(rootView, id);
      if (birthdayBanner == null) {
        break missingId;
      }

      id = R.id.btnCheckIn;
      TextView btnCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckIn == null) {
        break missingId;
      }

      id = R.id.btnEntryDuty;
      TextView btnEntryDuty = ViewBindings.findChildViewById(rootView, id);
      if (btnEntryDuty == null) {
        break missingId;
      }

      id = R.id.btnEntryLeave;
      TextView btnEntryLeave = ViewBindings.findChildViewById(rootView, id);
      if (btnEntryLeave == null) {
        break missingId;
      }

      id = R.id.btnEntryOvertime;
      TextView btnEntryOvertime = ViewBindings.findChildViewById(rootView, id);
      if (btnEntryOvertime == null) {
        break missingId;
      }

      id = R.id.btnEntryReplace;
      TextView btnEntryReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnEntryReplace == null) {
        break missingId;
      }

      id = R.id.btnEntrySwap;
      TextView btnEntrySwap = ViewBindings.findChildViewById(rootView, id);
      if (btnEntrySwap == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      Button btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btnToday;
      Button btnToday = ViewBindings.findChildViewById(rootView, id);
      if (btnToday == null) {
        break missingId;
      }

      id = R.id.calendarDeco;
      TextView calendarDeco = ViewBindings.findChildViewById(rootView, id);
      if (calendarDeco == null) {
        break missingId;
      }

      id = R.id.calendarGrid;
      // The generic lookup casts to WrapContentGridView. A view of another class under this id
      // raises ClassCastException here rather than reaching the missing-id message.
      WrapContentGridView calendarGrid = ViewBindings.findChildViewById(rootView, id);
      if (calendarGrid == null) {
        break missingId;
      }

      id = R.id.calendarPanel;
      LinearLayout calendarPanel = ViewBindings.findChildViewById(rootView, id);
      if (calendarPanel == null) {
        break missingId;
      }

      id = R.id.calendarScroll;
      ScrollView calendarScroll = ViewBindings.findChildViewById(rootView, id);
      if (calendarScroll == null) {
        break missingId;
      }

      id = R.id.cartoonImg;
      ImageView cartoonImg = ViewBindings.findChildViewById(rootView, id);
      if (cartoonImg == null) {
        break missingId;
      }

      id = R.id.cartoonQuote;
      TextView cartoonQuote = ViewBindings.findChildViewById(rootView, id);
      if (cartoonQuote == null) {
        break missingId;
      }

      id = R.id.cartoonRow;
      LinearLayout cartoonRow = ViewBindings.findChildViewById(rootView, id);
      if (cartoonRow == null) {
        break missingId;
      }

      id = R.id.checkinCard;
      MaterialCardView checkinCard = ViewBindings.findChildViewById(rootView, id);
      if (checkinCard == null) {
        break missingId;
      }

      id = R.id.decorCloud;
      TextView decorCloud = ViewBindings.findChildViewById(rootView, id);
      if (decorCloud == null) {
        break missingId;
      }

      id = R.id.decorLayer;
      FrameLayout decorLayer = ViewBindings.findChildViewById(rootView, id);
      if (decorLayer == null) {
        break missingId;
      }

      id = R.id.decorPlant;
      TextView decorPlant = ViewBindings.findChildViewById(rootView, id);
      if (decorPlant == null) {
        break missingId;
      }

      id = R.id.decorStar;
      TextView decorStar = ViewBindings.findChildViewById(rootView, id);
      if (decorStar == null) {
        break missingId;
      }

      id = R.id.entryCard;
      MaterialCardView entryCard = ViewBindings.findChildViewById(rootView, id);
      if (entryCard == null) {
        break missingId;
      }

      id = R.id.festivalCountdown;
      TextView festivalCountdown = ViewBindings.findChildViewById(rootView, id);
      if (festivalCountdown == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.legend;
      TextView legend = ViewBindings.findChildViewById(rootView, id);
      if (legend == null) {
        break missingId;
      }

      id = R.id.monthTitle;
      TextView monthTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthTitle == null) {
        break missingId;
      }

      id = R.id.quoteText;
      TextView quoteText = ViewBindings.findChildViewById(rootView, id);
      if (quoteText == null) {
        break missingId;
      }

      // The top view itself fills the root field, so no lookup or null check is needed. It sits
      // between quoteText and streakText, matching the alphabetical order of the fields and
      // constructor parameters.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.streakText;
      TextView streakText = ViewBindings.findChildViewById(rootView, id);
      if (streakText == null) {
        break missingId;
      }

      id = R.id.todayCard;
      MaterialCardView todayCard = ViewBindings.findChildViewById(rootView, id);
      if (todayCard == null) {
        break missingId;
      }

      id = R.id.todayDateText;
      TextView todayDateText = ViewBindings.findChildViewById(rootView, id);
      if (todayDateText == null) {
        break missingId;
      }

      id = R.id.todayStatus;
      TextView todayStatus = ViewBindings.findChildViewById(rootView, id);
      if (todayStatus == null) {
        break missingId;
      }

      id = R.id.todayTitle;
      TextView todayTitle = ViewBindings.findChildViewById(rootView, id);
      if (todayTitle == null) {
        break missingId;
      }

      // Reached only when all thirty-three lookups returned non-null, so every constructor
      // argument satisfies its @NonNull annotation. Argument order must match the constructor's
      // parameter list exactly: many arguments share the TextView type, so a swap would still
      // compile but bind views to the wrong fields.
      return new FragmentCalendarBinding((FrameLayout) rootView, birthdayBanner, btnCheckIn,
          btnEntryDuty, btnEntryLeave, btnEntryOvertime, btnEntryReplace, btnEntrySwap, btnNext,
          btnPrev, btnToday, calendarDeco, calendarGrid, calendarPanel, calendarScroll, cartoonImg,
          cartoonQuote, cartoonRow, checkinCard, decorCloud, decorLayer, decorPlant, decorStar,
          entryCard, festivalCountdown, headerLayout, legend, monthTitle, quoteText, root,
          streakText, todayCard, todayDateText, todayStatus, todayTitle);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, for the
    // message. getResourceName throws Resources.NotFoundException if these resources do not know
    // the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view fails here with a NullPointerException at bind time, so a @NonNull field
    // is never left null for later code to dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
