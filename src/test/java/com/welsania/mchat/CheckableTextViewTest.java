/*
 * Robolectric tests of CheckableTextView. They cover how clicks, toggle and listener callbacks
 * change the checked state, and how that state reaches the drawable state. They also check that
 * the state survives a save and restore through a Parcel and can be set from a layout attribute.
 */
package com.welsania.mchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CheckableTextViewTest {
  private final Activity activity = Robolectric.setupActivity(MainActivity.class);
  private final CheckableTextView view = new CheckableTextView(activity);
  private int calls;

  /**
   * True when the view has merged R.attr.isChecked into its drawable state, which is the state
   * that state-based drawables react to.
   */
  private boolean showsChecked() {
    return Arrays.stream(view.getDrawableState()).anyMatch(s -> s == R.attr.isChecked);
  }

  @Test
  public void clickChecksAndNotifiesOncePerChange() {
    view.setOnCheckedChangeListener((v, isChecked) -> {
      calls++;
      // This change made from inside the callback must take effect without a second notification,
      // so calls stays at 1 and the view ends unchecked.
      v.setChecked(false);
    });
    view.performClick();
    assertEquals(1, calls);
    assertFalse(view.isChecked());
    view.setOnCheckedChangeListener((v, isChecked) -> calls++);
    view.performClick();
    assertTrue(view.isChecked());
    assertTrue(showsChecked());
    // A click on an already checked view leaves it checked and sends no notification, so calls
    // stays at 2; only toggle unchecks it here.
    view.performClick();
    assertEquals(2, calls);
    view.toggle();
    assertFalse(showsChecked());
    assertEquals(3, calls);
  }

  @Test
  public void checkedStateSurvivesSaveAndRestore() {
    view.setChecked(true);
    Parcel parcel = Parcel.obtain();
    view.onSaveInstanceState().writeToParcel(parcel, 0);
    // Rewinds the parcel so that createFromParcel reads from the first written byte.
    parcel.setDataPosition(0);
    Parcelable state = CheckableTextView.SavedState.CREATOR.createFromParcel(parcel);
    CheckableTextView restored = new CheckableTextView(activity);
    restored.onRestoreInstanceState(state);
    assertTrue(restored.isChecked());
  }

  @Test
  public void layoutAttributeSetsTheState() {
    CheckableTextView fromLayout = new CheckableTextView(activity,
        Robolectric.buildAttributeSet().addAttribute(R.attr.isChecked, "true").build());
    assertTrue(fromLayout.isChecked());
  }
}
