/*
 * Provides an inflated status panel with a spinner, an image, a tip line and a description line,
 * switched between a loading state, a message state and hidden. showLoading shows the spinner and
 * hides the image. The showMessage forms hide the spinner and show either a given image or
 * whatever the image view already holds. showError and showEmpty both go through the two-argument
 * showMessage.
 */
package cc.mstudy.mspfm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.mstudy.mspfm.R;

public class TipView extends LinearLayout {
	private TextView mTipView;
	private TextView mDescView;
	private ImageView mImagaView;
	private ProgressBar mProgressBar;

	public TipView(Context context) {
		this(context, null);
	}

	public TipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflates the layout as children of this view, so the findViewById calls that follow find
		// its widgets.
		LayoutInflater.from(getContext()).inflate(R.layout.tip_view_layout,
				this, true);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mImagaView = (ImageView) findViewById(R.id.imageView);
		mTipView = (TextView) findViewById(R.id.tip_text_View);
		mDescView = (TextView) findViewById(R.id.desc_text_View);
	}

	public void showMessage(int imageResoureceId, String tip, String desc) {
		setVisibility(VISIBLE);
		mProgressBar.setVisibility(GONE);
		// Only a positive resource id counts as an image; 0 or a negative value hides the image
		// view.
		if (imageResoureceId > 0) {
			mImagaView.setImageResource(imageResoureceId);
			mImagaView.setVisibility(VISIBLE);
		} else {
			mImagaView.setVisibility(GONE);
		}

		// A null tip or description is shown as empty text rather than keeping the old value.
		if (tip != null) {
			mTipView.setText(tip);
		} else {
			mTipView.setText("");
		}

		if (desc != null) {
			mDescView.setText(desc);
		} else {
			mDescView.setText("");
		}
	}
	public void showMessage(String tip, String desc) {
		setVisibility(VISIBLE);
		mProgressBar.setVisibility(GONE);
		// No image resource is set here, so the image view shows whatever drawable it last held.
		mImagaView.setVisibility(VISIBLE);
		if (tip != null) {
			mTipView.setText(tip);
		} else {
			mTipView.setText("");
		}

		if (desc != null) {
			mDescView.setText(desc);
		} else {
			mDescView.setText("");
		}
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void showLoading(String message, String desc) {
		setVisibility(VISIBLE);
		mProgressBar.setVisibility(VISIBLE);
		mImagaView.setVisibility(GONE);
		mTipView.setVisibility(VISIBLE);
		mDescView.setVisibility(VISIBLE);
		if (message != null) {
			mTipView.setText(message);
		} else {
			mTipView.setText("");
		}

		if (desc != null) {
			mDescView.setText(desc);
		} else {
			mDescView.setText("");
		}
	}

	public void showError(String message, String desc) {
		showMessage(message, desc);
	}

	public void showEmpty(String message, String desc) {
		showMessage(message, desc);
	}	
	/**
	 * The listener stays attached across state changes, but showLoading hides the image, so taps
	 * reach it only while a message is shown.
	 */
	public void setImageViewOnClickListener(View.OnClickListener onClickListener) {
		mImagaView.setOnClickListener(onClickListener);
	}
}
