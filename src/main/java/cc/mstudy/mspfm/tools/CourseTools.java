/*
 * Turns server JSON into course model objects with Gson: lists of courses, sections and menu
 * categories, and a single course version. Each call uses a new Gson; an anonymous TypeToken
 * subclass carries the list's element type, which a plain List.class would lose to erasure.
 * Malformed text throws Gson's JsonSyntaxException, and empty input gives null.
 */
package cc.mstudy.mspfm.tools;

import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.CourseMenu;
import cc.mstudy.mspfm.model.CourseVersion;
import cc.mstudy.mspfm.model.Section;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CourseTools {

	/**
	 * 解析课程列表（JSON数组）
	 */
	public static List<Course> parserCourse(String result) {
		Gson gson = new Gson();
		return gson.fromJson(result, new TypeToken<List<Course>>() {
		}.getType());
	}

	/**
	 * 解析课程的章节信息（节的数组，每节带chapter_list）
	 */
	public static List<Section> parserSectionList(String result) {
		Gson gson = new Gson();
		return gson.fromJson(result, new TypeToken<List<Section>>() {
		}.getType());
	}

	/**
	 * 解析课程目录（分类的数组）
	 */
	public static List<CourseMenu> parserCourseMenu(String result) {
		Gson gson = new Gson();
		return gson.fromJson(result, new TypeToken<List<CourseMenu>>() {
		}.getType());
	}

	/**
	 * 解析课程版本
	 */
	public static CourseVersion parserCourseVersion(String result) {
		Gson gson = new Gson();
		return gson.fromJson(result, CourseVersion.class);
	}
}
