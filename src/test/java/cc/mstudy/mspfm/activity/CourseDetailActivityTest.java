/*
 * Tests the detail screen of course 101 (Java语言基础), reached from the home tab as a user would
 * reach it. It covers the chapter list with each chapter's download state and the stored sections,
 * guest paths to login, the notes and discussion tabs with pull-to-refresh and paging, and play
 * opening the download page with changed chapters marked for update. Download state is seeded
 * through DBManager before the screen opens, and the server's JSON data is edited to change what
 * later reloads return. Two tests hold the server object's lock to close the screen while requests
 * are pending, then check that nothing crashed.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.model.DownloadedCourse;
import cc.mstudy.mspfm.model.Section;
import cc.mstudy.mspfm.service.DownloadInfo;
import cc.mstudy.mspfm.sqlite.DBDaoFactory;
import cc.mstudy.mspfm.sqlite.DBManager;

/**
 * Uses a 640 dp high screen by default; the chapter test overrides it with a taller one.
 */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CourseDetailActivityTest extends ServerTestCase {

    @Before
    public void fast() {
        // Set before any test opens a screen.
        host.stepMillis = 300;
    }

    /** From the home tab, as the user does, to the detail of Java语言基础 (course 101). */
    private void openJavaCourse() {
        host.start(new Intent(context, MainActivity.class), -1);
        assertTrue(host.settleUntil(() -> shows("Java语言基础"), 5000));
        host.perform("text:Java语言基础");
        assertEquals(CourseDetailActivity.class, host.top().getClass());
    }

    /** Logs user 1 in, opens the Java course and waits for its notes tab to list the notes. */
    private void openNotes() throws Exception {
        logIn(1);
        openJavaCourse();
        // Tab 1 is 笔记 and tab 2 is 讨论, with 章节 at 0.
        host.perform("tab:id_tabbar_layout:1");
        assertTrue(host.settleUntil(() -> shows("安装JDK后要配置JAVA_HOME和PATH。"), 5000));
    }

    /** A screen on which both chapters fit open: the list need not scroll to the opened one. */
    @Test
    @Config(qualifiers = "w360dp-h800dp-mdpi")
    public void chaptersShowTheirDownloadStateAndAreStoredWithTheirPackageSize() throws Exception {
        // Only chapter 101011 (1.1 Java简介) gets a finished download row, so that chapter reads 已下载
        // while 1.2 stays 未下载.
        DownloadInfo downloaded = new DownloadInfo();
        downloaded.setDownloadId(101011);
        // The state is stored as the ordinal of xUtils' HttpHandler.State.
        downloaded.setState(HttpHandler.State.SUCCESS.ordinal());
        DBManager.getDBUtils(context).saveBindingId(downloaded);

        openJavaCourse();
        assertTrue(shows("Java语言基础"));
        assertTrue(shows("章节") && shows("笔记") && shows("讨论"));
        assertTrue(host.settleUntil(() -> shows("第二章 基本语法"), 5000));
        // Tapping each chapter header opens its section, so all of its rows are on screen.
        host.perform("text:第一章 Java概述");
        host.perform("text:第二章 基本语法");
        String text = host.screenText();
        assertTrue(text.contains("1.1 Java简介 | 已下载 | 1.2 开发环境搭建 | 未下载"));
        assertTrue(text.contains("2.2 运算符 | 正在制作中"));

        // Opening the detail stored course 101's two sections locally, with the first chapter's
        // package size above zero.
        List<Section> stored = DBDaoFactory.getDBCourseDao(context).getSectionList(101);
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).getChapter_list().get(0).getAudioSize() > 0);
    }

    @Test
    public void aGuestIsSentToLoginByThePlayButtonTheStarAndTheNotesTip() {
        openJavaCourse();
        host.perform("click:course_play_btn");
        assertEquals(LoginActivity.class, host.top().getClass());
        host.perform("back");

        // The star shows a login prompt first, and 是 confirms it.
        host.perform("click:action_collect");
        host.perform("text:是");
        assertEquals(LoginActivity.class, host.top().getClass());
        host.perform("back");

        host.perform("tab:id_tabbar_layout:1");
        assertTrue(shows("您还没有登录/注册"));
        host.perform("click:imageView");
        assertEquals(LoginActivity.class, host.top().getClass());

        // the detail was left and shown again three times; once closed, none of its receivers stays
        host.perform("back");
        host.perform("back");
        // Checks every receiver still registered with the application. A download-complete
        // receiver left over from any showing of the detail fails the test.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.intentFilter.hasAction("action_download_chapter_complete"));
        }
    }

    @Test
    public void aLoggedInUserSeesTheirNotesAndPlayOpensTheDownloads() throws Exception {
        // Once logged in, the notes tab lists the notes, and play opens DownloadCourseActivity
        // instead of login.
        openNotes();
        assertTrue(shows("Java简介") && shows("变量与类型"));

        host.perform("click:course_play_btn");
        assertEquals(DownloadCourseActivity.class, host.top().getClass());
    }

    @Test
    public void playOpensTheUpdatesOfAChangedChapterEachTime() throws Exception {
        logIn(1);
        // every chapter downloaded, 开发环境搭建 (101012) in a version older than the course's
        DownloadedCourse downloadedCourse = new DownloadedCourse();
        downloadedCourse.setCourseId(101);
        downloadedCourse.setChapterNum(4);
        downloadedCourse.setChpaterNumDown(4);
        DBManager.getDBUtils(context).saveOrUpdate(downloadedCourse);
        DownloadInfo old = new DownloadInfo();
        old.setDownloadId(101012);
        old.setState(HttpHandler.State.SUCCESS.ordinal());
        old.setChapterVersion(0);
        DBManager.getDBUtils(context).saveBindingId(old);
        // the first visit saves the chapters; the next one compares them with the downloads
        openJavaCourse();
        host.perform("back");
        host.perform("text:Java语言基础");

        // Two presses check that the update mark holds on the second opening too; the assert
        // message names the press that failed.
        for (int press = 1; press <= 2; press++) {
            host.perform("click:course_play_btn");
            host.perform("text:第一章 Java概述");
            assertTrue(shows("Java语言基础 | 全部更新"));
            // The row is the title text's grandparent, the same lookup as
            // JavaCourseTestCase.downloadLabel.
            View row = (View) host.findText("开发环境搭建").getParent().getParent();
            assertEquals("press " + press, "更新", ((TextView) row.findViewById(R.id.download_view_text)).getText().toString());
            host.perform("back");
        }
    }

    @Test
    public void aPullDownReloadsTheNotes() throws Exception {
        openNotes();
        // A deep copy of the first note, given new content and appended to the server's notes, can
        // appear only after a reload.
        JsonObject note = server().data.getAsJsonArray("notes").get(0).getAsJsonObject().deepCopy();
        note.addProperty("content", "泛型只在编译时检查。");
        server().data.getAsJsonArray("notes").add(note);

        host.perform("pull:list_view:down");
        assertTrue(host.settleUntil(() -> shows("泛型只在编译时检查。"), 5000));
        // The reload also ends the list's refreshing state.
        assertFalse(((PullToRefreshListView) host.find("list_view")).isRefreshing());
    }

    /** The Java course's discussion tab with its first page loaded; returns its list. */
    private ListView openDiscussion() {
        openJavaCourse();
        host.perform("tab:id_tabbar_layout:2");
        assertTrue(host.settleUntil(() -> shows("老师讲得很清楚，Java的跨平台原理终于弄懂了。"), 5000));
        ListView list = ((PullToRefreshListView) host.find("discuss_list_view")).getRefreshableView();
        return list;
    }

    @Test
    public void discussionLoadsTheNextPageOnPullUpUntilTheEnd() {
        ListView list = openDiscussion();
        // getCount includes the list's header and footer views, so the checks compare against this
        // first count rather than absolute numbers.
        int firstPage = list.getCount();

        host.perform("pull:discuss_list_view:up");
        // The second page adds 3 posts. The next pull-up gets an empty page, which shows the 已到最后
        // toast and adds nothing.
        assertTrue(host.settleUntil(() -> list.getCount() == firstPage + 3, 5000));
        host.perform("pull:discuss_list_view:up");
        assertTrue(shows("已经学完第一章，继续加油。"));

        assertTrue(host.settleUntil(() -> "已到最后".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(firstPage + 3, list.getCount());

        // A pull-down reloads from the start, back to the first page's count.
        host.perform("pull:discuss_list_view:down");
        assertTrue(host.settleUntil(() -> list.getCount() == firstPage, 5000));
    }

    @Test
    public void leavingTheDetailBeforeItsRepliesComeIsNoCrash() throws Exception {
        ListView list = openDiscussion();
        int firstPage = list.getCount();
        host.perform("pull:discuss_list_view:up");
        assertTrue(host.settleUntil(() -> list.getCount() == firstPage + 3, 5000));
        // the last page (empty: a toast) answers only once the detail is closed
        backBeforeTheReplyTo("pull:discuss_list_view:up");

        // the chapters shown from the database, their reload fails after the detail is closed
        server().data.remove("sections");
        // The detail is opened and closed while the server object's lock is held, so its chapter
        // request is still pending when the screen goes.
        synchronized (server()) {
            host.perform("text:Java语言基础");
            assertTrue(shows("第一章 Java概述"));
            host.perform("back");
        }
        // Lets the failed reload arrive. MainActivity on top shows the closed detail handled it
        // without crashing.
        host.settle(1000);
        assertEquals(MainActivity.class, host.top().getClass());
    }
}
