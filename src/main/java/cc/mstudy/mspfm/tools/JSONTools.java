/*
 * Parses favourite lists through one shared Gson helper, which prints a parse error and returns
 * null. Questions and news items map straight onto their model types. Courses go through a private
 * wrapper: the course object is taken out of each favourite and placed into a new CollectCourse.
 */
package cc.mstudy.mspfm.tools;

import cc.mstudy.mspfm.model.CollectCourse;
import cc.mstudy.mspfm.model.CollectNewsInfo;
import cc.mstudy.mspfm.model.CollectQuestion;
import cc.mstudy.mspfm.model.Course;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表（getFavoriteListByType.do）的解析。服务器返回收藏项的JSON数组，每项带着收藏的
 * 课程（course）、问答（question）或资讯（info）的全部内容：
 * [{"favorite_id":1,"user_id":1,"type":2,"related_id":5,"question":{...}}]
 * 解析不了时返回null，没有收藏时返回空列表
 */
public class JSONTools {

	/**
	 * 收藏的一门课程，字段名即JSON的键名
	 */
	private static class FavoriteCourse {
		/**
		 * Gson fills this field from the "course" key by name; the item's other keys are ignored.
		 */
		Course course;
	}

	/**
	 * 把JSON数组解析为列表，解析不了时返回null
	 */
	static <T> List<T> parserList(String result, Type type) {
		// Package-private so QuestionTools can share the same null-on-failure parsing.
		try {
			return new Gson().fromJson(result, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static List<CollectCourse> getCollectCourseList(String result) {
		List<FavoriteCourse> favorites = parserList(result, new TypeToken<List<FavoriteCourse>>() {
		}.getType());
		// Null means the text did not parse, or was empty, since Gson returns null for empty
		// input.
		if (favorites == null) {
			return null;
		}
		List<CollectCourse> list = new ArrayList<CollectCourse>();
		// One CollectCourse per favourite, in server order; an item without a course key gives a
		// CollectCourse holding null.
		for (FavoriteCourse favorite : favorites) {
			CollectCourse collectCourse = new CollectCourse();
			collectCourse.setCourse(favorite.course);
			list.add(collectCourse);
		}
		return list;
	}

	public static List<CollectQuestion> getCollectQuestions(String result) {
		return parserList(result, new TypeToken<List<CollectQuestion>>() {
		}.getType());
	}

	public static List<CollectNewsInfo> getCollectNewsInfos(String result) {
		return parserList(result, new TypeToken<List<CollectNewsInfo>>() {
		}.getType());
	}
}
