/*
 * A course category with an id and a name, cached in tb_course_menu. Because of NoAutoIncrement,
 * family_id is stored as the server gives it rather than generated.
 */
package cc.mstudy.mspfm.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 课程目录（课程分类），字段名即JSON的键；缓存在tb_course_menu
 */
@Table(name="tb_course_menu")
public class CourseMenu {

	@Id
	@NoAutoIncrement
	private int family_id;// 分类id
	private String family_name;// 分类名称

	public int getFamily_id() {
		return family_id;
	}

	public String getFamily_name() {
		return family_name;
	}
}
