/*
 * Binds the views of the activity_checkin layout to typed, final fields so callers can use them
 * without their own lookups. Either inflate overload creates the layout through a LayoutInflater
 * and hands its root to bind, and bind can also be called directly on a root inflated elsewhere.
 * bind searches for forty child views in a fixed order and stops at the first one that is absent,
 * then throws. Otherwise it passes all of them to the private constructor, so an instance exists
 * only when every field is filled. The root view fills two fields, rootView and checkinRoot, and
 * no other state is shared.
 */
package com.example.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.attendance.R;

/**
 * Every field is final and set once in the constructor, so an instance never changes which views
 * it points to after bind returns it.
 */
public final class ActivityCheckinBinding implements ViewBinding {
  /**
   * Outermost view of the layout, reachable only through getRoot. It is typed FrameLayout because
   * bind casts the root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnAddNote;

  @NonNull
  public final TextView btnBackHome;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnMorningA;

  @NonNull
  public final TextView btnMorningB;

  @NonNull
  public final TextView btnNightA;

  @NonNull
  public final TextView btnNightB;

  @NonNull
  public final TextView btnSaveReplace;

  /**
   * btnShiftFull, btnShiftMorning and btnShiftNight are typed LinearLayout, not TextView. The
   * layout must declare these ids on LinearLayout views or subclasses of it, or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout btnShiftFull;

  @NonNull
  public final LinearLayout btnShiftMorning;

  @NonNull
  public final LinearLayout btnShiftNight;

  @NonNull
  public final TextView btnSkipReplace;

  /**
   * The same object as rootView. bind fills it by casting the root rather than by searching for a
   * child, which makes the root available as a public field.
   */
  @NonNull
  public final FrameLayout checkinRoot;

  @NonNull
  public final EditText inputAmount;

  @NonNull
  public final EditText inputHours;

  @NonNull
  public final EditText inputNote;

  @NonNull
  public final LinearLayout morningSub;

  @NonNull
  public final LinearLayout nightSub;

  @NonNull
  public final TextView noteDisplay;

  @NonNull
  public final TextView replaceDateText;

  @NonNull
  public final TextView replaceDeco;

  @NonNull
  public final TextView replaceTitle;

  @NonNull
  public final LinearLayout replaceView;

  @NonNull
  public final TextView shiftDateText;

  @NonNull
  public final TextView shiftDeco;

  @NonNull
  public final LinearLayout shiftDetail;

  @NonNull
  public final TextView shiftFullSub;

  @NonNull
  public final TextView shiftFullTitle;

  @NonNull
  public final TextView shiftMorningSub;

  @NonNull
  public final TextView shiftMorningTitle;

  @NonNull
  public final TextView shiftNightSub;

  @NonNull
  public final TextView shiftNightTitle;

  @NonNull
  public final TextView shiftPageTitle;

  /**
   * The only ScrollView among the fields. As with every field, its declared type must match the
   * view class that carries this id in the layout.
   */
  @NonNull
  public final ScrollView shiftView;

  @NonNull
  public final FrameLayout stampBox;

  @NonNull
  public final TextView stampStar;

  @NonNull
  public final TextView stampText;

  @NonNull
  public final FrameLayout starsLayer;

  @NonNull
  public final TextView successBlessing;

  @NonNull
  public final TextView successInfo;

  @NonNull
  public final LinearLayout successView;

  private ActivityCheckinBinding(@NonNull FrameLayout rootView, @NonNull TextView btnAddNote,
      @NonNull TextView btnBackHome, @NonNull TextView btnConfirm, @NonNull TextView btnMorningA,
      @NonNull TextView btnMorningB, @NonNull TextView btnNightA, @NonNull TextView btnNightB,
      @NonNull TextView btnSaveReplace, @NonNull LinearLayout btnShiftFull,
      @NonNull LinearLayout btnShiftMorning, @NonNull LinearLayout btnShiftNight,
      @NonNull TextView btnSkipReplace, @NonNull FrameLayout checkinRoot,
      @NonNull EditText inputAmount, @NonNull EditText inputHours, @NonNull EditText inputNote,
      @NonNull LinearLayout morningSub, @NonNull LinearLayout nightSub,
      @NonNull TextView noteDisplay, @NonNull TextView replaceDateText,
      @NonNull TextView replaceDeco, @NonNull TextView replaceTitle,
      @NonNull LinearLayout replaceView, @NonNull TextView shiftDateText,
      @NonNull TextView shiftDeco, @NonNull LinearLayout shiftDetail,
      @NonNull TextView shiftFullSub, @NonNull TextView shiftFullTitle,
      @NonNull TextView shiftMorningSub, @NonNull TextView shiftMorningTitle,
      @NonNull TextView shiftNightSub, @NonNull TextView shiftNightTitle,
      @NonNull TextView shiftPageTitle, @NonNull ScrollView shiftView,
      @NonNull FrameLayout stampBox, @NonNull TextView stampStar, @NonNull TextView stampText,
      @NonNull FrameLayout starsLayer, @NonNull TextView successBlessing,
      @NonNull TextView successInfo, @NonNull LinearLayout successView) {
    this.rootView = rootView;
    this.btnAddNote = btnAddNote;
    this.btnBackHome = btnBackHome;
    this.btnConfirm = btnConfirm;
    this.btnMorningA = btnMorningA;
    this.btnMorningB = btnMorningB;
    this.btnNightA = btnNightA;
    this.btnNightB = btnNightB;
    this.btnSaveReplace = btnSaveReplace;
    this.btnShiftFull = btnShiftFull;
    this.btnShiftMorning = btnShiftMorning;
    this.btnShiftNight = btnShiftNight;
    this.btnSkipReplace = btnSkipReplace;
    this.checkinRoot = checkinRoot;
    this.inputAmount = inputAmount;
    this.inputHours = inputHours;
    this.inputNote = inputNote;
    this.morningSub = morningSub;
    this.nightSub = nightSub;
    this.noteDisplay = noteDisplay;
    this.replaceDateText = replaceDateText;
    this.replaceDeco = replaceDeco;
    this.replaceTitle = replaceTitle;
    this.replaceView = replaceView;
    this.shiftDateText = shiftDateText;
    this.shiftDeco = shiftDeco;
    this.shiftDetail = shiftDetail;
    this.shiftFullSub = shiftFullSub;
    this.shiftFullTitle = shiftFullTitle;
    this.shiftMorningSub = shiftMorningSub;
    this.shiftMorningTitle = shiftMorningTitle;
    this.shiftNightSub = shiftNightSub;
    this.shiftNightTitle = shiftNightTitle;
    this.shiftPageTitle = shiftPageTitle;
    this.shiftView = shiftView;
    this.stampBox = stampBox;
    this.stampStar = stampStar;
    this.stampText = stampText;
    this.starsLayer = starsLayer;
    this.successBlessing = successBlessing;
    this.successInfo = successInfo;
    this.successView = successView;
  }

  /**
   * Overrides the ViewBinding method with the narrower FrameLayout return type, so callers get the
   * root without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. Because the inflater has no parent to build
   * LayoutParams from, the root's layout_ attributes are not applied.
   */
  @NonNull
  public static ActivityCheckinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or parent.addView throws
   * NullPointerException. A null parent with false is accepted and behaves like the one-argument
   * overload.
   */
  @NonNull
  public static ActivityCheckinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's own attach flag is always false, and parent is passed only so LayoutParams
    // can be built for the root. The inflater returns the parent when it attaches, so attaching is
    // done below instead, and bind always receives the inflated root.
    View root = inflater.inflate(R.layout.activity_checkin, parent, false);
    // The root is added to parent before bind runs. If a view is missing, bind throws, but the
    // root has already been added.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a root from any source, provided it is a FrameLayout that holds every required id.
   * Views are found, not created, so the fields point at whatever views exist under rootView when
   * this runs.
   */
  @NonNull
  public static ActivityCheckinBinding bind(@NonNull View rootView) {
    // Looks up every required child view; breaks out with the id of the first one missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the error code after it, with id
    // still holding the resource id being searched for. The return inside the block is the only
    // exit that does not throw.
    missingId: {
      // Assigning id before each lookup is what makes the error name the right view. A lookup
      // added without first updating id would report the previous view's name.
      id = R.id.btnAddNote;
      // findChildViewById is generic, so the view it returns is cast to the declared local type on
      // assignment. A view of another class under this id makes bind throw ClassCastException
      // instead of the missing-view error.
      TextView btnAddNote = ViewBindings.findChildViewById(rootView, id);
      if (btnAddNote == null) {
        break missingId;
      }

      id = R.id.btnBackHome;
      TextView btnBackHome = ViewBindings.findChildViewById(rootView, id);
      if (btnBackHome == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnMorningA;
      TextView btnMorningA = ViewBindings.findChildViewById(rootView, id);
      if (btnMorningA == null) {
        break missingId;
      }

      id = R.id.btnMorningB;
      TextView btnMorningB = ViewBindings.findChildViewById(rootView, id);
      if (btnMorningB == null) {
        break missingId;
      }

      id = R.id.btnNightA;
      TextView btnNightA = ViewBindings.findChildViewById(rootView, id);
      if (btnNightA == null) {
        break missingId;
      }

      id = R.id.btnNightB;
      TextView btnNightB = ViewBindings.findChildViewById(rootView, id);
      if (btnNightB == null) {
        break missingId;
      }

      id = R.id.btnSaveReplace;
      TextView btnSaveReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveReplace == null) {
        break missingId;
      }

      id = R.id.btnShiftFull;
      LinearLayout btnShiftFull = ViewBindings.findChildViewById(rootView, id);
      if (btnShiftFull == null) {
        break missingId;
      }

      id = R.id.btnShiftMorning;
      LinearLayout btnShiftMorning = ViewBindings.findChildViewById(rootView, id);
      if (btnShiftMorning == null) {
        break missingId;
      }

      id = R.id.btnShiftNight;
      LinearLayout btnShiftNight = ViewBindings.findChildViewById(rootView, id);
      if (btnShiftNight == null) {
        break missingId;
      }

      id = R.id.btnSkipReplace;
      TextView btnSkipReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipReplace == null) {
        break missingId;
      }

      // No lookup and no null check here: the root itself fills checkinRoot. The cast throws
      // ClassCastException if rootView is not a FrameLayout, and it does so before any remaining
      // children are searched.
      FrameLayout checkinRoot = (FrameLayout) rootView;

      id = R.id.inputAmount;
      EditText inputAmount = ViewBindings.findChildViewById(rootView, id);
      if (inputAmount == null) {
        break missingId;
      }

      // Example: if both inputHours and successView are absent, the chain stops here with id set
      // to inputHours. Only that view is reported, and the lookups after it never run.
      id = R.id.inputHours;
      EditText inputHours = ViewBindings.findChildViewById(rootView, id);
      if (inputHours == null) {
        break missingId;
      }

      id = R.id.inputNote;
      EditText inputNote = ViewBindings.findChildViewById(rootView, id);
      if (inputNote == null) {
        break missingId;
      }

      id = R.id.morningSub;
      LinearLayout morningSub = ViewBindings.findChildViewById(rootView, id);
      if (morningSub == null) {
        break missingId;
      }

      id = R.id.nightSub;
      LinearLayout nightSub = ViewBindings.findChildViewById(rootView, id);
      if (nightSub == null) {
        break missingId;
      }

      id = R.id.noteDisplay;
      TextView noteDisplay = ViewBindings.findChildViewById(rootView, id);
      if (noteDisplay == null) {
        break missingId;
      }

      id = R.id.replaceDateText;
      TextView replaceDateText = ViewBindings.findChildViewById(rootView, id);
      if (replaceDateText == null) {
        break missingId;
      }

      id = R.id.replaceDeco;
      TextView replaceDeco = ViewBindings.findChildViewById(rootView, id);
      if (replaceDeco == null) {
        break missingId;
      }

      id = R.id.replaceTitle;
      TextView replaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (replaceTitle == null) {
        break missingId;
      }

      id = R.id.replaceView;
      LinearLayout replaceView = ViewBindings.findChildViewById(rootView, id);
      if (replaceView == null) {
        break missingId;
      }

      id = R.id.shiftDateText;
      TextView shiftDateText = ViewBindings.findChildViewById(rootView, id);
      if (shiftDateText == null) {
        break missingId;
      }

      id = R.id.shiftDeco;
      TextView shiftDeco = ViewBindings.findChildViewById(rootView, id);
      if (shiftDeco == null) {
        break missingId;
      }

      id = R.id.shiftDetail;
      LinearLayout shiftDetail = ViewBindings.findChildViewById(rootView, id);
      if (shiftDetail == null) {
        break missingId;
      }

      id = R.id.shiftFullSub;
      TextView shiftFullSub = ViewBindings.findChildViewById(rootView, id);
      if (shiftFullSub == null) {
        break missingId;
      }

      id = R.id.shiftFullTitle;
      TextView shiftFullTitle = ViewBindings.findChildViewById(rootView, id);
      if (shiftFullTitle == null) {
        break missingId;
      }

      id = R.id.shiftMorningSub;
      TextView shiftMorningSub = ViewBindings.findChildViewById(rootView, id);
      if (shiftMorningSub == null) {
        break missingId;
      }

      id = R.id.shiftMorningTitle;
      TextView shiftMorningTitle = ViewBindings.findChildViewById(rootView, id);
      if (shiftMorningTitle == null) {
        break missingId;
      }

      id = R.id.shiftNightSub;
      TextView shiftNightSub = ViewBindings.findChildViewById(rootView, id);
      if (shiftNightSub == null) {
        break missingId;
      }

      id = R.id.shiftNightTitle;
      TextView shiftNightTitle = ViewBindings.findChildViewById(rootView, id);
      if (shiftNightTitle == null) {
        break missingId;
      }

      id = R.id.shiftPageTitle;
      TextView shiftPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (shiftPageTitle == null) {
        break missingId;
      }

      id = R.id.shiftView;
      ScrollView shiftView = ViewBindings.findChildViewById(rootView, id);
      if (shiftView == null) {
        break missingId;
      }

      id = R.id.stampBox;
      FrameLayout stampBox = ViewBindings.findChildViewById(rootView, id);
      if (stampBox == null) {
        break missingId;
      }

      id = R.id.stampStar;
      TextView stampStar = ViewBindings.findChildViewById(rootView, id);
      if (stampStar == null) {
        break missingId;
      }

      id = R.id.stampText;
      TextView stampText = ViewBindings.findChildViewById(rootView, id);
      if (stampText == null) {
        break missingId;
      }

      id = R.id.starsLayer;
      FrameLayout starsLayer = ViewBindings.findChildViewById(rootView, id);
      if (starsLayer == null) {
        break missingId;
      }

      id = R.id.successBlessing;
      TextView successBlessing = ViewBindings.findChildViewById(rootView, id);
      if (successBlessing == null) {
        break missingId;
      }

      id = R.id.successInfo;
      TextView successInfo = ViewBindings.findChildViewById(rootView, id);
      if (successInfo == null) {
        break missingId;
      }

      id = R.id.successView;
      LinearLayout successView = ViewBindings.findChildViewById(rootView, id);
      if (successView == null) {
        break missingId;
      }

      // Reached only when all forty lookups succeeded, so every argument is non-null. rootView is
      // cast again here and ends up both as the private root and, through checkinRoot, as a public
      // field.
      return new ActivityCheckinBinding((FrameLayout) rootView, btnAddNote, btnBackHome, btnConfirm,
          btnMorningA, btnMorningB, btnNightA, btnNightB, btnSaveReplace, btnShiftFull,
          btnShiftMorning, btnShiftNight, btnSkipReplace, checkinRoot, inputAmount, inputHours,
          inputNote, morningSub, nightSub, noteDisplay, replaceDateText, replaceDeco, replaceTitle,
          replaceView, shiftDateText, shiftDeco, shiftDetail, shiftFullSub, shiftFullTitle,
          shiftMorningSub, shiftMorningTitle, shiftNightSub, shiftNightTitle, shiftPageTitle,
          shiftView, stampBox, stampStar, stampText, starsLayer, successBlessing, successInfo,
          successView);
    }
    // getResourceName returns the full package:type/entry form, so a missing inputHours gives a
    // message ending in :id/inputHours. If id is unknown to rootView's resources, the call throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces here, when binding, instead of later at the first use of a field that
    // would otherwise be null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
