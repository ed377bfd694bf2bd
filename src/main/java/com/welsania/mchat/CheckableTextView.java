/*
 * A text view that holds a checked flag, exposes it as an extra drawable state so state-list
 * drawables and colors can react, and reports flag changes to one listener. A click only ever sets
 * the flag, while toggle flips it and setChecked sets it directly; each path goes through
 * setChecked, which refreshes drawable state before notifying. The flag survives view state save
 * and restore through the nested SavedState parcel, which is written after the parent's own state.
 * An optional button drawable is attached with this view as its callback, and its intrinsic height
 * becomes the view's minimum height.
 */
package com.welsania.mchat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class CheckableTextView extends AppCompatTextView implements Checkable {

  /**
   * Held for getButtonDrawable; setButtonDrawable keeps it in sync with this view's visibility and
   * drawable state.
   */
  private Drawable buttonDrawable;

  public interface OnCheckedChangeListener {
    void onCheckedChanged(CheckableTextView v, boolean isChecked);
  }

  /**
   * Merged into the drawable state only while checked, so selectors using isChecked match.
   */
  private static final int[] CHECKED_STATE_SET = {
      R.attr.isChecked
  };

  private boolean checked;
  /**
   * Set while the listener runs, so a listener that calls setChecked changes the value without a
   * nested callback.
   */
  private boolean inListener;
  private OnCheckedChangeListener listener;

  public CheckableTextView(Context context) {
    this(context, null);
  }

  public CheckableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    final TypedArray a = context.obtainStyledAttributes(
        attrs, R.styleable.CheckableTextView);
    // Reads isChecked, defaulting to unchecked. No listener is set yet, so this never notifies.
    setChecked(a.getBoolean(R.styleable.CheckableTextView_isChecked, false));
    a.recycle();
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // Redraws so that anything depending on the checked state is repainted.
    invalidate();
  }

  public Drawable getButtonDrawable() {
    return buttonDrawable;
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // Asks for one spare slot so merging the single checked attribute has room.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      TextView.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // Assumes the parcel came from onSaveInstanceState below, which always wraps the parent state
    // in a SavedState.
    SavedState savedState = (SavedState)state;
    super.onRestoreInstanceState(savedState.getSuperState());
    setChecked(savedState.checked);
    requestLayout();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // Force our ancestor class to save its state
    Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState(superState);

    ss.checked = isChecked();
    return ss;
  }

  @Override
  public boolean performClick() {
    // Clicking never unchecks: a checked view stays checked, and the change listener fires before
    // any click listener.
    setChecked(true);

    final boolean handled = super.performClick();
    if (!handled) {
      // View only makes a sound effect if the onClickListener was
      // called, so we'll need to make one here instead.
      playSoundEffect(SoundEffectConstants.CLICK);
    }
    return handled;
  }

  public void setButtonDrawable(int resid) {
    // A resource id of 0 clears the drawable.
    setButtonDrawable(resid != 0 ? getResources().getDrawable(resid) : null);
  }

  public void setButtonDrawable(Drawable d) {
    if (buttonDrawable != d) {
      // Detaches the old drawable so it no longer invalidates or schedules animation frames on
      // this view.
      if (buttonDrawable != null) {
        buttonDrawable.setCallback(null);
        unscheduleDrawable(buttonDrawable);
      }

      buttonDrawable = d;

      if (d != null) {
        d.setCallback(this);
        if (d.isStateful()) {
          // Brings a stateful drawable into line with the current state, including checked.
          d.setState(getDrawableState());
        }
        d.setVisible(getVisibility() == VISIBLE, false);
        setMinHeight(d.getIntrinsicHeight());
      }
    }
  }

  @Override
  public void setChecked(boolean checked) {
    // Setting the same value is a no-op: no refresh and no callback.
    if (this.checked != checked) {
      this.checked = checked;
      refreshDrawableState();

      // Re-entrant change from inside the listener: the state is stored but the outer call is the
      // only one that notifies.
      if (inListener) {
        return;
      }

      inListener = true;
      if (listener != null) {
        listener.onCheckedChanged(this, this.checked);
      }

      inListener = false;
    }
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }

  static class SavedState extends View.BaseSavedState {
    boolean checked;

    private SavedState(Parcel in) {
      super(in);
      // Reads the Boolean that writeToParcel wrote after the parent's data; the read order must
      // match the write order.
      this.checked = (Boolean)in.readValue(SavedState.class.getClassLoader());
    }

    SavedState(Parcelable state) {
      super(state);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeValue(this.checked);
    }

    /**
     * Required by the Parcelable contract to rebuild SavedState from a parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR =
      new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
          return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
          return new SavedState[size];
        }
    };
  }
}
