/*
 * Parses a JSON array of news items into News objects with Gson, letting parse errors reach the
 * caller.
 */
package cc.mstudy.mspfm.tools;

import cc.mstudy.mspfm.model.News;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class NewsTools {

	/**
	 * 解析资讯列表的JSON数组，格式不对时抛出JsonSyntaxException
	 */
	public static List<News> parserNewsList(String result) {
		Gson gson = new Gson();
		return gson.fromJson(result, new TypeToken<List<News>>() {
		}.getType());
	}
}
