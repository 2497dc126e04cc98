/*
 * Stores courses, sections and chapters through the shared xUtils DbUtils and rebuilds a course's
 * section tree from id prefixes. Each method catches DbException and prints it, so callers get a
 * silent no-op or a null result instead of an exception.
 */
package cc.mstudy.mspfm.sqlite.impl;

import android.content.Context;

import cc.mstudy.mspfm.model.Chapter;
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.Section;
import cc.mstudy.mspfm.sqlite.DBCourseDao;
import cc.mstudy.mspfm.sqlite.DBManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DBCourseDaoImpl implements DBCourseDao {
    DbUtils dbUtils;

    public DBCourseDaoImpl(Context context) {
        this.dbUtils = DBManager.getDBUtils(context);
    }

    public void saveCourse(Course course){
        try {
            dbUtils.saveOrUpdate(course);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveCourseList(List<Course> courses) {

        try {
            dbUtils.saveOrUpdateAll(courses);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each section is saved before its chapters; one try wraps the whole loop, so the first
     * DbException skips all the remaining sections.
     */
    public void saveSectionList(List<Section> sections) {
        if(sections != null){
            try {
                for (Section section :  sections) {
                    dbUtils.saveOrUpdate(section);
                    List<Chapter> chapter_list  = section.getChapter_list();
                    if(chapter_list!=null){
                        dbUtils.saveOrUpdateAll(chapter_list);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: courseId 12 gives the pattern 12__, matching section 1201 but not 120 or 12011;
     * chapters of section 1201 then match 1201_, such as 12013.
     */
    public List<Section> getSectionList(int courseId) {
		List<Section> sections = null;
		try {
			// section ids are the course id followed by two more characters
			sections = dbUtils.findAll(Selector.from(Section.class).where("section_id", "LIKE", courseId+"__").orderBy("section_id", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Null here means the section query threw.
		if(sections == null){
			return null;
		}
		for (Section section : sections) {
			List<Chapter> chapter_list = null;
			try {
				// chapter ids are the section id followed by one more character
				chapter_list = dbUtils.findAll(Selector.from(Chapter.class).where("chapter_id", "LIKE", section.getSection_id()+"_").orderBy("chapter_id"));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// This runs even after a failed chapter query, so that section's chapter list is set
			// to null.
			section.setChapter_list(chapter_list);
		}
		return sections;
	}

    @Override
    public Course getCourse(int courseId) {
        Course course = null;
        try {
            course = dbUtils.findFirst(Selector.from(Course.class).where("course_id", "=", courseId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return course;
    }
}
