/*
 * One page of a course: its number, type, title, audio file name, one exercise and its paragraphs.
 * exercise and paragraphList start non-null and have no setters, so they are filled in place
 * through their getters.
 */
package cc.mstudy.mspfm.player;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程的一页：页号、类型、标题、段落、习题和本页的音频
 * ptype 1、2 为习题页，4 为逐段点播的页，其他为普通页
 */
public class CoursePage {
	private int pno;
	private int ptype;
	private String title;
	private String sound;
	private Exercise exercise = new Exercise();
	private List<CourseParagraph> paragraphList = new ArrayList<CourseParagraph>();

	public void setPno(int pno) {
		this.pno = pno;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 本页音频的文件名（课程voice目录下）
	 */
	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public Exercise getExercise() {
		return exercise;
	}

	public List<CourseParagraph> getParagraphList() {
		return paragraphList;
	}
}
