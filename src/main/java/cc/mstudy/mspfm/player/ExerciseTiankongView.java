/*
 * Fill-in-the-blank question panel. onFinishInflate binds the title, input field, submit button,
 * verdict and explanation views, and watches the input so submit is clickable only while the field
 * holds text. setExercise clears everything for a new question. Submit then compares the typed
 * text with the answer and shows the verdict and the explanation.
 */
package cc.mstudy.mspfm.player;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mstudy.mspfm.R;

public class ExerciseTiankongView extends LinearLayout implements View.OnClickListener{
    TextView titleView;
    Exercise exercise;
    EditText answerInputView;
    Button submitBtn;
    TextView resultView;
    TextView showDescView;
    public ExerciseTiankongView(Context context) {
        this(context, null);
    }

    public ExerciseTiankongView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts with empty input, no verdict or explanation, and submit not clickable. The later
     * setOnClickListener call had made the button clickable, so that is undone here until text is
     * typed.
     */
    public void setExercise(Exercise exercise){
        this.exercise=exercise;
        titleView.setText(exercise.getSubject());
        answerInputView.setText("");
        resultView.setText("");
        showDescView.setText("");
        submitBtn.setClickable(false);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView=(TextView)findViewById(R.id.id_exercise_title);
        answerInputView=(EditText)findViewById(R.id.id_exercise_answer_input);
        answerInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. Clearing the field makes submit unclickable again, and
                // typing any character makes it clickable.
                submitBtn.setClickable(!TextUtils.isEmpty(s));
            }
        });
        // Assigned after the watcher is registered, which works because the watcher reads
        // submitBtn only when the text later changes.
        submitBtn=(Button) findViewById(R.id.submit_buttom_id);
        submitBtn.setOnClickListener(this);

        resultView=(TextView) findViewById(R.id.id_exercise_result);
        resultView.setText("");
        showDescView=(TextView) findViewById(R.id.id_exercise_show_desc);
        showDescView.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(submitBtn)){
            // Exact, case-sensitive string comparison with no trimming. For example, an answer
            // "abc" and the input "abc " (with a trailing space) are judged wrong.
            if (answerInputView.getText().toString().equals(exercise.getAnswer())){
                resultView.setText(Html.fromHtml("<font color=\"#33b5e5\">回答正确</font>"));
            }else {
                resultView.setText(Html.fromHtml("<font color=\"#ff4444\">回答错误</font>"));
            }
            // Written on each submit, so pressing submit again after editing replaces both the
            // verdict and this text.
            showDescView.setText("答案解析:"+exercise.getDesc());
        }
    }
}
