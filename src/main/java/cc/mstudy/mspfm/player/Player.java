/*
 * Inflates player_view_layout into itself and keeps its three child views in package-visible
 * fields, so other classes in the player package reach them directly. The menu is wired to the
 * play area here, once, in the constructor.
 */
package cc.mstudy.mspfm.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cc.mstudy.mspfm.R;

/**
 * 播放器：播放区(PlayView)、快进按钮(SuspendView)和菜单(MenuView)，由PlayerController控制
 */
public class Player extends FrameLayout {
	SuspendView suspendView;
	MenuView menuView;
	PlayView playView;

	public Player(Context context) {
		this(context, null);
	}

	public Player(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true adds the layout's views under this FrameLayout, which is why the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.player_view_layout, this, true);
		playView = (PlayView) findViewById(R.id.player_play_view_id);
		suspendView = (SuspendView) findViewById(R.id.player_suspend_view_id);
		menuView = (MenuView) findViewById(R.id.player_menu_view_id);
		// 点击播放区时显示或隐藏菜单
		playView.setMenuView(menuView);
	}
}
