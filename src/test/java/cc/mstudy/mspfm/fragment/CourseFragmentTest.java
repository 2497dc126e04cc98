/*
 * Checks the course tab of MainActivity against the server's seed data on a fixed 360x640 dp
 * screen. One tab appears per course family, each listing its courses, and a course opens its
 * detail screen; the families shown are also saved as CourseMenu rows. An empty family list shows
 * a tip whose tap loads again, and a failed reload that answers only after the app is closed must
 * not crash.
 */
package cc.mstudy.mspfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.activity.CourseDetailActivity;
import cc.mstudy.mspfm.activity.MainActivity;
import cc.mstudy.mspfm.model.CourseMenu;
import cc.mstudy.mspfm.sqlite.DBManager;
import stubserver.StubServer;

@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CourseFragmentTest extends ServerTestCase {

    @Before
    public void fast() {
        host.stepMillis = 300;
    }

    /**
     * Reads the titles straight from the TabLayout in display order, so they can be compared with
     * the server's families.
     */
    private List<String> tabs() {
        TabLayout tabLayout = (TabLayout) host.find("id_tabbar_layout");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void eachFamilyIsATabListingItsCoursesWhichOpenTheirDetail() throws Exception {
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_course");
        assertTrue(host.settleUntil(() -> shows("Python编程入门"), 5000));
        assertEquals(Arrays.asList("编程语言", "网络技术", "办公软件"), tabs());
        // Three families from the server must give three CourseMenu rows in the local database.
        assertEquals(3, DBManager.getDBUtils(context).findAll(CourseMenu.class).size());

        host.perform("tab:id_tabbar_layout:1");
        assertTrue(host.settleUntil(() -> shows("网络安全基础"), 5000));
        host.perform("text:网络安全基础");
        assertEquals(CourseDetailActivity.class, host.top().getClass());
        assertTrue(shows("网络安全基础"));
    }

    @Test
    public void closingTheAppBeforeAFailedReloadAnswersIsNoCrash() throws Exception {
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_course");
        assertTrue(host.settleUntil(() -> shows("Python编程入门"), 5000));
        // Without courses in the server data, the next course request fails.
        server().data.remove("courses");
        // the failed reload (a toast over the rows) answers only once the app is closed
        backBeforeTheReplyTo("pull:id_swipe_refresh_layout:down");
        // No activity left on top means the app closed and the late reply caused no crash.
        assertEquals(null, host.top());
    }

    @Test
    public void anEmptyFamilyListShowsTheEmptyTipWhoseTapLoadsAgain() throws Exception {
        server().data.add("families", new JsonArray());
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_course");
        assertTrue(host.settleUntil(() -> shows("暂无课程数据"), 5000));
        assertTrue(shows("点击刷新"));

        StubServer.reset();
        JsonObject design = new JsonObject();
        design.addProperty("family_id", 4);
        design.addProperty("family_name", "平面设计");
        // A fourth family that has no courses; after the tap on the empty tip, the tab bar must
        // grow to four tabs.
        server().data.getAsJsonArray("families").add(design);
        host.perform("click:imageView");
        assertTrue(host.settleUntil(() -> tabs().size() == 4, 5000));
        assertTrue(!shows("暂无课程数据"));

        host.perform("tab:id_tabbar_layout:3");
        // The new family's tab shows the no-courses-of-this-kind tip rather than the empty-list
        // tip.
        assertTrue(host.settleUntil(() -> shows("暂无该类课程"), 5000));
    }
}
