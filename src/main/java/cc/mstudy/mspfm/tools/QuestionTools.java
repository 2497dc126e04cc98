/*
 * Parses question and reply lists through JSONTools.parserList, so bad JSON gives null after a
 * printed stack trace instead of an exception, and callers must check for null.
 */
package cc.mstudy.mspfm.tools;

import cc.mstudy.mspfm.model.Question;
import cc.mstudy.mspfm.model.QuestionReplyBean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class QuestionTools {

	/**
	 * 解析问答列表的JSON数组，解析不了时返回null
	 */
	public static List<Question> parserQuestionList(String result) {
		return JSONTools.parserList(result, new TypeToken<List<Question>>() {
		}.getType());
	}

	/**
	 * 解析问题回复列表的JSON数组，解析不了时返回null
	 */
	public static List<QuestionReplyBean> parserQuestionReplyList(String result) {
		return JSONTools.parserList(result, new TypeToken<List<QuestionReplyBean>>() {
		}.getType());
	}
}
