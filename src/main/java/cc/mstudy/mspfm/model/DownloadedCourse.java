/*
 * One row of tb_downloaded_course, shown by MyCourseAdapter. courseId is the primary key and is
 * set by the caller rather than generated. DownloadManager rewrites the row with saveOrUpdate
 * after each chapter it finishes, so a course keeps a single row whose downloaded count grows.
 */
package cc.mstudy.mspfm.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 已下载（至少一章）的课程，courseId为课程id
 */
@Table(name="tb_downloaded_course")
public class DownloadedCourse {
	@Id
	@NoAutoIncrement
	private int courseId;
	private String courseName;
	private int chapterNum;// 课程的章节数
	private int chpaterNumDown;// 已下载的章节数

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getChapterNum() {
		return chapterNum;
	}

	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}

	public int getChpaterNumDown() {
		return chpaterNumDown;
	}

	public void setChpaterNumDown(int chpaterNumDown) {
		this.chpaterNumDown = chpaterNumDown;
	}
}
