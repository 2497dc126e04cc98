/*
 * Unpacks a CourseParagraph for PlayView. Positions, text, hex color and Enhance ranges are copied
 * as they are. The int type is split into decimal digits that select content type, indent level,
 * gravity, font size and color type.
 */
package cc.mstudy.mspfm.player;

import android.util.Log;

import java.util.List;

public class ParagraphParam {
	private static final String TAG = "ParagraphParam";
	private int startPos;
	private int endPos;
	private String cnt;
	private String fontColor=null;
	private List<Enhance> enhanceList=null;
	/**
	 * 整个段落的类型
	 */
	private int type;
	/**
	 * 层级，不是0的话，就需要缩进
	 */
	private int level;
	/**
	 *色头，前面的图片，整个段落是放在一个linearlayout中，
	 *前面的图层是一个ImageView，后面是一个textview
	 */
	private int gravity;
	/**
	 * 字体大小，直接是textView的字体大小
	 */
	private int fontSizeType;
	/**
	 * 字体颜色，是普通的字体颜色
	 */
	private int fontColorType;

	public ParagraphParam(CourseParagraph p) {
		this.startPos = p.getBpos();
		this.endPos = p.getEpos();
		this.cnt = p.getCnt();
		this.fontColor = p.getFontColor();
		this.enhanceList = p.getEnhanceList();
		Log.i(TAG, "type="+p.getType());
		int type = p.getType();
		// Digit layout from the top: type, level, gravity, size, color, with the units digit
		// unused; e.g. 112210 gives type 1, level 1, gravity 2, size type 2 and color type 1.
		this.type = type / 100000;
		this.level = type % 100000 / 10000;
		this.gravity = type % 10000 / 1000;
		this.fontSizeType = type % 1000 / 100;
		this.fontColorType = type % 100 / 10;
	}

	/**
	 * 内容类型
	 * @return
	 */
	public int getType() {
		return type;
	}
	/**
	 * 缩进层级
	 * @return
	 */
	public int getLevel() {
		return level;
	}

	public int getGravity() {
		return gravity;
	}

	/**
	 * 字体大小，sp ，18,16,14
	 * @return
	 */
	public int getFontSize() {
		// Size type 0 maps to TEXT_SIZE_LARGER, 1 to TEXT_SIZE_BIG, and 2 or any other value to
		// TEXT_SIZE_SMALL.
		int size = PlayerConstant.TEXT_SIZE_SMALL;
		switch (this.fontSizeType) {
		case 0:
			size = PlayerConstant.TEXT_SIZE_LARGER;
			break;
		case 1:
			size = PlayerConstant.TEXT_SIZE_BIG;
			break;
		case 2:
			size = PlayerConstant.TEXT_SIZE_SMALL;
			break;
		default:
			size = PlayerConstant.TEXT_SIZE_SMALL;
			break;
		}
		return size;
	}

	/**
	 * 字体颜色
	 * @return
	 */
	public int getFontColorType() {
		return fontColorType;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public String getCnt() {
		return cnt;
	}
	
	public String getFontColor(){
		return fontColor;
	}
	
	public List<Enhance> getEnhanceList() {
		return enhanceList;
	}
}
