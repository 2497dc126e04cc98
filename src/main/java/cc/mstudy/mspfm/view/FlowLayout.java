/*
 * Places children left to right and starts a new row when the next child would pass the right
 * padding. onMeasure and onLayout apply the same wrap rule, so the measured height matches the
 * rows actually laid out. The layout-params overrides make every child carry MarginLayoutParams,
 * which both passes cast to. Each added child gets a click listener that reports its current index
 * to one item listener.
 */
package cc.mstudy.mspfm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下时换行。子View的边距取自MarginLayoutParams
 */
public class FlowLayout extends ViewGroup {

	private OnFlowlayoutItemClickListener mOnItemClickListener;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width left for children after padding, taken from the spec size even when the spec is
		// unspecified.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0, lineHeight = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is measured against the full width, so one wider than a row still gets
			// its own line.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 guard keeps the first child of a row from wrapping; e.g. with 300
			// free and children of 120, 120 and 120, the third starts a second row.
			if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row has no following wrap, so its height is added after the loop.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// The width always takes the spec size, while the height is fitted to the spec's mode and
		// limit.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child coordinates are relative to this view, so the right edge is measured from 0, not
		// from l.
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft(), top = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			// Mirrors the measure rule: left beyond the left padding corresponds to lineWidth > 0
			// there.
			if (left > getPaddingLeft() && left + childWidth > maxRight) {
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			child.layout(left + lp.leftMargin, top + lp.topMargin,
					left + lp.leftMargin + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Setting this replaces any click listener the child already had; indexOfChild at click
		// time follows later reordering.
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, indexOfChild(v));
				}
			}
		});
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Gives XML children MarginLayoutParams so their margins are read from the layout
		// attributes.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// A false result makes the framework pass the params through
		// generateLayoutParams(LayoutParams), which converts them.
		return p instanceof MarginLayoutParams;
	}

	public void setOnItemClickListener(OnFlowlayoutItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public interface OnFlowlayoutItemClickListener {
		void onItemClick(View v, int pos);
	}
}
