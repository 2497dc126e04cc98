/*
 * Checks the my-course screen for a course fetched by the base class's download helper. The screen
 * lists the course with its count of downloaded sections and opens its detail. A long press then
 * delete must remove the course's database rows, download records and both directories, and send
 * the delete-complete broadcast, while another course's files are left in place.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lidroid.xutils.DbUtils;

import org.junit.Test;

import java.io.File;

import cc.mstudy.mspfm.model.Chapter;
import cc.mstudy.mspfm.model.DownloadedCourse;
import cc.mstudy.mspfm.sqlite.DBDaoFactory;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.CourseDataTools;

public class MyCourseActivityTest extends JavaCourseTestCase {

    @Test
    public void downloadedCourseIsListedOpensItsDetailAndIsDeletedWithItsFiles() throws Exception {
        download("Java简介");
        host.perform("back");
        host.perform("click:tab_personal");
        host.perform("click:my_course_layout_id");
        assertTrue(shows("我的课程 | Java语言基础 | 已下载1/4节"));
        host.perform("text:Java语言基础");
        assertEquals(CourseDetailActivity.class, host.top().getClass());
        host.perform("back");

        // the files of another downloaded course, whose id 1011 starts with 101, stay
        File otherXml = new File(CourseDataTools.getCourseDir(context), "1011/xml");
        File otherZip = new File(CourseDataTools.getDownLoadDir(context), "1011/1011001.zip");
        // mkdirs returns false when a directory already exists, so this also proves both paths
        // were absent before the delete.
        assertTrue(otherXml.mkdirs() && otherZip.getParentFile().mkdirs() && otherZip.createNewFile());
        host.perform("longtext:Java语言基础");
        host.perform("text:删除");
        assertTrue(shows("我的课程 | 您还没有下载的内容"));
        DbUtils db = DBManager.getDBUtils(context);
        // Course 101, its chapter row 101011 and every download record for cid 101 must be gone,
        // not just the list row.
        assertNull(db.findById(DownloadedCourse.class, 101));
        assertNull(db.findById(Chapter.class, 101011));
        assertTrue(DBDaoFactory.getDownloadInfoDao(context).getDownloadInfoByCid(101).isEmpty());
        assertFalse(new File(CourseDataTools.getCourseDir(context), "101").exists());
        assertFalse(new File(CourseDataTools.getDownLoadDir(context), "101").exists());
        assertTrue(otherXml.isDirectory() && otherZip.isFile());
        // Robolectric records each broadcast the app sends, and one of them must carry the
        // completion action.
        assertTrue(shadowOf(host.app()).getBroadcastIntents().stream().map(Intent::getAction)
                .anyMatch("action_delete_course_complete"::equals));
    }
}
