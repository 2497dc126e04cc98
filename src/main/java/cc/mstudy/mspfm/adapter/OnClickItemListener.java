/*
 * Callback for a click on a view inside a list row, passing the row's position.
 */
package cc.mstudy.mspfm.adapter;

import android.view.View;

public interface OnClickItemListener {

	void onClickItem(View v, int position);
}
