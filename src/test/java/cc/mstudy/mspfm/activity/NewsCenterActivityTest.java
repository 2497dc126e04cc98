/*
 * Tests the news centre opened from the main screen's news image. list() picks the pager child on
 * screen by its left edge and returns that page's NewsListAdapter. The tests edit server().data
 * before and between actions to shape the replies. They give the first news a recent time and HTML
 * content, remove and re-add rows to see a pull-down refresh, scroll up to load page two, and
 * remove all news so that a reload fails while the screen closes.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.adapter.NewsListAdapter;

@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NewsCenterActivityTest extends ServerTestCase {

    /** The list of the selected tab (its page, once the pager has scrolled there, is on screen). */
    private NewsListAdapter list() {
        ViewPager pager = (ViewPager) host.find("id_view_pager");
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (NewsListAdapter) ((RecyclerView) pager.getChildAt(i).findViewById(R.id.id_list_view)).getAdapter();
            }
        }
    }

    private void openNewsCentre() {
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:news_image");
        assertEquals(NewsCenterActivity.class, host.top().getClass());
    }

    @Test
    public void tabsListTheirCategoryPullRefreshesAndTapOpensTheDetail() throws Exception {
        JsonObject news = server().data.getAsJsonArray("news").get(0).getAsJsonObject();
        // The time is three hours before now, in the pattern yyyy-MM-dd HH:mm:ss, so the detail
        // later shows it as a relative age.
        news.addProperty("submit_datetime", LocalDateTime.now().minusHours(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        // Two paragraphs, one bold, let the detail check that the HTML is shown as plain text with
        // a blank line between paragraphs.
        news.addProperty("info_cnt", "<p>第一段</p><p><b>第二段</b></p>");
        openNewsCentre();
        assertTrue(host.screenText().startsWith("返回 | 资讯中心 | [x]最新资讯 | 互联网 | 智能家居 | 在线教育 | IT通讯 | 名企教育 | "));
        // The first tab shows a full page of 20 rows, and tab 2's category has only 3 news.
        assertTrue(host.settleUntil(() -> list().getItemCount() == 20, 5000));
        host.perform("tab:id_tabbar_layout:2");
        assertTrue(host.settleUntil(() -> list().getItemCount() == 3, 5000));
        assertEquals("智能门锁国家标准正式实施", list().getItem(0).getInfo_title());
        host.perform("tab:id_tabbar_layout:0");
        assertTrue(host.settleUntil(() -> list().getItemCount() == 20, 5000));

        // Removing the first news while it is listed lets the pull-down prove the list is fetched
        // again: the next item moves to the top, and the count stays 20.
        server().data.getAsJsonArray("news").remove(0);
        host.perform("pull:id_swipe_refresh_layout:down");
        assertTrue(host.settleUntil(() -> list().getItemCount() == 20 && "国内网民规模突破11亿".equals(list().getItem(0).getInfo_title()), 5000));
        // The edited item is put back at the end of the array, yet the next refresh must show it
        // at the top.
        server().data.getAsJsonArray("news").add(news);
        host.perform("pull:id_swipe_refresh_layout:down");
        assertTrue(host.settleUntil(() -> news.get("info_title").getAsString().equals(list().getItem(0).getInfo_title()), 5000));

        // This is the edited item, so its detail must show the three-hour age and the two
        // paragraphs.
        host.perform("text:网信办发布新版互联网信息服务管理规定");
        assertEquals(NewsDetialActivity.class, host.top().getClass());
        assertEquals("网信办发布新版互联网信息服务管理规定", ((TextView) host.top().findViewById(R.id.title)).getText().toString());
        assertEquals("科技日报", ((TextView) host.top().findViewById(R.id.author)).getText().toString());
        assertEquals("3小时前", ((TextView) host.top().findViewById(R.id.time)).getText().toString());
        assertEquals("第一段\n\n第二段", ((TextView) host.top().findViewById(R.id.web_view)).getText().toString().trim());
    }

    @Test
    public void scrollingToTheBottomLoadsTheSecondPage() {
        openNewsCentre();
        assertTrue(host.settleUntil(() -> list().getItemCount() == 20, 5000));
        // Each pull up scrolls toward the bottom; the loop stops once the count leaves 20 or after
        // ten tries.
        for (int i = 0; i < 10 && list().getItemCount() == 20; i++) {
            host.perform("pull:id_list_view:up");
        }
        // 34 rows means the second page added 14 to the first 20.
        assertTrue(host.settleUntil(() -> list().getItemCount() == 34, 5000));
        assertEquals("头部科技公司开放实习岗位五千个", list().getItem(33).getInfo_title());
    }

    @Test
    public void leavingBeforeAFailedReloadAnswersIsNoCrash() throws Exception {
        openNewsCentre();
        assertTrue(host.settleUntil(() -> list().getItemCount() == 20, 5000));
        // With the news key gone, the next refresh has nothing to return and fails.
        server().data.remove("news");
        // the failed reload (a toast over the rows) answers only once the screen is closed
        backBeforeTheReplyTo("pull:id_swipe_refresh_layout:down");
        assertEquals(MainActivity.class, host.top().getClass());
    }
}
