/*
 * Multiple-choice question panel. onFinishInflate looks up the title, radio group, submit button,
 * verdict text and explanation link from the layout and sets this view as their click handler.
 * setExercise must then be called before any click, because onClick reads exercise. The option the
 * user picks is held in checkId, submit compares it with the parsed answer and reveals the
 * explanation link, and tapping that link opens a dialog with the answer letter and description.
 */
package cc.mstudy.mspfm.player;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.mstudy.mspfm.R;

import java.util.List;

public class ExerciseChoiceView extends LinearLayout implements View.OnClickListener{
    TextView titleView;
    RadioGroup radioGroup;
    Exercise exercise;
    /**
     * Id of the selected option, or -1 when nothing is selected. It is updated only by the radio
     * group listener.
     */
    int checkId=-1;
    Button submitBtn;
    TextView resultView;
    TextView showDescView;
    public ExerciseChoiceView(Context context) {
        this(context,null);
    }

    public ExerciseChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the options from scratch. The previous choice is cleared (its listener sets checkId
     * back to -1), the old buttons are removed and the old listener is replaced, so only one
     * listener is active at a time.
     */
    public void setExercise(Exercise exercise){
        this.exercise=exercise;
        titleView.setText(exercise.getSubject());
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 6sp is converted to pixels with the screen's display metrics. The same params object is
        // shared by every button added below.
        params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics());
        List<OptionBean> optionBeans=exercise.getOptionBeanList();
        for (OptionBean item : optionBeans){
            RadioButton radioButton=new RadioButton(getContext());
            // The button's view id is the option index, so the checkedId reported to the listener
            // can be compared with the parsed answer directly. Each index must be a decimal
            // integer string, or parseInt throws.
            radioButton.setId(Integer.parseInt(item.getIndex()));
            // option index 0,1,2... shown as letters A,B,C...
            char letter= (char)(Integer.parseInt(item.getIndex())+65);
            radioButton.setText(letter+"."+item.getOptionString());
            radioButton.setTextColor(Color.parseColor("#ff333333"));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            radioGroup.addView(radioButton,params);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ExerciseChoiceView.this.checkId=checkedId;
            }
        });
        resultView.setText("");
        // The explanation link stays hidden until the answer is submitted.
        showDescView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView= (TextView) findViewById(R.id.id_exercise_title);
        radioGroup=(RadioGroup)findViewById(R.id.id_exercise_radiogroup);
        submitBtn=(Button) findViewById(R.id.submit_buttom_id);
        submitBtn.setOnClickListener(this);
        resultView=(TextView) findViewById(R.id.id_exercise_result);
        showDescView=(TextView) findViewById(R.id.id_exercise_show_desc);
        showDescView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(submitBtn)){
            // With no option chosen, checkId is -1 and is compared as is. Submit can be pressed
            // again after changing the choice, and each press overwrites the previous verdict.
            if (checkId==Integer.parseInt(exercise.getAnswer())){
                resultView.setText(Html.fromHtml("<font color=\"#33b5e5\">回答正确</font>"));
            }else {
                resultView.setText(Html.fromHtml("<font color=\"#ff4444\">回答错误</font>"));
            }
            // Revealed only after a submit, so the answer dialog cannot be opened before the user
            // has answered.
            showDescView.setVisibility(VISIBLE);
        }else if (v.equals(showDescView)){
            // Same index-to-letter mapping as the buttons: an answer of "1" gives 1+65=66, which
            // is 'B'.
            char answer = (char) (Integer.parseInt(exercise.getAnswer())+65);
            new AlertDialog.Builder(getContext())
                    .setTitle("答案为:"+answer)
                    .setMessage("解析:"+exercise.getDesc())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
