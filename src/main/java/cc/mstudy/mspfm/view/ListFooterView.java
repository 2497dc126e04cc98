/*
 * A footer row for lists that starts hidden and then shows either a spinner with a loading text or
 * a plain message. It inflates a layout whose first child is a ProgressBar and whose second is a
 * TextView, and the show methods switch those two children and this view's own visibility.
 */
package cc.mstudy.mspfm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.mstudy.mspfm.R;

/**
 * ListView的FooterView
 * 
 */
public class ListFooterView extends LinearLayout {
	// 加载进度条
	private ProgressBar mProgressBar;
	// 文本信息的显示
	private TextView mTextView;

	public ListFooterView(Context context) {
		this(context, null);
	}

	public ListFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.list_footer_view, null, false);
		// Relies on the inflated layout's child order: index 1 must be a TextView and index 0 a
		// ProgressBar, or the casts throw ClassCastException.
		mTextView = (TextView) layout.getChildAt(1);
		mProgressBar = (ProgressBar) layout.getChildAt(0);
		// 设置内容居中
		setGravity(Gravity.CENTER);
		// 添加当前View显示
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				40, getResources().getDisplayMetrics()));
		// The height is 40sp turned into pixels, so it grows with the user's font scale setting.
		addView(layout,layoutParams);
		// 设置默认不显示
		hide();
	}

	/**
	 * 显示自定义消息的进度
	 */
	public void showProgress(String msg) {
		// Null or empty text falls back to a default loading message.
		if (TextUtils.isEmpty(msg)) {
			msg = "正在加载中...";
		}
		mTextView.setText(msg);
		this.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示默认消息
	 */
	public void showProgress() {
		showProgress(null);
	}

	/**
	 * 隐藏该Footer的显示
	 */
	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void showMessage(String msg) {
		// Null or empty text falls back to a default prompt, and the spinner is hidden so only the
		// text shows.
		if (TextUtils.isEmpty(msg)) {
			msg = "点击加载更多";
		}
		mTextView.setText(msg);
		this.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
	}

	public void showMessage() {
		showMessage(null);
	}
}
