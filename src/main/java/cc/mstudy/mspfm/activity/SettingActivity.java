/*
 * Settings screen. The back control finishes the activity and the feedback row opens
 * FeedbackActivity; both go through the one onClick, chosen by view id.
 */
package cc.mstudy.mspfm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.navigationBack).setOnClickListener(this);
		findViewById(R.id.feedback_layout_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall to default and are ignored.
		switch (v.getId()) {
		case R.id.navigationBack:
			finish();
			break;
		case R.id.feedback_layout_id:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		default:
			break;
		}
	}
}
