/*
 * Overlay menu for the player that turns button clicks into OnClickMenuListener callbacks and
 * holds the display state the host reads: mode, page-turn flag, voice and pause. Inflation binds
 * the child views and draws the starting mode. After that, the mode, flag and voice buttons change
 * those fields and redraw through initMode, initFlag and initVoice; the mode and voice buttons
 * also notify the listener. A skin RadioGroup, opened and closed by the background button, reports
 * skins 0 to 4. Set the listener before any click or skin change.
 */
package cc.mstudy.mspfm.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.tools.UserLoginTools;

public class MenuView extends RelativeLayout implements View.OnClickListener{
	private static final String TAG = "MenuView";
	private ImageView backView ;
	private ImageView menuView;
	private ImageView modeView;
	private ImageView flagView;
	private ImageView leftView;
	private ImageView rightView;
	private ImageView voiceView;
	private ImageView repeatView;
	private TextView indexView;
	private RadioGroup radioGroup;
	private LinearLayout repeatLayout;
	/**点子书,0**/
	public static final int MODE_DIANZISHU = 0;
	/**课件*/
	public static final int MODE_KEJIAN = 1;
	
	/**自动翻页**/
	public static final int FLAG_AUTO_PAGE = 0;
	/**自动播放**/
	public static final int FLAG_AUTO_PLAY = 1;
	/**手动翻页**/
	public static final int FLAG_MANUAL_PAGE = 2;
	/**手动播放**/
	public static final int FLAG_MANUAL_PLAY = 3;
	
	/**默认是点子书**/
	public int curMode=MODE_DIANZISHU;
	
	/**是否播放声音**/
	public boolean isVoice = false;
	
	/**
	 * Page-turn flag shown in courseware mode; this class only ever sets it to FLAG_AUTO_PAGE or
	 * FLAG_MANUAL_PAGE.
	 */
	public int flag;
	/***
	 * 播放状态：
	 * false 播放中,true 暂停
	 */
	public boolean isPause=false;
	
	private OnClickMenuListener onClickMenuListener;
	
	/**
	 * Whether the content has sound; it gates the voice button and is copied into isVoice when
	 * switching to courseware mode.
	 */
	public boolean hasVoice=false;

	public MenuView(Context context) {
		this(context, null);
	}

	public MenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() { 
		super.onFinishInflate();
		backView = (ImageView) findViewById(R.id.menu_view_back_id);
		menuView= (ImageView) findViewById(R.id.menu_view_menu_id);
		modeView =(ImageView) findViewById(R.id.menu_view_mode_id);
		flagView = (ImageView) findViewById(R.id.menu_view_flag_id);
		leftView = (ImageView) findViewById(R.id.menu_view_left_id);
		rightView = (ImageView) findViewById(R.id.menu_view_right_id);
		repeatView = (ImageView) findViewById(R.id.menu_view_repeat_id);
		voiceView = (ImageView) findViewById(R.id.menu_view_voice_id);
		indexView = (TextView) findViewById(R.id.menu_view_index_id);
		radioGroup = (RadioGroup) findViewById(R.id.menu_bg_radioGroup);
		
		// The stored skin index picks the radio child by position, so it must be below the group's
		// child count and the children must be in skin order.
		int which=UserLoginTools.getSkinWhich(getContext());
		RadioButton rb=(RadioButton) radioGroup.getChildAt(which);
		rb.setChecked(true);
		
		// The setChecked call above runs before this listener is attached, so restoring the saved
		// skin triggers no skin callback.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking a skin closes the chooser, then the selected button's ID is mapped to
				// skin index 0 to 4.
				group.setVisibility(View.GONE);
				
				Log.i(TAG, "checkid = "+checkedId);
				
				switch (checkedId) {
				case R.id.skin_0:
					onClickMenuListener.skin(0);
					break;
				case R.id.skin_1:
					onClickMenuListener.skin(1);
					break;
				case R.id.skin_2:
					onClickMenuListener.skin(2);
					break;
				case R.id.skin_3:
					onClickMenuListener.skin(3);
					break;
				case R.id.skin_4:
					onClickMenuListener.skin(4);
					break;
				}
			}
		});
		
		repeatLayout = (LinearLayout) findViewById(R.id.menu_view_repeat_layout_id);
		
		backView.setOnClickListener(this);
		menuView.setOnClickListener(this);
		modeView.setOnClickListener(this);
		flagView.setOnClickListener(this);
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		repeatView.setOnClickListener(this);
		voiceView.setOnClickListener(this);
		findViewById(R.id.menu_bg_id).setOnClickListener(this);
		
		changedMode(curMode);
	}
	
	/**
	 * Resets the state that belongs to the new mode before redrawing: courseware starts on
	 * automatic paging, unpaused, with voice on only when the content has sound.
	 */
	private void changedMode(int mode){
		switch (mode) {
		case MODE_DIANZISHU:
			isVoice=false;
			break;
		case MODE_KEJIAN:
			flag = FLAG_AUTO_PAGE;
			isPause=false;
			isVoice = hasVoice;
			break;
		}
		initView();
	}
	
	/**
	 * Order matters: initMode makes the voice and flag views visible in courseware mode, then
	 * initFlag and initVoice adjust them, for example hiding the voice button when hasVoice is
	 * false.
	 */
	private void initView(){
		initMode();
		initFlag();
		initVoice();
	}

	private void initVoice() {
		if(curMode==MODE_KEJIAN){
			if(hasVoice){
				voiceView.setVisibility(View.VISIBLE);
				voiceView.setImageResource(isVoice?R.drawable.player_voice_on:R.drawable.player_voice_off);
			}else{
				voiceView.setVisibility(View.GONE);
			}
		}else{
			voiceView.setVisibility(View.GONE);
		}
	}

	private void initFlag() {
		if(curMode == MODE_DIANZISHU){
			flagView.setVisibility(View.GONE);
		}else{
			flagView.setVisibility(View.VISIBLE);
			// Only the two page flags change the icon; any other value keeps the previous image.
			switch (flag) {
			case FLAG_AUTO_PAGE:
				flagView.setImageResource(R.drawable.player_auto_page);
				break;
			case FLAG_MANUAL_PAGE:
				flagView.setImageResource(R.drawable.player_manual_page);
				break;
			}
		}
	}

	private void initMode() {
		switch (curMode) {
		case MODE_DIANZISHU:
			modeView.setImageResource(R.drawable.player_menu_dianzishu);
			voiceView.setVisibility(View.GONE);
			repeatLayout.setVisibility(View.GONE);
			repeatView.setVisibility(View.GONE);
			flagView.setVisibility(View.GONE);
			break;
		case MODE_KEJIAN:
			modeView.setImageResource(R.drawable.player_menu_kejian);
			voiceView.setVisibility(View.VISIBLE);
			repeatView.setVisibility(View.VISIBLE);
			repeatLayout.setVisibility(View.VISIBLE);
			flagView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setRadioGroupVisible(boolean visible) {
		radioGroup.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	public boolean isRadioGroupShown(){
		return radioGroup.isShown();
	}

	public void setOnClickMenuListener(OnClickMenuListener onClickMenuListener) {
		this.onClickMenuListener = onClickMenuListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_view_back_id:
			onClickMenuListener.onBack();
			break;
		case R.id.menu_view_menu_id:
			onClickMenuListener.onMenu();
			break;
		case R.id.menu_view_mode_id://切换模式
			// Toggles between the two modes, redraws, then reports the new mode to the listener.
			if(curMode == MODE_DIANZISHU){
				curMode = MODE_KEJIAN;
			}else if(curMode ==  MODE_KEJIAN){
				curMode = MODE_DIANZISHU;
			}
			changedMode(curMode);
			onClickMenuListener.changedMode(curMode);
			break;
		case R.id.menu_view_flag_id:
			// Any flag other than automatic paging switches to automatic; only the icon is
			// refreshed here.
			if(flag == FLAG_AUTO_PAGE){
				flag = FLAG_MANUAL_PAGE;
			}else{
				flag = FLAG_AUTO_PAGE;
			}
			initFlag();
			break;
		case R.id.menu_view_voice_id://切换声音
			// Without sound the button does nothing; otherwise the voice state flips, both icons
			// redraw and the listener gets the new value.
			if(hasVoice){
				isVoice = !isVoice;
				initVoice();
				initFlag();
				onClickMenuListener.voice(isVoice);
			}
			break;
		case R.id.menu_view_left_id:
			/***
			 * 向上翻页
			 */
			left();
			break;
		case R.id.menu_view_right_id:
			/**
			 * 向下翻页
			 */
			right();
			break;
		case R.id.menu_view_repeat_id:
			/**
			 * 重复播放和重新做
			 */
			onClickMenuListener.repeat(curMode);
			break;
		case R.id.menu_bg_id:
			if(radioGroup.isShown()){
				radioGroup.setVisibility(View.GONE);
			}else{
				radioGroup.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public void right(){
		onClickMenuListener.right();
	}
	
	public void left(){
		onClickMenuListener.left();
	}
	
	public void setIndex(int curPageIndex, int size) {
		// Page indexes count from zero but are shown from one, e.g. index 0 of 12 shows "1/12".
		indexView.setText(String.format("%d/%d", curPageIndex + 1, size));
	}

	/**
	 * Only hides the view; the next initVoice call can show it again.
	 */
	public void hintVoiceView() {
		voiceView.setVisibility(View.GONE);
	}

	/**
	 * Read by changedMode and the voice button, so a new value takes effect on the next mode
	 * switch or voice redraw.
	 */
	public void setHasVoice(boolean hasVoice) {
		this.hasVoice=hasVoice;
	}

	/**
	 * Menu callbacks: changedMode gets the mode after switching, voice gets the new voice state,
	 * repeat gets the current mode and skin gets an index from 0 to 4.
	 */
	public interface OnClickMenuListener{
		void changedMode(int mode);
		
		void changedFlag(int flag, int currentMode);

		void onBack();

		void onMenu();

		void voice(boolean isVoice);

		void right();

		void left();
		
		void repeat(int mode);
		
		void skin(int skin);
	}
}
