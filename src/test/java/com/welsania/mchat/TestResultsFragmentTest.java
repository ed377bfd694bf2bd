/*
 * Robolectric tests of the results fragment, fed answers directly through
 * MainActivity.onQuizFinished. They check the points, risk band text and band background for given
 * answers, and that there is one answer card per question. They also check the empty result when a
 * question is unanswered and the report shared through a chooser. riskOn builds answer arrays with
 * a known number of risk answers, and assertBand checks one band at a time.
 */
package com.welsania.mchat;

import static com.welsania.mchat.MainActivityTest.idle;
import static com.welsania.mchat.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestResultsFragmentTest {
  private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

  /** The answers with no risk, then the given questions (1-based) answered the other way. */
  private static int[] riskOn(int... questions) {
    int[] answers = new int[20];
    for (int i = 0; i < 20; i++) {
      // The no-risk baseline is no (0) for questions 2, 5 and 12 and yes (1) for every other
      // question.
      answers[i] = i == 1 || i == 4 || i == 11 ? 0 : 1;
    }
    for (int q : questions) {
      // Flips between 0 and 1, so each listed question adds one risk point; for example, riskOn(2,
      // 5) scores 2.
      answers[q - 1] = 1 - answers[q - 1];
    }
    return answers;
  }

  private View finish(int[] answers) {
    activity.onQuizFinished(answers);
    idle();
    return shown(activity).getView();
  }

  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  /**
   * Checks the points text, the rating and report taken from row band of RISK_MESSAGES, and the
   * drawable resource behind the rating background.
   */
  private void assertBand(int[] answers, String points, int band, int background) {
    View v = finish(answers);
    assertEquals(points, text(v, R.id.pointsValue));
    assertEquals(RiskMessages.RISK_MESSAGES[band][0], text(v, R.id.ratingsValue));
    assertEquals(RiskMessages.RISK_MESSAGES[band][1], text(v, R.id.report));
    assertEquals(background,
        shadowOf(v.findViewById(R.id.ratingsValue).getBackground()).getCreatedFromResId());
  }

  @Test
  public void bandsFollowThePoints() {
    // By these cases, 2 points is low risk, 3 to 7 points is medium and 8 points is high.
    assertBand(riskOn(2, 5), "2", 0, R.drawable.risk_low);
    assertBand(riskOn(2, 5, 12), "3", 1, R.drawable.risk_medium);
    assertBand(riskOn(1, 3, 4, 6, 7, 8, 9), "7", 1, R.drawable.risk_medium);
    assertBand(riskOn(10, 11, 13, 14, 15, 16, 17, 18), "8", 2, R.drawable.risk_high);
    // Flipping question 20 makes its answer no, while question 1 stays yes.
    View v = finish(riskOn(20));
    LinearLayout cards = v.findViewById(R.id.test_answers);
    assertEquals(20, cards.getChildCount());
    View last = cards.getChildAt(19);
    assertEquals("20", text(last, R.id.qIndex));
    // The card text must not contain the raw <b> tags from the question string.
    assertFalse(text(last, R.id.qText).contains("<b>"));
    assertEquals(activity.getString(R.string.answer_no), text(last, R.id.qAnswer));
    assertEquals(activity.getString(R.string.answer_yes), text(cards.getChildAt(0), R.id.qAnswer));
  }

  @Test
  public void unansweredQuestionShowsNoScore() {
    int[] answers = riskOn();
    // A value of -1 marks an unanswered question, which leaves points and rating empty, adds no
    // answer cards and starts the report with a notice.
    answers[7] = -1;
    View v = finish(answers);
    assertEquals("", text(v, R.id.pointsValue));
    assertEquals("", text(v, R.id.ratingsValue));
    assertTrue(text(v, R.id.report).startsWith("Не сте отговорили на всички въпроси."));
    assertEquals(0, ((LinearLayout) v.findViewById(R.id.test_answers)).getChildCount());
  }

  @Test
  public void shareSendsTheReport() {
    finish(riskOn(2, 5, 12)).findViewById(R.id.fab).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(activity.getString(R.string.intent_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/html", send.getType());
    assertEquals(activity.getString(R.string.subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
    String text = send.getStringExtra(Intent.EXTRA_TEXT);
    // The shared text opens with the report, a blank line, the points label followed by 3, another
    // blank line and the rating, then one block per question.
    assertTrue(text.startsWith(RiskMessages.RISK_MESSAGES[1][1] + "\n\n"
        + activity.getString(R.string.points_label) + "3\n\n"
        + activity.getString(R.string.rating_label) + ": " + RiskMessages.RISK_MESSAGES[1][0] + "\n"));
    assertTrue(text.contains(sharedYes(1)));
    assertFalse(text.contains("<b>"));
    assertTrue(text.endsWith(sharedYes(20)));
  }

  /** The shared lines of question n (1-based) answered yes, without its bold tags. */
  private String sharedYes(int n) {
    // Each block is the number, the question, the answer and a blank line, so the report ends with
    // question 20's block.
    return n + ". " + MChatQuestions.questions[n - 1].replace("<b>", "").replace("</b>", "")
        + "\n" + activity.getString(R.string.answer_yes) + "\n\n";
  }
}
