/*
 * Saves seed data through the app's course DAO and reads it back: sections with their chapter
 * lists, grouped by course id, and courses looked up by id. The seed arrays are parsed from the
 * server's data with Gson into the app's model types.
 */
package cc.mstudy.mspfm.sqlite.impl;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.Section;
import cc.mstudy.mspfm.sqlite.DBCourseDao;
import cc.mstudy.mspfm.sqlite.DBDaoFactory;

public class DBCourseDaoImplTest extends ServerTestCase {

    @Test
    public void savedSectionsAndChaptersAreReadBackByTheirCourse() throws Exception {
        List<Section> sections = new Gson().fromJson(server().data.get("sections"), new TypeToken<List<Section>>() {}.getType());
        DBCourseDao dao = DBDaoFactory.getDBCourseDao(context);
        dao.saveSectionList(sections);

        // Course 101 has two sections in the seed data and course 102 has one; the chapter checks
        // show that chapters come back under their own section, in the seeded order.
        List<Section> course101 = dao.getSectionList(101);
        assertEquals(2, course101.size());
        assertEquals(10101, course101.get(0).getSection_id());
        assertEquals(101011, course101.get(0).getChapter_list().get(0).getChapter_id());
        assertEquals("变量与类型", course101.get(1).getChapter_list().get(0).getChapter_name());
        assertEquals(2, course101.get(1).getChapter_list().size());
        assertEquals(1, dao.getSectionList(102).size());
    }

    @Test
    public void aSavedCourseIsFoundByItsId() throws Exception {
        List<Course> courses = new Gson().fromJson(server().data.get("courses"), new TypeToken<List<Course>>() {}.getType());
        DBCourseDao dao = DBDaoFactory.getDBCourseDao(context);
        dao.saveCourseList(courses);

        assertEquals("C语言程序设计", dao.getCourse(courses.get(1).getCourse_id()).getCourse_name());
    }
}
