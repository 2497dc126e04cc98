/*
 * Plain holder for one course note: the chapter title, the submit time and the note text. Each has
 * a getter and a setter, and the time is kept as a string, not parsed.
 */
package cc.mstudy.mspfm.model;

/**
 * 课程笔记：章节名、提交时间、内容
 */
public class CourseNote {

	private String title;// 章节名称
	private String time;// 提交时间
	private String content;// 笔记内容

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
