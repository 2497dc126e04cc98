/*
 * Wraps one collected question, read from the question field and returned by getQuestionBean.
 */
package cc.mstudy.mspfm.model;

/**
 * 收藏的问答，由收藏列表的JSON填充（question：收藏的问答）
 */
public class CollectQuestion {

	private Question question;

	public Question getQuestionBean() {
		return question;
	}
}
