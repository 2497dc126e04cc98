/*
 * Plays a chapter of the Java course and checks the player, moving time forward with pass()
 * instead of waiting. The courseware test covers voice-timed paging, then voice off with manual
 * paging, the left, right and repeat keys, the skin dialog and back. The e-book test taps through
 * a page's paragraphs. Another test downloads all voices and follows the end-of-section dialog
 * through replay, next section and end. The last deletes the course directory to get the
 * missing-file toast.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cc.mstudy.mspfm.tools.CourseDataTools;
import cc.mstudy.mspfm.tools.UserLoginTools;

public class PlayCourseActivityTest extends JavaCourseTestCase {

    /**
     * Idling the shadowed main looper runs every message and delayed post due within the given
     * time, so timed page turns happen at once and in order.
     */
    private void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void coursewareModeSpeaksAndTurnsPagesWithTheVoiceAndTheMenuControlsIt() {
        download("Java简介");
        host.perform("text:第一章 Java概述");
        host.perform("text:1.1 Java简介");
        assertTrue(host.settleUntil(() -> shows("Java是一门面向对象的编程语言"), 5000));
        host.perform("click:player_play_view_id");
        assertTrue(shows("返回 | 目录 | 1/7 | 模式 | 皮肤"));

        host.perform("click:menu_view_mode_id");
        assertTrue(shows("Java简介 | Java是一门面向对象的编程语言 | 返回") && host.find("menu_view_voice_id").isShown());
        // After 3 s the page's second paragraph has appeared.
        pass(3000);
        assertTrue(shows("Java是一门面向对象的编程语言 | Java由Sun公司"));
        // the page's voice lasts 18 s (the paragraphs alone would turn it after 14 s)
        pass(13500);
        // 3000 + 13500 = 16500 ms is still short of the voice's end, so the first page stays; 1500
        // more reaches 18000 and turns it.
        assertTrue(shows("1/7"));
        pass(1500);
        assertTrue(shows("Java的特点 | 简单：语法与C++相近，去掉了指针 | 返回 | 目录 | 2/7"));
        host.perform("click:player_suspend_view_id");
        assertTrue(shows("简单：语法与C++相近，去掉了指针 | 面向对象：一切皆对象 | 返回"));

        // voice off, manual paging: the paragraphs follow by their length and the page stays
        host.perform("click:menu_view_voice_id");
        host.perform("click:menu_view_flag_id");
        // Thirty seconds lets every paragraph of page 2 appear, and 2/7 shows that no turn
        // happened.
        pass(30000);
        assertTrue(shows("封装、继承、多态 | 安全、可移植、支持多线程 | 返回 | 目录 | 2/7"));
        // Repeat restarts the current page from its first paragraph.
        host.perform("click:menu_view_repeat_id");
        assertTrue(shows("Java的特点 | 简单：语法与C++相近，去掉了指针 | 返回"));
        host.perform("click:menu_view_right_id");
        assertTrue(shows("选择题 | Java程序运行在什么之上？"));
        host.perform("click:menu_view_left_id");
        assertTrue(shows("Java的特点"));

        host.perform("click:menu_bg_id");
        assertTrue(shows("皮肤 | [x]米白 | 浅绿 | 浅蓝 | 浅粉 | 浅灰"));
        host.perform("text:浅蓝");
        // Choosing the third entry stores skin 2, so the stored index counts from 0 in the
        // dialog's order.
        assertEquals(2, UserLoginTools.getSkinWhich(context));
        assertFalse(shows("浅蓝"));
        host.perform("click:menu_view_back_id");
        assertEquals(CourseDetailActivity.class, host.top().getClass());
    }

    @Test
    public void eBookModeAddsAPlayPagesParagraphsOneATapItsImageBelowThem() {
        download("Java简介");
        host.perform("text:第一章 Java概述");
        host.perform("text:1.1 Java简介");
        assertTrue(host.settleUntil(() -> shows("Java是一门面向对象的编程语言"), 5000));
        for (int i = 0; i < 5; i++) {
            host.perform("click:player_suspend_view_id");
        }
        // The image must be the last child of the page view, below every paragraph.
        ViewGroup page = (ViewGroup) ((ViewGroup) host.find("player_play_view_id")).getChildAt(0);
        assertTrue(shows("Java的特点 | 简单：语法与C++相近，去掉了指针 | 面向对象：一切皆对象 | 封装、继承、多态 | 安全、可移植、支持多线程")
                && page.getChildAt(page.getChildCount() - 1) instanceof ImageView);
    }

    @Test
    public void endOfChapterReplaysPlaysTheNextChapterOrEnds() {
        host.perform("click:course_play_btn");
        host.perform("click:download_all_voice");
        // Every voice download has to finish before the section is played.
        assertTrue(host.settleUntil(() -> shows("下载完成"), 5000));
        host.perform("back");
        host.perform("text:第一章 Java概述");
        host.perform("text:1.2 开发环境搭建");
        assertTrue(host.settleUntil(() -> shows("从Oracle官网下载JDK安装包"), 5000));
        host.perform("click:player_suspend_view_id");
        host.perform("click:player_suspend_view_id");
        // After two taps the section is over, and the end dialog offers replay, next section and
        // end.
        assertTrue(shows("本节播放结束") && shows("重播本节 | 播放下一节 | 结束播放"));

        host.perform("text:重播本节");
        assertTrue(host.settleUntil(() -> shows("从Oracle官网下载JDK安装包"), 5000));
        host.perform("click:player_suspend_view_id");
        host.perform("click:player_suspend_view_id");
        host.perform("text:播放下一节");
        assertTrue(host.settleUntil(() -> shows("Java有8种基本数据类型"), 5000));
        host.perform("click:player_suspend_view_id");
        host.perform("click:player_suspend_view_id");
        host.perform("text:结束播放");
        assertEquals(CourseDetailActivity.class, host.top().getClass());
    }

    @Test
    public void chapterWhoseFilesAreGoneSaysSoAndCloses() {
        download("Java简介");
        // Only the files of course 101 are removed, while its downloaded record remains, so
        // opening the section must fail with a toast and close.
        MyCourseActivity.deleteDir(new File(CourseDataTools.getCourseDir(context), "101"));
        host.perform("text:第一章 Java概述");
        host.perform("text:1.1 Java简介");
        assertTrue(host.settleUntil(() -> host.top() instanceof CourseDetailActivity, 5000));
        assertEquals("资源文件不存在", ShadowToast.getTextOfLatestToast());
    }
}
