/*
 * Exercises the favourites feature against the test server. Course, question and news details are
 * starred, and those favourites are then listed and opened on the three-tab favourites screen.
 * Further tests page and reload the lists, empty them, and leave the screen while requests are
 * still pending. Favourites are seeded straight into the server's "favorites" JSON array and read
 * back from it, so a test can compare what the app sent with what it shows. The first test's trace
 * gives the type codes: 1 for a course, 2 for a question and 4 for a news item.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.model.CollectNewsInfo;

/**
 * A fixed 360 by 640 dp mdpi screen keeps the pager width, and with it the page offsets that
 * list() compares, the same in every test.
 */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CollectActivityTest extends ServerTestCase {

    /**
     * Sets the host's step before MainActivity starts, so it applies from the first screen on.
     */
    private void startMain() {
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
    }

    /** Waits for the star of the screen on top to show this icon. */
    private boolean star(int drawable) {
        // Looks up the screen on top on every poll, so it follows whichever detail is open. The
        // Robolectric shadow gives the resource the drawable was created from, which tells
        // action_collect from action_uncollect. The poll's result is returned for the caller to
        // assert.
        return host.settleUntil(() -> {
            ImageView star = (ImageView) host.top().findViewById(R.id.action_collect);
            return star.getVisibility() == View.VISIBLE && shadowOf(star.getDrawable()).getCreatedFromResId() == drawable;
        }, 5000);
    }

    /**
     * Renders each favourite as user_id/type/related_id, in the server's array order and separated
     * by spaces; news 2 starred by user 1 gives "1/4/2". Gson prints numeric values without
     * quotes, so each part reads as a plain number.
     */
    private String favorites() throws Exception {
        StringBuilder list = new StringBuilder();
        for (JsonElement element : server().data.getAsJsonArray("favorites")) {
            JsonObject favorite = element.getAsJsonObject();
            list.append(favorite.get("user_id") + "/" + favorite.get("type") + "/" + favorite.get("related_id") + " ");
        }
        return list.toString().trim();
    }

    /**
     * Creates the array on first use. Every seeded favourite belongs to user 1, the user the tests
     * log in as.
     */
    private void addFavorite(int type, int relatedId) throws Exception {
        if (!server().data.has("favorites")) {
            server().data.add("favorites", new JsonArray());
        }
        JsonObject favorite = new JsonObject();
        // Ids count up from 1 by array size, so the third seeded favourite gets 3. Once the array
        // is replaced by an empty one, numbering starts again at 1.
        favorite.addProperty("favorite_id", server().data.getAsJsonArray("favorites").size() + 1);
        favorite.addProperty("user_id", 1);
        favorite.addProperty("type", type);
        favorite.addProperty("related_id", relatedId);
        server().data.getAsJsonArray("favorites").add(favorite);
    }

    /** The pull-to-refresh list of the selected tab. */
    private PullToRefreshListView list() {
        ViewPager pager = (ViewPager) host.find("id_view_pager");
        for (int i = 0; ; i++) {
            // The pager's children need not be in page order, so the visible page is the child
            // whose left edge equals the current item times the pager width. For a pager 360 wide,
            // item 2 is the child whose left is 720.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.pull_to_refresh_listView);
            }
        }
    }

    private int rows() {
        ListView list = list().getRefreshableView();
        // Header and footer views are subtracted, so only data rows are counted.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * The assert passes only once the star shows the new icon, so callers can read the server's
     * data right after.
     */
    private void tapStarAndWaitFor(int drawable) {
        host.perform("click:action_collect");
        assertTrue(star(drawable));
    }

    @Test
    public void starsOnCourseQuestionAndNewsAddFavouritesThatTheScreenListsAndOpens() throws Exception {
        logIn(1);
        startMain();
        host.perform("click:news_image");
        assertTrue(host.settleUntil(() -> shown("国内网民规模突破11亿"), 5000));
        host.perform("text:国内网民规模突破11亿");
        assertTrue(star(R.drawable.action_uncollect));
        tapStarAndWaitFor(R.drawable.action_collect);
        // Two backs leave the news detail and the news list, returning to the main screen.
        host.perform("back");
        host.perform("back");
        host.perform("text:Java语言基础");
        assertTrue(star(R.drawable.action_uncollect));
        tapStarAndWaitFor(R.drawable.action_collect);
        host.perform("back");
        host.perform("click:tab_question");
        assertTrue(host.settleUntil(() -> shown("C语言指针和数组名有什么不同？"), 5000));
        host.perform("text:C语言指针和数组名有什么不同？");
        assertTrue(star(R.drawable.action_uncollect));
        tapStarAndWaitFor(R.drawable.action_collect);
        // In tap order: news 2 (type 4), course 101 (type 1), question 2 (type 2).
        assertEquals("1/4/2 1/1/101 1/2/2", favorites());
        host.perform("back");

        host.perform("click:tab_personal");
        host.perform("click:my_collect_layotu_id");
        assertEquals(CollectActivity.class, host.top().getClass());
        assertTrue(host.screenText().startsWith("返回 | 我的收藏 | [x]课程收藏 | 问答收藏 | 新闻资讯 | "));
        // Both the course and question titles are awaited before any swipe, so the question tab is
        // already loaded when it is swiped to. The news tab gets its own wait after its swipe.
        assertTrue(host.settleUntil(() -> shown("Java语言基础") && shown("C语言指针和数组名有什么不同？"), 5000));
        host.perform("text:Java语言基础");
        assertEquals("Java语言基础", ((TextView) host.top().findViewById(R.id.course_title)).getText().toString());
        assertTrue(star(R.drawable.action_collect));
        host.perform("back");
        host.perform("swipe:id_view_pager:1");
        host.perform("text:C语言指针和数组名有什么不同？");
        assertEquals(QuestionDetailActivity.class, host.top().getClass());
        assertTrue(star(R.drawable.action_collect));
        host.perform("back");
        host.perform("swipe:id_view_pager:2");
        assertTrue(host.settleUntil(() -> shown("国内网民规模突破11亿"), 5000));
        host.perform("text:国内网民规模突破11亿");
        assertEquals(NewsDetialActivity.class, host.top().getClass());
        assertTrue(star(R.drawable.action_collect));
    }

    @Test
    public void aStarOpenedFromTheListsRemovesItsFavouriteAndTheListsPage() throws Exception {
        // Seeds a course, a question and 22 news favourites: a 20-row first page of news plus 2
        // rows for the next page.
        addFavorite(1, 103);
        addFavorite(2, 6);
        for (int id = 1; id <= 22; id++) {
            addFavorite(4, id);
        }
        openFavourites();
        assertTrue(host.settleUntil(() -> shown("Python编程入门"), 5000));
        host.perform("text:Python编程入门");
        assertEquals("Python编程入门", ((TextView) host.top().findViewById(R.id.course_title)).getText().toString());
        host.perform("back");

        host.perform("swipe:id_view_pager:1");
        assertTrue(host.settleUntil(() -> shown("TCP三次握手为什么不是两次？"), 5000));
        host.perform("text:TCP三次握手为什么不是两次？");
        assertTrue(star(R.drawable.action_collect));
        // The tap switches the star to action_uncollect and deletes question 6's entry from the
        // server's array.
        tapStarAndWaitFor(R.drawable.action_uncollect);
        assertFalse(favorites().contains("1/2/6"));
        host.perform("back");

        host.perform("swipe:id_view_pager:2");
        assertTrue(host.settleUntil(() -> rows() == 20, 5000));
        // One pull may not start a refresh, so up to 10 pull-ups are tried while the tab still
        // shows only its first 20 rows.
        for (int i = 0; i < 10 && rows() == 20; i++) {
            host.pull(list(), true);
            host.settle(300);
        }
        assertTrue(host.settleUntil(() -> rows() == 22, 5000));
        // News 30 is added after the list has loaded, so only a reload can show it.
        addFavorite(4, 30);
        // A pull-down reloads from the first page and drops the second page's 2 rows, taking the
        // count from 22 back to 20.
        for (int i = 0; i < 10 && rows() == 22; i++) {
            host.pull(list(), false);
            host.settle(300);
        }
        assertTrue(host.settleUntil(() -> rows() == 20, 5000));
        // Position 1, the first row after the list's header, holds news 30, the favourite added
        // last.
        assertEquals(30, ((CollectNewsInfo) list().getRefreshableView().getItemAtPosition(1)).getNewsInfo().getInfo_id());
    }

    /** Pulls the selected tab's list (up: at its end) until it refreshes: the held stand-in keeps it refreshing. */
    private void pullUntilRefreshing(boolean up) {
        // Stops at the first pull that leaves the list refreshing, after at most 10 tries. list()
        // is looked up again on each try, so it follows the selected tab.
        for (int i = 0; i < 10 && !list().isRefreshing(); i++) {
            host.pull(list(), up);
        }
        host.settle(300);
    }

    /** Seed user 1 with a favourite course, question and news item, each tab loaded, the courses tab shown. */
    /** Logs user 1 in and opens the favourites screen from the me tab. */
    private void openFavourites() throws Exception {
        logIn(1);
        startMain();
        host.perform("click:tab_personal");
        host.perform("click:my_collect_layotu_id");
    }

    private void openThreeFavourites() throws Exception {
        // One favourite per tab: course 103, question 6 and news 2.
        addFavorite(1, 103);
        addFavorite(2, 6);
        addFavorite(4, 2);
        openFavourites();
        assertTrue(host.settleUntil(() -> shown("Python编程入门") && shown("TCP三次握手为什么不是两次？"), 5000));
        // The news tab is swiped to and awaited, so all three tabs have loaded before the test
        // returns to the courses tab.
        host.perform("swipe:id_view_pager:2");
        assertTrue(host.settleUntil(() -> shown("国内网民规模突破11亿"), 5000));
        host.perform("swipe:id_view_pager:0");
    }

    @Test
    public void aPullDownAfterTheFavouritesWereRemovedShowsTheEmptyTips() throws Exception {
        openThreeFavourites();
        // Replacing the array leaves the server with no favourites, so each reload returns nothing
        // while the old rows are still on screen.
        server().data.add("favorites", new JsonArray());

        // A pull-down on each tab in turn reloads it; the tip must appear and the old title must
        // go.
        host.pull(list(), false);
        assertTrue(host.settleUntil(() -> shown("您还没有收藏的课程"), 5000));
        assertFalse(shown("Python编程入门"));
        host.perform("swipe:id_view_pager:1");
        host.pull(list(), false);
        assertTrue(host.settleUntil(() -> shown("您还没有收藏的问答"), 5000));
        assertFalse(shown("TCP三次握手为什么不是两次？"));
        host.perform("swipe:id_view_pager:2");
        host.pull(list(), false);
        assertTrue(host.settleUntil(() -> shown("您还没有收藏的新闻资讯"), 5000));
        assertFalse(shown("国内网民规模突破11亿"));
    }

    @Test
    public void leavingBeforeTheNextPagesComeIsNoCrash() throws Exception {
        openThreeFavourites();
        // the empty next pages (a toast each) answer only once the screen is closed
        synchronized (server()) {
            // Each tab is brought to refreshing by a pull-up at its end and left waiting. Back
            // then closes the screen while this block still holds the server object's lock.
            pullUntilRefreshing(true);
            host.perform("swipe:id_view_pager:1");
            pullUntilRefreshing(true);
            host.perform("swipe:id_view_pager:2");
            pullUntilRefreshing(true);
            host.perform("back");
        }
        // The late replies are handled here. MainActivity still on top shows that the closed
        // screen's callbacks caused no crash.
        host.settle(1000);
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void emptyListsShowTheirTips() throws Exception {
        // No favourites are seeded: the course and question tabs show their tips together, and the
        // news tab shows its tip once swiped to.
        openFavourites();
        assertTrue(host.settleUntil(() -> shown("您还没有收藏的课程") && shown("您还没有收藏的问答"), 5000));
        host.perform("swipe:id_view_pager:2");
        assertTrue(host.settleUntil(() -> shown("您还没有收藏的新闻资讯"), 5000));
    }

    @Test
    public void aGuestTappingAStarIsOfferedTheLoginScreen() {
        // There is no logIn here. Each star tap on the course, news or question detail shows the
        // login prompt, and answering 是 opens LoginActivity.
        startMain();
        assertTrue(host.settleUntil(() -> shown("Java语言基础"), 5000));
        host.perform("text:Java语言基础");
        host.perform("click:action_collect");
        assertTrue(shown("您还没有登录，是否登陆？"));
        host.perform("back");
        host.perform("click:news_image");
        assertTrue(host.settleUntil(() -> shown("国内网民规模突破11亿"), 5000));
        host.perform("text:国内网民规模突破11亿");
        host.perform("click:action_collect");
        assertTrue(shown("您还没有登录，是否登陆？"));
        host.perform("back");
        host.perform("back");
        host.perform("click:tab_question");
        assertTrue(host.settleUntil(() -> shown("C语言指针和数组名有什么不同？"), 5000));
        host.perform("text:C语言指针和数组名有什么不同？");
        host.perform("click:action_collect");
        host.perform("text:是");
        assertEquals(LoginActivity.class, host.top().getClass());
    }
}
