/*
 * One exercise with its type, question text, options, answer and explanation. The option list
 * starts empty and has no setter, so options are added to the list returned by getOptionBeanList.
 */
package cc.mstudy.mspfm.player;

import java.util.ArrayList;
import java.util.List;

/**
 * 习题：etype 0 选择题，1 填空题，2 判断题
 */
public class Exercise {
	private int etype;
	private String subject;
	private List<OptionBean> optionBeanList = new ArrayList<OptionBean>();
	/**
	 * The answer is kept as a raw string; nothing here compares it with the options.
	 */
	private String answer;
	private String desc;

	public int getEtype() {
		return etype;
	}

	public void setEtype(int etype) {
		this.etype = etype;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<OptionBean> getOptionBeanList() {
		return optionBeanList;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * 答案解析
	 */
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
