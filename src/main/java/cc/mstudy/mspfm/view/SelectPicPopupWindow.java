/*
 * A bottom-sheet popup with three buttons, each wired to this window's onClick. The take and pick
 * buttons are forwarded to the registered listener and do not close the window, so the listener
 * must dismiss it. Any other click, which covers the cancel button, only dismisses.
 */
package cc.mstudy.mspfm.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cc.mstudy.mspfm.R;

/**
 * 选择头像来源的弹出窗口：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow implements View.OnClickListener {

	private OnClickItemListener onClickItemListener;

	public SelectPicPopupWindow(Activity context) {
		super(context);
		// Inflated without a parent, so the root's own layout size is dropped; width and height
		// are set below instead.
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
		view.findViewById(R.id.take_photo_btn).setOnClickListener(this);
		view.findViewById(R.id.pick_photo_btn).setOnClickListener(this);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus plus a non-null background let Back and touches outside the window dismiss it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
		this.onClickItemListener = onClickItemListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo_btn:
			if (onClickItemListener != null) {
				onClickItemListener.tabePhoto();
			}
			break;
		case R.id.pick_photo_btn:
			if (onClickItemListener != null) {
				onClickItemListener.pickPhoto();
			}
			break;
		// The default branch covers the cancel button, and any other id that reaches this
		// listener.
		default:
			dismiss();
			break;
		}
	}

	public interface OnClickItemListener {
		/**
		 * 拍照
		 */
		void tabePhoto();

		/**
		 * 从相册选择
		 */
		void pickPhoto();
	}
}
