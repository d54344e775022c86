/*
 * Hosts the safety-question screen of the app lock in one of two modes chosen by setQuestionType:
 * a setting panel, where the user picks one of three preset questions or writes their own, and a
 * verifying panel, which checks an answer against the stored one. initViews must run first,
 * because each panel puts its inflated layout into the shared container and then finds its child
 * views through this view. Each panel owns a QuestionAnswerPanel, which takes the answer either as
 * typed text or as a month/day pair from two pickers, depending on the question. The submit view
 * calls the active panel's submit, which on success hands the current type to the registered
 * callback.
 */
package com.drarivik.app_lock.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import ks.cm.antivirus.hash.HashUtil;
import com.drarivik.browser.report.LockerSettingsReport;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.IconFontTextView;
import com.drarivik.browser.view.impl.KTitle;
import com.drarivik.browser.widget.MaterialRippleLayout;
import com.telbenex.cc.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class SetAppLockQuestionView extends LinearLayout implements View.OnClickListener {

    /**
     * Both question layouts are inflated without a parent so that a panel can later add one of
     * them to the container. The title bar and the submit view both send clicks to onClick, which
     * acts only on the submit view.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        questionContainer = (LinearLayout)findViewById(R.id.h0);
        verifyQuestionView = inflater.inflate(R.layout.cf, null);
        setQuestionView = inflater.inflate(R.layout.ce, null);
        titleBar = (KTitle)findViewById(R.id.zq);
        titleBar.setOnClickListener(this);
        findViewById(R.id.x4).setOnClickListener(this);
    }

    private KTitle titleBar;

    /**
     * Type given to setQuestionType; it is passed back unchanged to the completion callback.
     */
    private int questionType;

    private View setQuestionView, verifyQuestionView;

    private LinearLayout questionContainer;

    /**
     * Type 2 builds the verifying panel, and types 1 and 3 build the setting panel and send a
     * settings report; only these three values select a panel. initViews must have run, because
     * each panel constructor fills questionContainer.
     */
    public void setQuestionType(int type) {
        questionType = type;
        if (type == 2) {
            titleBar.setTitle(R.string.av);
            questionController = new VerifyQuestionPanel();
        } else if ((type == 1) || (type == 3)) {
            titleBar.setTitle(R.string.tf);
            LockerSettingsReport.reportLockerSettings((byte)8);
            questionController = new SafeQuestionPanel();
        }
    }

    /**
     * Panel whose submit runs when the submit view is clicked; each setQuestionType call replaces
     * it.
     */
    private QuestionViewController questionController;

    @Override
    public void onClick(View v) {
        // Clicks on the title bar also arrive here, but they match no case.
        switch (v.getId()) {
            case R.id.x4:
                questionController.submit();
                break;
        }
    }

    private interface QuestionViewController {

        public void submit();
    }

    /**
     * Shows the stored question and checks the user's answer against the stored digest.
     */
    private class VerifyQuestionPanel implements QuestionViewController {

        QuestionAnswerPanel answerPanel;

        public VerifyQuestionPanel() {
            answerPanel = new QuestionAnswerPanel();
            // The layout must be attached before bindViews and the lookups below, because
            // findViewById searches only this view's current children.
            questionContainer.removeAllViews();
            questionContainer.addView(verifyQuestionView);
            answerPanel.bindViews();
            answerPanel.setInputGravity(Gravity.LEFT);
            answerPanel.setHint(R.string.x1);
            TextView questionText = (TextView)findViewById(R.id.a0v);
            if (questionText != null) {
                // Preset key zero is answered with the month/day pickers and the other keys with
                // typed text. An empty key marks a custom question, whose text was saved as the
                // hint and is shown instead.
                String questionKey = LockPatternSettings.getInstance().getQuestionKey();
                if ("app_lock_safe_question_zero".equalsIgnoreCase(questionKey)) {
                    answerPanel.showInput(false);
                } else {
                    answerPanel.showInput(true);
                }
                if (!TextUtils.isEmpty(questionKey)) {
                    questionText.setText(getQuestionTextRes(questionKey));
                } else {
                    questionText.setText(LockPatternSettings.getInstance().getHint());
                }
            }
        }

        @Override
        public void submit() {
            // In picker mode the answer is never empty (for example "6/15"), so the empty check
            // below only fires for typed answers.
            String answer = answerPanel.getAnswer();
            if (TextUtils.isEmpty(answer)) {
                answerPanel.focusInput();
                Toast.makeText(getContext(), R.string.b7, Toast.LENGTH_SHORT).show();
                return;
            }
            String encryptedAnswer = LockPatternSettings.getInstance().getAnswer();
            // Answers are compared only by digest. The stored value is the digest that
            // SafeQuestionPanel.submit wrote for the same trimmed answer, so "Rex " matches "Rex"
            // but "rex" does not.
            if (encryptedAnswer.equals(HashUtil.digestString(answer))) {
                if (completeCallback != null) {
                    completeCallback.onComplete(questionType);
                }
            } else {
                Toast.makeText(getContext(), R.string.b9, Toast.LENGTH_SHORT).show();
                // Only the text field is cleared; the pickers keep their values.
                answerPanel.clearInput();
            }
        }

        /**
         * Maps a preset key to its question string. Any other key falls back to R.string.b6, the
         * same string the setting popup uses for the custom option.
         */
        private int getQuestionTextRes(String question) {
            int textRes = R.string.b6;
            if ("app_lock_safe_question_zero".equals(question)) {
                textRes = R.string.ba;
            } else if ("app_lock_safe_question_one".equals(question)) {
                textRes = R.string.b5;
            } else if ("app_lock_safe_question_two".equals(question)) {
                textRes = R.string.b_;
            }
            return textRes;
        }
    }

    /**
     * Lets the user choose a question from a dropdown popup or type one, then saves the question,
     * its key and the digest of the answer.
     */
    private class SafeQuestionPanel implements View.OnClickListener, QuestionViewController {

        private IconFontTextView dropdownTextView;

        private TextView questionTextView;//预设安全问题的label

        private EditText mCustomQuestionEditText;
        private TextView counterTextView;

        private View dropdownAnchor;

        private PopupWindow optionsPopup = null;

        private QuestionAnswerPanel answerPanel;

        /**
         * Key of the chosen preset, or "" when the custom question is chosen. It starts on preset
         * zero, which is why the constructor shows the pickers rather than the text field.
         */
        private String selectedQuestionKey = "app_lock_safe_question_zero";

        public SafeQuestionPanel() {
            answerPanel = new QuestionAnswerPanel();
            questionContainer.removeAllViews();
            questionContainer.addView(setQuestionView);
            questionTextView = (TextView)findViewById(R.id.a0v);
            mCustomQuestionEditText = (EditText)findViewById(R.id.jw);
            counterTextView = (TextView)findViewById(R.id.ux);

            // Shows how many of 20 bytes remain, counting the text's bytes in the default charset.
            // "abc" gives 17, and longer text makes the count negative.
            mCustomQuestionEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int counter = 20 - s.toString().getBytes().length;
                    counterTextView.setText(String.format(getContext().getResources().getString(R.string.au), counter));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            dropdownTextView = (IconFontTextView)findViewById(R.id.f1);
            dropdownAnchor = findViewById(R.id.qg);
            answerPanel.bindViews();
            answerPanel.showInput(false);
            answerPanel.setHint(R.string.b2);
            answerPanel.setInputGravity(Gravity.LEFT);
            answerPanel.setInputLocked(true);
            setCustomInputVisible(false);
            dropdownTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    togglePopup();
                }
            });
        }

        /**
         * The popup is built on first use and reused after that. The dropdown label switches
         * between R.string.m4 when the popup is closed and R.string.m5 when it is open.
         */
        private void togglePopup() {
            if (optionsPopup == null)
                buildPopup();
            if (optionsPopup.isShowing()) {
                optionsPopup.setFocusable(false);
                dropdownTextView.setText(R.string.m4);
                optionsPopup.dismiss();
            } else {
                // Anchored below the R.id.qg view and shifted down by 22 dp, converted to pixels.
                optionsPopup.showAsDropDown(findViewById(R.id.qg), 0, ScreenUtils2.dpToPx(22.0F));
                dropdownTextView.setText(R.string.m5);
                optionsPopup.setFocusable(true);
            }
        }

        /**
         * A preset question takes its text from the shown label and a custom one from the edit
         * field. Both are trimmed, so a custom question made only of spaces is rejected as empty.
         */
        @Override
        public void submit() {
            String question;
            if (selectedQuestionKey.equals("")) {
                question = mCustomQuestionEditText.getText().toString().trim();
            } else {
                question = questionTextView.getText().toString().trim();
            }
            if (TextUtils.isEmpty(question)) {
            	mCustomQuestionEditText.requestFocus();
                Toast.makeText(getContext(), R.string.b8, Toast.LENGTH_SHORT).show();
                return;
            }
            String answer = answerPanel.getAnswer();
            if (TextUtils.isEmpty(answer)) {
                answerPanel.focusInput();
                Toast.makeText(getContext(), R.string.b7, Toast.LENGTH_SHORT).show();
                return;
            }

            // The key, the question text and the answer digest are saved together with the flag
            // that marks a question as set; that flag later makes bindViews start the pickers at
            // 1/1. For preset zero with the pickers at June 15, the stored answer is the digest of
            // "6/15".
            LockPatternSettings.getInstance().setQuestionKey(selectedQuestionKey);
            LockPatternSettings.getInstance().setHint(question);
            LockPatternSettings.getInstance().setAnswer(HashUtil.digestString(answer));
            LockPatternSettings.getInstance().setSafeQuestionSet(true);
            if (completeCallback != null) {
                completeCallback.onComplete(questionType);
            }
        }

        /**
         * Each popup row is tagged with its string resource id, and onClick switches on that tag,
         * so this list and the cases there must stay in step.
         */
        public void buildPopup() {
            Integer[] options = {
            		R.string.ba,
            		R.string.b5,
            		R.string.b_,
            		R.string.b6
            };

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.y, null);
            // The last argument makes the popup focusable, so it can receive the key events
            // handled below.
            optionsPopup = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            optionsPopup.setBackgroundDrawable(null);
            optionsPopup.setAnimationStyle(R.style.b8);
            optionsPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            container.setFocusableInTouchMode(true);
            // Touches that no row consumes, such as taps on the container's empty area, close the
            // popup; the touch is always consumed.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    if (optionsPopup != null && optionsPopup.isShowing()) {
                        dropdownTextView.setText(R.string.m4);
                        optionsPopup.dismiss();
                    }
                    return true;
                }
            });

            container.setOnKeyListener(new View.OnKeyListener() {
                private long lastMenuPressTime = 0;

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    long now = System.currentTimeMillis();
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Menu presses closer than 200 ms to the previous one are ignored
                        if (lastMenuPressTime == 0 || (now - lastMenuPressTime) > 200) {
                            if (optionsPopup.isShowing()) {
                                dropdownTextView.setText(R.string.m4);
                                optionsPopup.dismiss();
                            }
                        }
                        lastMenuPressTime = now;
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (optionsPopup.isShowing()) {
                            dropdownTextView.setText(R.string.m4);
                            optionsPopup.dismiss();
                        }
                        return false;
                    }
                    return false;
                }
            });
            LinearLayout layoutForPopup = (LinearLayout)container.findViewById(R.id.x0);
            layoutForPopup.removeAllViews();
            for (int i = 0; i < options.length; i++) {
				// The context is cast to Activity to get its inflater, so this view must live
				// inside an Activity.
				View infoItem = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.z,
						null);
				TextView text_tv = (TextView) infoItem.findViewById(R.id.ri);
				text_tv.setText(options[i].intValue());
				infoItem.setOnClickListener(this);
				infoItem.setTag(options[i]);
				layoutForPopup.addView(infoItem);
				// Wraps each row in a ripple at alpha 0.2 that is drawn over the row's content.
				MaterialRippleLayout.on(infoItem)
				.rippleColor(getContext().getResources().getColor(R.color.ic)).rippleAlpha(0.2f)
						.rippleOverlay(true).create();
			}
            optionsPopup.update();
        }

        @Override
        public void onClick(View v) {
            // Every pick clears the typed answer, so an answer never carries over to a different
            // question.
            dropdownTextView.setText(R.string.m4);
            answerPanel.clearInput();
            switch (((Integer)v.getTag()).intValue()) {
                case R.string.ba:
                    questionTextView.setText(R.string.ba);
                    setCustomInputVisible(false);
                    answerPanel.showInput(false);
                    selectedQuestionKey = "app_lock_safe_question_zero";
                    break;
                case R.string.b5:
                    questionTextView.setText(R.string.b5);
                    setCustomInputVisible(false);
                    answerPanel.showInput(true);
                    selectedQuestionKey = "app_lock_safe_question_one";
                    break;
                case R.string.b_:
                    questionTextView.setText(R.string.b_);
                    setCustomInputVisible(false);
                    answerPanel.showInput(true);
                    selectedQuestionKey = "app_lock_safe_question_two";
                    break;
                // For the custom option the label keeps its old text but is hidden by
                // setCustomInputVisible. Because the key is "", submit reads the edit field
                // instead.
                case R.string.b6:
                    selectedQuestionKey = "";
                    setCustomInputVisible(true);
                    answerPanel.showInput(true);
                    break;
                // A tag outside the four options also selects the custom key, but without showing
                // the edit field.
                default:
                    selectedQuestionKey = "";
                    break;
            }

            if (optionsPopup != null) {
                optionsPopup.dismiss();
            }
        }

        /**
         * When hidden, the counter is set to INVISIBLE rather than GONE, so it keeps its space in
         * the layout.
         */
        private void setCustomInputVisible(boolean visible) {
        	if (visible) {
        		mCustomQuestionEditText.setVisibility(View.VISIBLE);
        		mCustomQuestionEditText.requestFocus();
        		mCustomQuestionEditText.setFocusableInTouchMode(true);
        		questionTextView.setVisibility(View.GONE);
        		counterTextView.setVisibility(View.VISIBLE);
        	} else {
        		mCustomQuestionEditText.setVisibility(View.GONE);
        		questionTextView.setVisibility(View.VISIBLE);
        		counterTextView.setVisibility(View.INVISIBLE);
        	}
        }
    }

    /**
     * Takes the answer either as typed text or as a month/day pair from two pickers. bindViews
     * must run after the owning layout is attached and before any other method is called.
     */
    private class QuestionAnswerPanel implements View.OnTouchListener {

        private TextView counterView;

        private View pickerView;

        private EditText answerInput;
        private TextView answerLabel;

        private View counterRow;

        NumberPicker monthPicker;

        NumberPicker dayPicker;

        /**
         * Highest day of each month, indexed by month minus one; February allows up to 29.
         */
        final int daysInMonth[] = new int[] {
                31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
        };

        /**
         * Starting month and day for the pickers; bindViews replaces them with 1 and 1 when a
         * question is already set.
         */
        int monthValue = 6;

        int dayValue = 15;

        /**
         * Last values read from the pickers by getAnswer.
         */
        int selectedMonthValue = monthValue;

        int selectedDayValue = dayValue;

        private boolean isInputLocked = false;

        private boolean isInputShownFlag = false;

        public void bindViews() {
            answerInput = (EditText)findViewById(R.id.jv);
            pickerView = findViewById(R.id.hf);
            answerLabel = (TextView)findViewById(R.id.cj);
            counterView = (TextView)findViewById(R.id.ci);
            counterRow = findViewById(R.id.ch);

            // With a safety question set, the pickers start at 1/1 instead of 6/15.
            if (LockPatternSettings.getInstance().isSafeQuestionSet()) {
                monthValue = 1;
                dayValue = 1;
            }
            initPickers(monthValue, dayValue);

            answerInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int counter = 20 - s.toString().getBytes().length;
                    counterView.setText(String.format(getContext().getResources().getString(R.string.au), counter));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        public void showInput(boolean show) {
            if (show) {
                answerInput.setVisibility(View.VISIBLE);
                pickerView.setVisibility(View.GONE);
                counterRow.setVisibility(View.VISIBLE);
                counterView.setVisibility(View.VISIBLE);
                answerLabel.setVisibility(View.VISIBLE);
            } else {
                answerInput.setVisibility(View.GONE);
                pickerView.setVisibility(View.VISIBLE);
                counterRow.setVisibility(View.GONE);
                counterView.setVisibility(View.GONE);
                answerLabel.setVisibility(View.GONE);
            }
        }

        /**
         * Text mode is detected from the edit field's visibility, which showInput sets.
         */
        public boolean isInputShown() {
            return answerInput.getVisibility() == View.VISIBLE;
        }

        public void clearInput() {
            answerInput.setText("");
        }

        public void focusInput() {
            if (isInputShown()) {
                answerInput.requestFocus();
            }
        }

        public void setHint(int resId) {
            answerInput.setHint(resId);
        }

        public void setInputGravity(int gravity) {
            answerInput.setGravity(gravity);
        }

        /**
         * In picker mode the answer is the month and day joined by "/" without padding, so March 5
         * gives "3/5".
         */
        public String getAnswer() {
            String answer = "";
            if (isInputShown()) {
                answer = answerInput.getText().toString().trim();
            } else {
                selectedMonthValue = monthPicker.getValue();
                selectedDayValue = dayPicker.getValue();
                answer = selectedMonthValue + "/" + selectedDayValue;
            }
            return answer;
        }

        public void setInputLocked(boolean isInputLocked) {
            this.isInputLocked = isInputLocked;
        }

        /**
         * A value of -1 keeps the current default for that field.
         */
        private void initPickers(int month, int day) {
            if (month != -1) {
                monthValue = month;
            }
            if (day != -1) {
                dayValue = day;
            }

            selectedMonthValue = monthValue;
            selectedDayValue = dayValue;
            monthPicker = (NumberPicker)findViewById(R.id.rm);
            dayPicker = (NumberPicker)findViewById(R.id.hh);

            // Stops the pickers' child views from taking focus, so values are chosen by scrolling
            // rather than by typing.
            monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            Locale locale = getContext().getResources().getConfiguration().locale;
            DateFormatSymbols dateFormatSymbols = DateFormatSymbols.getInstance(locale);
            String[] shortMonths = dateFormatSymbols.getShortMonths();
            // The month picker shows the locale's short month names in place of 1 to 12.
            monthPicker.setDisplayedValues(shortMonths);

            monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Narrows the day range to the new month and moves a day past the end to the
                    // last valid one. For example, day 31 in January becomes 30 after switching to
                    // April.
                    int days = daysInMonth[newVal - 1];
                    dayPicker.setMaxValue(days);
                    if (dayPicker.getValue() > days) {
                        dayPicker.setValue(days);
                    }
                }
            });
            monthPicker.setValue(monthValue);
            monthPicker.setOnTouchListener(this);

            dayPicker.setOnTouchListener(this);

            dayPicker.setMinValue(1);
            // The first day range comes from the starting month, so month 6 allows days 1 to 30.
            dayPicker.setMaxValue(daysInMonth[monthValue - 1]);
            dayPicker.setValue(dayValue);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isInputLocked) {
            }
            return false;
        }
    }
  
    /**
     * Receives the question type once a question is verified or saved. It may be null, in which
     * case a successful submit does nothing further.
     */
    private SetAppLockQuestionView.OnSetQuestionCompleteCallback completeCallback;

    public interface OnSetQuestionCompleteCallback {

        public void onComplete(int type);
    }

    public void setOnSetQuestionCompleteCallback(SetAppLockQuestionView.OnSetQuestionCompleteCallback callback) {
        this.completeCallback = callback;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public SetAppLockQuestionView(Context context) {
        super(context);
    }

    public SetAppLockQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetAppLockQuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
