/*
 * Runs the questionnaire one question at a time. onCreateView builds the answer array and shows
 * the current question. A Yes or No tap checks one option and enables Next, and Next stores 1 or 0
 * at the current index, moves the index on and calls advance. Once the index passes the last
 * question, advance hands the array to the host activity through Callbacks, which
 * onActivityCreated casts from the activity and onDetach clears. The index and answers survive
 * recreation through the saved-state bundle.
 */
package com.welsania.mchat.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welsania.mchat.CheckableTextView;
import com.welsania.mchat.InfoDialog;
import com.welsania.mchat.MChatQuestions;
import com.welsania.mchat.R;

public class TestFragment extends Fragment {

    /**
     * Implemented by the hosting activity; onQuizFinished receives one entry per question, 1 for
     * yes and 0 for no.
     */
    public interface Callbacks {
        public void onQuizFinished(int[] answers);
    }

    private Callbacks callbacks;
    /**
     * Zero-based index of the question on screen; it equals the question count once the last
     * answer is stored.
     */
    private int questionIndex;
    private TextView questionText;
    private CheckableTextView yesOption, noOption;
    private Button nextButton;
    /**
     * One slot per question, -1 until answered; this same array is what onQuizFinished receives.
     */
    private int[] answers;
    private ProgressBar progressBar;
    private int questionCount;
    private int answerState = 0; // 0 the question has appeared but no answer was selected, 1 an answer was selected

    public static Fragment newInstance() {
        return new TestFragment();
    }

    /**
     * Called after Next has stored an answer and incremented questionIndex. With 20 questions,
     * storing the answer at index 19 makes the index 20, which fails the bound check, so the quiz
     * ends instead of reading past the question array.
     */
    private void advance() {
        if (questionIndex < MChatQuestions.questions.length) {
            showQuestion(MChatQuestions.questions[questionIndex]);
            updateProgress(questionIndex + 1);
            resetSelection();
        } else {
            // questionnaire finished
            callbacks.onQuizFinished(answers);
        }
    }

    /**
     * Unchecks both options before the new question, so updateNextButton finds neither checked and
     * shows the select prompt, and Next stays disabled until a choice is made.
     */
    private void resetSelection() {
        answerState = 0;
        noOption.setChecked(false);
        yesOption.setChecked(false);
        updateNextButton();
        nextButton.setEnabled(false);
    }

    /**
     * Checks No and unchecks Yes so at most one option is checked; the states are set before
     * updateNextButton because it reads them to pick the label.
     */
    private void selectNo() {
        Log.i("TestFragment", "selectNo");
        answerState = 1;
        noOption.setChecked(true);
        yesOption.setChecked(false);
        updateNextButton();
        nextButton.setEnabled(true);
    }

    private void selectYes() {
        Log.i("TestFragment", "selectYes");
        answerState = 1;
        yesOption.setChecked(true);
        noOption.setChecked(false);
        updateNextButton();
        nextButton.setEnabled(true);
    }

    /**
     * A checked option on the last question gives the rating label, a checked option elsewhere
     * gives the next-question label, and no checked option gives the select prompt.
     */
    private void updateNextButton() {
        if (yesOption.isChecked() || noOption.isChecked()) {
            if (questionIndex == MChatQuestions.questions.length - 1) {
                nextButton.setText(getString(R.string.test_rate));
            } else {
                nextButton.setText(getString(R.string.next_question));
            }
        } else {
            nextButton.setText(getString(R.string.select_please));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is cleared here and assigned again in onActivityCreated().
        callbacks = null;
    }

    /**
     * Runs on every resume, so the info dialog reappears each time until the stopInfoDialog
     * preference is true.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // don't show the dialog if 'stopInfoDialog' pref is set to true
        if (!preferences.getBoolean("stopInfoDialog", false)) {
            InfoDialog infoDialog = new InfoDialog(getActivity());
            infoDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        answerState = 0;
        View v = inflater.inflate(R.layout.fragment_test, parent, false);
        nextButton = v.findViewById(R.id.button_next_question);
        questionText = v.findViewById(R.id.textQuestion);

        yesOption  = v.findViewById(R.id.text_yes);
        // Taps go through selectYes and selectNo, which keep the two options exclusive; the
        // checked-change listeners below only log.
        yesOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TestFragment", "answerYes onClick");
                selectYes();
            }
        });
        yesOption.setOnCheckedChangeListener(new CheckableTextView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableTextView ctv, boolean isChecked) {
                Log.i("TestFragment", "answerYes onCheckedChanged");
            }
        });
        noOption = v.findViewById(R.id.text_no);
        noOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TestFragment", "answerNo onClick");
                selectNo();
            }
        });
        noOption.setOnCheckedChangeListener(new CheckableTextView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableTextView ctv, boolean isChecked) {
                Log.i("TestFragment", "answerNo onCheckedChanged");
            }
        });

        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TestFragment", "nextButton click");
                // When answerState is 1, the checked option decides the stored value, Yes giving 1
                // and anything else 0, before the index moves on.
                if (answerState == 0) {
                    // no answer was selected yet
                    // disable the 'next' button and wait for the user to select a positive or negative response
                    nextButton.setEnabled(false);
                    answerState = 1;
                } else {
                    answerState = 0;
                    if (yesOption.isChecked()) {
                        answers[questionIndex] = 1;
                    } else {
                        answers[questionIndex] = 0;
                    }
                    questionIndex++;
                    advance();
                }
            }
        });

        // The bar's maximum is the question count and its progress is questionIndex + 1, so the
        // first question shows as 1 of N.
        questionCount = MChatQuestions.questions.length;
        progressBar = v.findViewById(R.id.testProgress);
        if (progressBar != null) {
            progressBar.setMax(questionCount);
        }

        questionIndex = 0;
        // initialize the answers array
        answers = new int[questionCount];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = -1;
        }
        // A restored bundle replaces the fresh index and the -1 array, so answers given before
        // recreation are kept.
        if (state != null) {
            questionIndex = state.getInt("questionIndex");
            answers = state.getIntArray("answers");
        }
        // The current question (question one unless restored) is shown here directly. Neither
        // option is checked yet, so updateNextButton sets the select prompt.
        showQuestion(MChatQuestions.questions[questionIndex]);
        updateProgress(questionIndex + 1);
        updateNextButton();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("questionIndex", questionIndex);
        outState.putIntArray("answers", answers);
    }

    @Override
    public void onViewStateRestored(Bundle state) {
        super.onViewStateRestored(state);
        // The options restore their checked state themselves; a restored choice makes Next usable.
        if (yesOption.isChecked()) {
            selectYes();
        } else if (noOption.isChecked()) {
            selectNo();
        }
    }

    private void updateProgress(int n) {
        if (progressBar != null) {
            progressBar.setProgress(n);
        }
    }

    /**
     * Renders the question's HTML markup, using compact mode on Android N and later and the
     * single-argument call below it, then slides the text in. It also disables Next and resets
     * answerState, so every shown question starts unanswered.
     */
    private void showQuestion(String question) {
        Log.i("TestFragment", "showQuestion " + questionIndex);
        Spanned formattedQuestion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N? Html.fromHtml(question, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(question);
        Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        questionText.setText(formattedQuestion);
        questionText.startAnimation(an);
        nextButton.setEnabled(false);
        answerState = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            callbacks = (Callbacks) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement Callbacks.");
        }
    }

}
