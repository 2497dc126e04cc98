/*
 * Checks the home tab of MainActivity on a fixed 360x640 dp screen: the recommended course list
 * and its order, the tip and retry shown when loading fails, pull-to-refresh, falling back to
 * courses saved locally, the header icons that lead to the news centre and the course and question
 * tabs, and the timing of the rotating ads. pass() advances only the main looper's clock, which
 * gives the ad test exact timings.
 */
package cc.mstudy.mspfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.activity.CourseDetailActivity;
import cc.mstudy.mspfm.activity.MainActivity;
import cc.mstudy.mspfm.activity.NewsCenterActivity;
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.DownloadedCourse;
import cc.mstudy.mspfm.sqlite.DBManager;

@Config(qualifiers = "w360dp-h640dp-mdpi")
public class IndexFragmentTest extends ServerTestCase {

    @Before
    public void fast() {
        host.stepMillis = 300;
    }

    /**
     * Runs every main-looper task that falls due within this many milliseconds, so the ad checks
     * below land on exact points in time.
     */
    private void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The course names of the home list, top to bottom (row 0 is the header). */
    private List<String> courses() {
        ListView list = (ListView) host.find("list_view");
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getCount(); i++) {
            // Every row after the header must hold a Course, or the cast fails.
            names.add(((Course) list.getItemAtPosition(i)).getCourse_name());
        }
        return names;
    }

    @Test
    public void recommendedCoursesComeWithDownloadedOnesFirstAndOpenTheirDetail() throws Exception {
        // Marks course 201 as downloaded before the home list loads, so the expected order below
        // starts with the downloaded course.
        DownloadedCourse downloaded = new DownloadedCourse();
        downloaded.setCourseId(201);
        DBManager.getDBUtils(context).saveOrUpdate(downloaded);

        host.start(new Intent(context, MainActivity.class), -1);
        assertTrue(host.settleUntil(() -> shows("计算机网络原理"), 5000));
        assertEquals(Arrays.asList("计算机网络原理", "C语言程序设计", "Java语言基础", "Excel高效办公"), courses());

        host.perform("text:C语言程序设计");
        assertEquals(CourseDetailActivity.class, host.top().getClass());
        assertTrue(shows("C语言程序设计"));
    }

    @Test
    public void aFailedLoadShowsTheTipWhoseRetryLoadsAndAPullRefreshes() throws Exception {
        // remove() returns the array it took out, which is kept so it can be put back; until then
        // the first load fails and shows the no-recommended-courses tip.
        JsonElement courses = server().data.remove("courses");
        host.start(new Intent(context, MainActivity.class), -1);
        assertTrue(host.settleUntil(() -> shows("暂无推荐课程"), 5000));

        server().data.add("courses", courses);
        host.perform("click:imageView");
        assertTrue(host.settleUntil(() -> shows("Java语言基础"), 5000));
        assertTrue(!shows("暂无推荐课程"));

        // courses is the same JsonElement that was added back to the server data, so marking its
        // third entry recommended changes what the next request returns.
        courses.getAsJsonArray().get(2).getAsJsonObject().addProperty("isRecommend", 1);
        host.perform("pull:swipe_refresh_layout:down");
        assertTrue(host.settleUntil(() -> courses().contains("Python编程入门"), 5000));
    }

    @Test
    public void afterAFailedLoadTheSavedCoursesOrTheEmptyTipReplaceTheLoadingTip() throws Exception {
        // The course saved here is not yet recommended, so the failed load has nothing local to
        // fall back on and shows the empty tip.
        Course saved = new Course();
        saved.setCourse_id(301);
        saved.setCourse_name("Excel高效办公");
        DBManager.getDBUtils(context).saveOrUpdate(saved);
        server().data.remove("courses");
        host.start(new Intent(context, MainActivity.class), -1);
        assertTrue(host.settleUntil(() -> shows("暂无推荐课程"), 5000));

        // Once the saved course is recommended, a retry that still fails at the server must list
        // it from the local database and remove the loading tip.
        saved.setIsRecommend(1);
        DBManager.getDBUtils(context).saveOrUpdate(saved);
        host.perform("click:imageView");
        assertTrue(host.settleUntil(() -> courses().contains("Excel高效办公"), 5000));
        assertFalse(shows("正在加载推荐课程"));
    }

    @Test
    public void headerIconsOpenTheNewsCentreAndTheCourseAndQuestionTabs() {
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:news_image");
        assertEquals(NewsCenterActivity.class, host.top().getClass());
        host.perform("back");

        host.perform("click:course_center_image");
        // The course icon switches MainActivity to its course tab instead of opening a new screen.
        assertTrue(host.find("tab_course").isSelected());
        assertTrue(host.settleUntil(() -> shows("编程语言"), 5000));

        // a new main screen: back on the home tab, the list (no touch mode here) selects its first row
        // and scrolls the header away
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:question_center_image");
        assertTrue(host.find("tab_question").isSelected());
    }

    @Test
    public void theAdsTurnThreeSecondsAfterADragEndsAndStopWithTheirScreen() {
        host.start(new Intent(context, MainActivity.class), -1);
        // The rotator view's first child is the ViewPager that holds the ad pages.
        ViewPager ads = (ViewPager) ((ViewGroup) host.find("id_ad_rotator_view")).getChildAt(0);
        // A five-pixel fake drag counts as a user drag, and the ads are expected not to turn while
        // it lasts.
        ads.beginFakeDrag();
        ads.fakeDragBy(-5);
        pass(2000);
        ads.endFakeDrag();
        int page = ads.getCurrentItem();
        // At 2500 ms after the drag ends the page is unchanged; by 3500 ms it has moved one page
        // on, wrapping after the third ad.
        pass(2500);
        assertEquals(page, ads.getCurrentItem());
        pass(1000);
        assertEquals((page + 1) % 3, ads.getCurrentItem());

        // Back closes the main screen, and ten more seconds must leave the page where it was, so
        // the rotation stopped with the screen.
        host.perform("back");
        page = ads.getCurrentItem();
        pass(10000);
        assertEquals(page, ads.getCurrentItem());
    }
}
