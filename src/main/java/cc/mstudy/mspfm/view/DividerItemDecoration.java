/*
 * Fixes the support-library divider decoration to vertical orientation, so callers pass only a
 * context.
 */
package cc.mstudy.mspfm.view;

import android.content.Context;

/**
 * 列表项之间的分割线（竖直列表，用主题的listDivider）
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context) {
		super(context, VERTICAL);
	}
}
