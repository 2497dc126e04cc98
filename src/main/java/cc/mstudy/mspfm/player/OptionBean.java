/*
 * Plain data holder pairing an option's display text with its index string, set and read through
 * accessors with no checks.
 */
package cc.mstudy.mspfm.player;

/**
 * 选择题的选项，不只是表示abcd这种选项，也可以表示对错
 *
 */
public class OptionBean {
	private String mOptionString;
	private String mIndex;
	public String getOptionString() {
		return mOptionString;
	}
	public void setOptionString(String optionString) {
		this.mOptionString = optionString;
	}
	public String getIndex() {
		return mIndex;
	}
	public void setIndex(String index) {
		this.mIndex = index;
	}
}
