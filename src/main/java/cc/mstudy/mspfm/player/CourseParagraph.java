/*
 * One paragraph of a page, with its type, content, colouring range bpos to epos, font colour,
 * playback delay and an optional enhance list.
 */
package cc.mstudy.mspfm.player;

import java.util.ArrayList;
import java.util.List;

/**
 * 页中的一个段落：类型编码（见ParagraphParam）、内容（文字或图片文件名）、着色范围、延时
 */
public class CourseParagraph {
	/** 有声播放时本段距上一段的时间，毫秒 */
	private int delay;
	private int type;
	/**
	 * bpos and epos stay at -1 until a range is set.
	 */
	private int bpos = -1;
	private int epos = -1;
	private String cnt;
	private String fontColor;
	/** 没有enhance时为null，PlayView据此对整段着色 */
	private List<Enhance> enhanceList;

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBpos() {
		return bpos;
	}

	public void setBpos(int bpos) {
		this.bpos = bpos;
	}

	public int getEpos() {
		return epos;
	}

	public void setEpos(int epos) {
		this.epos = epos;
	}

	public String getCnt() {
		return cnt;
	}

	public void setCnt(String cnt) {
		this.cnt = cnt;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public List<Enhance> getEnhanceList() {
		return enhanceList;
	}

	/**
	 * The list is created on the first add, so getEnhanceList returns null for a paragraph that
	 * never received an Enhance.
	 */
	public void add2EnhanceList(Enhance enhance) {
		if (enhanceList == null) {
			enhanceList = new ArrayList<Enhance>();
		}
		enhanceList.add(enhance);
	}
}
