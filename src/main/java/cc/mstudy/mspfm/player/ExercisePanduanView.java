/*
 * True/false question panel. onFinishInflate binds the title, the two answer buttons and the
 * result text. setExercise loads a question and enables both buttons again. The first tap on
 * either button locks both and writes the verdict followed by the explanation into the same text
 * view.
 */
package cc.mstudy.mspfm.player;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mstudy.mspfm.R;

public class ExercisePanduanView extends LinearLayout implements View.OnClickListener {
    TextView titleView;
    Button rightButton;
    Button errorButton;
    Exercise exercise;
    TextView showDescView;

    public ExercisePanduanView(Context context) {
        this(context, null);
    }

    public ExercisePanduanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets the title and the explanation text, and enables both buttons again for the new
     * question.
     */
    public void setExercise(Exercise exercise) {
        this.exercise = exercise;
        titleView.setText(exercise.getSubject());
        rightButton.setEnabled(true);
        errorButton.setEnabled(true);

        showDescView.setText("");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.id_exercise_title);
        rightButton = (Button) findViewById(R.id.id_right_button);
        rightButton.setOnClickListener(this);
        errorButton = (Button) findViewById(R.id.id_error_button);
        errorButton.setOnClickListener(this);
        showDescView = (TextView) findViewById(R.id.id_exercise_show_desc);
    }

    @Override
    public void onClick(View v) {
        // Disabling both buttons before judging means only the first tap counts until setExercise
        // enables them again.
        rightButton.setEnabled(false);
        errorButton.setEnabled(false);
        // answer "0" means true, "1" means false
        if (v.equals(rightButton) && exercise.getAnswer().equals("0") || v.equals(errorButton) && exercise.getAnswer().equals("1")) {
            // TextUtils.concat keeps the colored span produced by Html.fromHtml while appending
            // the plain explanation on a new line.
            showDescView.setText(TextUtils.concat(Html.fromHtml("<font color=\"#33b5e5\">回答正确</font>"),
                    "\n"+exercise.getDesc()));
        } else {
            showDescView.setText(TextUtils.concat(Html.fromHtml("<font color=\"#ff4444\">回答错误</font>"),
                    "\n"+exercise.getDesc()));
        }
    }
}
