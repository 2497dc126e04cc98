/*
 * A TextView that turns its own clicks into onFast calls on the registered OnClickSuspendListener;
 * with no listener set, a click does nothing.
 */
package cc.mstudy.mspfm.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 悬浮在播放区上的“快进”按钮
 */
public class SuspendView extends TextView {
	private OnClickSuspendListener onClickSuspendListener;

	public SuspendView(Context context) {
		this(context, null);
	}

	public SuspendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The click listener is installed once here; calling setOnClickListener from outside would
		// replace it and cut off onFast.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickSuspendListener != null) {
					onClickSuspendListener.onFast(v);
				}
			}
		});
	}

	public void setOnClickSuspendListener(OnClickSuspendListener onClickSuspendListener) {
		this.onClickSuspendListener = onClickSuspendListener;
	}

	public interface OnClickSuspendListener {
		/**
		 * 快进：下一段落或下一页
		 */
		void onFast(View v);
	}
}
