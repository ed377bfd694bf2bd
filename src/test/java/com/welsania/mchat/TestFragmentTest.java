/*
 * Robolectric tests of the quiz tab, starting with the info dialog that opens with it and the
 * preference that stops it. A full pass through all twenty questions then checks the question
 * text, the progress and that yes and no exclude each other. It also checks the next button's
 * enabling and label, and the answers handed to the results fragment.
 */
package com.welsania.mchat;

import static com.welsania.mchat.MainActivityTest.idle;
import static com.welsania.mchat.MainActivityTest.shown;
import static com.welsania.mchat.MainActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsania.mchat.fragments.TestResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {
  private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

  /**
   * Goes home first so the test tab is opened again on each call, then returns the latest dialog
   * only if it is still showing, else null.
   */
  private InfoDialog openTestTab() {
    tap(activity, R.id.navigation_home);
    tap(activity, R.id.navigation_test);
    Dialog latest = ShadowDialog.getLatestDialog();
    return latest != null && latest.isShowing() ? (InfoDialog) latest : null;
  }

  /**
   * Sets the stop checkbox, presses OK and drains the looper; afterwards the dialog must be
   * closed.
   */
  private static void pressOk(InfoDialog dialog, boolean stopShowing) {
    ((CheckBox) dialog.findViewById(R.id.stop_show_more)).setChecked(stopShowing);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void infoDialogShowsUntilStopped() {
    InfoDialog dialog = openTestTab();
    assertEquals(activity.getString(R.string.app_name),
        shadowOf(dialog).getTitle().toString());
    assertEquals(activity.getString(R.string.test_title),
        ((TextView) dialog.findViewById(R.id.text)).getText().toString());
    pressOk(dialog, false);
    // Pressing OK with the checkbox cleared writes no stopInfoDialog key at all.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("stopInfoDialog"));

    dialog = openTestTab();
    pressOk(dialog, true);
    assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("stopInfoDialog", false));
    // With the preference set, opening the tab shows no dialog.
    assertEquals(null, openTestTab());
  }

  @Test
  public void twentyAnswersReachTheResults() {
    openTestTab();
    View v = shown(activity).getView();
    TextView question = v.findViewById(R.id.textQuestion);
    CheckableTextView yes = v.findViewById(R.id.text_yes);
    CheckableTextView no = v.findViewById(R.id.text_no);
    Button next = v.findViewById(R.id.button_next_question);
    ProgressBar progress = v.findViewById(R.id.testProgress);
    assertEquals(20, progress.getMax());
    int[] expected = new int[20];
    for (int i = 0; i < 20; i++) {
      // Question strings hold HTML, so the comparison uses their rendered text.
      assertEquals(Html.fromHtml(MChatQuestions.questions[i], 0).toString(), question.getText().toString());
      assertEquals(i + 1, progress.getProgress());
      assertFalse(next.isEnabled());
      assertFalse(yes.isChecked() || no.isChecked());
      assertEquals(activity.getString(R.string.select_please), next.getText().toString());
      yes.performClick();
      assertTrue(next.isEnabled());
      // Yes and no are exclusive: clicking no unchecks yes, and clicking yes afterwards unchecks
      // no.
      no.performClick();
      assertTrue(no.isChecked());
      assertFalse(yes.isChecked());
      // Every third question from the first (indices 0, 3, ..., 18) ends on yes, encoded as 1; the
      // rest end on no, encoded as 0.
      expected[i] = i % 3 == 0 ? 1 : 0;
      if (expected[i] == 1) {
        yes.performClick();
        assertFalse(no.isChecked());
      }
      // The button reads test_rate on the last question and next_question on every earlier one.
      assertEquals(activity.getString(i == 19 ? R.string.test_rate : R.string.next_question),
          next.getText().toString());
      next.performClick();
    }
    idle();
    assertTrue(shown(activity) instanceof TestResultsFragment);
    assertEquals(activity.getString(R.string.title_activity_test_results), activity.getSupportActionBar().getTitle());
    assertArrayEquals(expected, shown(activity).getArguments().getIntArray("answers"));
  }
}
