/*
 * Storage contract for courses and sections: save one or many, and read one course or a course's
 * sections by course id.
 */
package cc.mstudy.mspfm.sqlite;

import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.Section;

import java.util.List;

public interface DBCourseDao {
    void saveCourse(Course course);

    void saveCourseList(List<Course> courses);

    void saveSectionList(List<Section> sections);

	List<Section> getSectionList(int courseId);

    Course getCourse(int courseId);

}
