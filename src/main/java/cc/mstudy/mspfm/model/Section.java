/*
 * One course section stored in tb_section, with section_id as its given primary key. chapter_list
 * is Transient, so it is not a column; it has to be filled through setChapter_list after the
 * section is read.
 */
package cc.mstudy.mspfm.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.List;

/**
 * 课程的节，section_id为课程id后加两位；其章节另存在tb_chapter
 */
@Table(name="tb_section")
public class Section {

	@Id
	@NoAutoIncrement
	private int section_id;
	private String section_name;
	/**
	 * The chapter count as sent, stored apart from the list, so it is available even when
	 * chapter_list is not filled.
	 */
	private int chapter_num;
	@Transient
	private List<Chapter> chapter_list;

	public int getSection_id() {
		return section_id;
	}

	public String getSection_name() {
		return section_name;
	}

	public int getChapter_num() {
		return chapter_num;
	}

	public List<Chapter> getChapter_list() {
		return chapter_list;
	}

	public void setChapter_list(List<Chapter> chapter_list) {
		this.chapter_list = chapter_list;
	}
}
