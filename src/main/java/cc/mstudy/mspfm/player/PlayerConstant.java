/*
 * Compile-time constants shared by the player: a debug-logging switch, text sizes, icon and
 * paragraph spacing, the two play-mode codes that PlayerController compares with the menu view's
 * current mode, layout ratios, and the e-book auto-play interval in milliseconds.
 */
package cc.mstudy.mspfm.player;

/**
 * 播放器一部分常量
 *
 */
public class PlayerConstant {
	/**
	 * 开启调试,便于在log中观察
	 */
	public static final boolean DEBUG =  true;

	/**
	 * 字体大小 : 小
	 */
	public static final int TEXT_SIZE_SMALL = 14;
	/**
	 * 字体大小 : 中
	 */
	public static final int TEXT_SIZE_BIG = 16;

	/**
	 * 字体大小 : 大
	 */
	public static final int TEXT_SIZE_LARGER = 18;

	/**
	 * 图片跟MarginText的间隔
	 */
	public static final int ICON_MARGIN = 3;
	
	/**
	 * 电子书模式
	 */
	public static final int PLAY_MODE_DIANZISHU = 0;
	
	/**
	 * 课件模式
	 */
	public static final int PLAY_MODE_KEJIAN = 1;
	
	/**
	 * 播放区域左右边据Parent的百分比
	 */
	public static final float CONTENT_LEFT_RATIO = ((float) 2 / (float) 20);
	/**
	 * The right margin is 1/20 of the parent width, half of the 2/20 left margin; for example, a
	 * 400-pixel parent gives 40 pixels on the left and 20 on the right.
	 */
	public static final float CONTENT_RIGHT_RATIO = ((float) 1 / (float) 20);
	
	/**
	 * 首段距离题目的上边距
	 */
	public static final int FIRST_PARAGRAPH_TOP_MARGIN = 8;

	/**
	 * 第二段距离第一段的上边距
	 */
	public static final int SECOND_PARAGRAPH_TOP_MARGIN = 5;

	/**
	 * 普通段落的上边距
	 */
	public static final int NORMAL_PRAGRAPH_TOP_MARGIN = 5;

	/**
	 * 宽高比
	 */
	public static final float WIDTH_HEIGHT_RATIO = 4.0f / 3.0f;

	/**
	 * 点子书模式自动播放的时间，单位是毫秒
	 */
	public static final int DIANZISHU_AUTO_PLAY_TIME = 3000;

	/**
	 * title宽度与播放区域宽度的比例
	 */
	public static final float TITLE_WIDTH_IN_PLAY_WIDHT_RATIO = 7f / 60f;
	
}
