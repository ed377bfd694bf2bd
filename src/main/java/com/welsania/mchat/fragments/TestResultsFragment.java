/*
 * Shows the outcome of a finished questionnaire. newInstance stores the answer array in the
 * fragment arguments, and onCreateView reads it back, scores it, picks one of three risk messages
 * and adds one card per question with its yes or no answer. If any answer is still -1, only a
 * fixed message is shown and no score or cards. The floating button builds a text summary from the
 * views already filled in and offers it through the system share chooser.
 */
package com.welsania.mchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welsania.mchat.MChatQuestions;
import com.welsania.mchat.R;
import com.welsania.mchat.RiskMessages;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TestResultsFragment extends Fragment {
    private int[] answers;
    private TextView reportView, pointsView, ratingView;

    /**
     * The answers travel in the arguments bundle, which the framework keeps across fragment
     * recreation; 1 means yes and 0 means no.
     */
    public static TestResultsFragment newInstance(int[] answers) {
        TestResultsFragment fragment = new TestResultsFragment();
        Bundle args = new Bundle();
        args.putIntArray("answers", answers);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Points, rating and report are read back from the TextViews, so the text matches what
     * onCreateView displayed. Each question follows with its number, its text with bold tags
     * removed, and Yes when its answer is 1 or No otherwise.
     */
    private void shareResults() {
        Intent shareResultsIntent = new Intent(Intent.ACTION_SEND);
        shareResultsIntent.setType("text/html");
        shareResultsIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
        String pointsString = getString(R.string.points_label) + pointsView.getText().toString() + "\n";
        String ratingString = getString(R.string.rating_label)+": " + ratingView.getText().toString() + "\n";
        String msg = reportView.getText().toString() + "\n";
        String questionString;
        StringBuilder htmlString = new StringBuilder().append(msg).append("\n").append(pointsString).append("\n").append(ratingString);
        for (int i = 0; i < MChatQuestions.questions.length; i++) {
            questionString = MChatQuestions.questions[i];
            // remove <b> tags from the question label
            questionString = questionString.replace("<b>", "").replace("</b>", "");
            htmlString.append(i + 1).append(". ").append(questionString).append("\n").
                    append(getString(answers[i] == 1 ? R.string.answer_yes : R.string.answer_no)).append("\n\n");
        }
        shareResultsIntent.putExtra(Intent.EXTRA_TEXT, htmlString.toString());
        startActivity(Intent.createChooser(shareResultsIntent, getResources().getString(R.string.intent_title)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test_results, parent, false);

        reportView = v.findViewById(R.id.report);
        pointsView = v.findViewById(R.id.pointsValue);
        ratingView = v.findViewById(R.id.ratingsValue);
        int points = 0;
        answers = getArguments().getIntArray("answers");
        // Any -1 slot, meaning a question left unanswered, clears this flag.
        int allQuestionsAnswered = 1;
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] == -1) {
                allQuestionsAnswered = 0;
            }
        }
        if (allQuestionsAnswered == 0) {
            // this shouldn't happen, the TestFragment should prevent entering this fragment with partial answers,
            // but check in case this happens and display a message to the user
            pointsView.setText("");
            ratingView.setText("");
            reportView.setText("Не сте отговорили на всички въпроси. \n Опитайте отново.");
        } else {
            // check total number of points
            if (answers[0] == 0) points++;
            if (answers[1] == 1) points++;
            if (answers[2] == 0) points++;
            if (answers[3] == 0) points++;
            if (answers[4] == 1) points++;
            if (answers[5] == 0) points++;
            if (answers[6] == 0) points++;
            if (answers[7] == 0) points++;
            if (answers[8] == 0) points++;
            if (answers[9] == 0) points++;
            if (answers[10] == 0) points++;
            if (answers[11] == 1) points++;
            if (answers[12] == 0) points++;
            if (answers[13] == 0) points++;
            if (answers[14] == 0) points++;
            if (answers[15] == 0) points++;
            if (answers[16] == 0) points++;
            if (answers[17] == 0) points++;
            if (answers[18] == 0) points++;
            if (answers[19] == 0) points++;

            pointsView.setText(String.valueOf(points));
            // Bands are 0 to 2 points low, 3 to 7 medium, and 8 or more high; each band sets the
            // rating text, its background drawable and the report from the matching RISK_MESSAGES
            // row.
            if (points < 3) {
                ratingView.setText(RiskMessages.RISK_MESSAGES[0][0]);
                ratingView.setBackgroundResource(R.drawable.risk_low);
                reportView.setText(RiskMessages.RISK_MESSAGES[0][1]);
            } else if (points < 8) {
                ratingView.setText(RiskMessages.RISK_MESSAGES[1][0]);
                ratingView.setBackgroundResource(R.drawable.risk_medium);
                reportView.setText(RiskMessages.RISK_MESSAGES[1][1]);
            } else {
                ratingView.setText(RiskMessages.RISK_MESSAGES[2][0]);
                ratingView.setBackgroundResource(R.drawable.risk_high);
                reportView.setText(RiskMessages.RISK_MESSAGES[2][1]);
            }

            LinearLayout container = v.findViewById(R.id.test_answers);
            View vi = null;
            // Each card is inflated without attaching and then added, so the cards appear in
            // question order, numbered from 1.
            for (int i = 0; i < MChatQuestions.questions.length; i++) {
                vi = inflater.inflate(R.layout.card_test_item, container, false);

                TextView qIndex = vi.findViewById(R.id.qIndex);
                qIndex.setText(String.valueOf(i+1));
                TextView qText = vi.findViewById(R.id.qText);
                qText.setText(Html.fromHtml(MChatQuestions.questions[i]));
                TextView qAnswer = vi.findViewById(R.id.qAnswer);
                qAnswer.setText(getString((answers[i] == 1 ? R.string.answer_yes : R.string.answer_no)));
                container.addView(vi);
            }
        }

        // The share action is set up after either branch, from whatever the views now hold.
        FloatingActionButton fab = v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareResults();
            }
        });

        return v;
    }

}
