/*
 * Tests the download page opened by play on course 101's detail. A chapter's zip is downloaded,
 * unpacked into the course XML and image files, counted in DownloadedCourse, announced by
 * broadcasts, and then played through its pages and exercises. Other tests resume a half-written
 * .temp file registered as a cancelled DownloadInfo row, retry after a damaged package, download
 * everything while list rows are recycled, and update a chapter whose version was raised in the
 * server's JSON. Setup either taps through the app or writes files and database rows directly
 * before the page opens.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.model.DownloadedCourse;
import cc.mstudy.mspfm.service.DownloadInfo;
import cc.mstudy.mspfm.sqlite.DBDaoFactory;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.CourseDataTools;

public class DownloadCourseActivityTest extends JavaCourseTestCase {

    @Test
    public void downloadedChapterIsUnpackedThenPlaysItsPagesAndExercises() throws Exception {
        host.perform("click:course_play_btn");
        assertEquals(DownloadCourseActivity.class, host.top().getClass());
        assertTrue(shows("Java语言基础 | 下载全部"));
        host.perform("text:第一章 Java概述");
        TextView label = downloadLabel("Java简介");
        assertEquals("下载", label.getText().toString());
        host.click(label);
        // The label goes from 下载 to 完成 only once both download and unpacking have finished.
        assertTrue(host.settleUntil(() -> label.getText().toString().equals("完成"), 5000));

        assertTrue(CourseDataTools.getCourseXmlFile(context, 101, 101011).isFile());
        assertTrue(new File(CourseDataTools.getCourseImageFileRoot(context, 101011), "java_logo").isFile());
        DownloadedCourse course = DBManager.getDBUtils(context).findById(DownloadedCourse.class, 101);
        // One of the course's chapters is now counted as downloaded.
        assertEquals(1, course.getChpaterNumDown());
        List<String> sent = new ArrayList<>();
        // Gathers the actions of every broadcast the application has sent during the test.
        for (Intent intent : shadowOf(host.app()).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.containsAll(Arrays.asList("action_download_chapter_complete", "action_download_course_complete")));

        host.perform("back");
        host.perform("text:第一章 Java概述");
        // Back on the detail, the chapter list shows the finished download.
        assertTrue(shows("1.1 Java简介 | 已下载 | 1.2 开发环境搭建 | 未下载"));
        host.perform("text:1.1 Java简介");
        assertTrue(host.settleUntil(() -> shows("Java简介 | Java是一门面向对象的编程语言 | Java由Sun公司"), 5000));
        // e-book mode: a page at once; a ptype-4 page a paragraph per tap of 快进
        host.perform("click:player_suspend_view_id");
        assertTrue(shows("Java的特点 | 简单：语法与C++相近，去掉了指针 | 快进"));
        // Five more taps page forward to the multiple-choice exercise.
        for (int i = 0; i < 5; i++) {
            host.perform("click:player_suspend_view_id");
        }
        assertTrue(shows("选择题 | Java程序运行在什么之上？ | A.操作系统内核 | B.Java虚拟机（JVM）"));
        host.perform("text:B.Java虚拟机（JVM）");
        host.perform("click:submit_buttom_id");
        assertTrue(shows("回答正确"));
        host.perform("click:id_exercise_show_desc");
        assertTrue(shows("答案为:B | 解析:Java源代码编译成字节码"));
        host.perform("back");

        // The next page is the fill-in exercise. 跑 is a wrong answer, so 回答错误 and the explanation
        // show.
        host.perform("click:player_suspend_view_id");
        host.perform("type:id_exercise_answer_input:跑");
        host.perform("click:submit_buttom_id");
        assertTrue(shows("填空题 | Java的口号是“一次编写，到处____”。 | [跑] | 提交 | 回答错误 | 答案解析:Java程序编译一次"));
        host.perform("click:player_suspend_view_id");
        host.perform("click:id_error_button");
        assertTrue(shows("判断题 | Java是由微软公司发布的。 | 对 | 错 | 回答正确 Java由Sun公司于1995年发布。"));
    }

    /** A download of Java简介 paused half way: its row and the first half of the zip (zeros if damaged), as the download page leaves them. */
    private void pausedDownload(boolean damaged) throws Exception {
        // The package is fetched from the test server's download URL, so the partial file holds
        // its actual bytes.
        String url = HttpConstant.DOWNLOAD.COURSE_DOWN_DIR + "/101/101011.zip";
        byte[] zip;
        try (InputStream in = new URL(url).openStream()) {
            zip = in.readAllBytes();
        }
        File temp = new File(CourseDataTools.getDownLoadDir(context), "101/101011.zip.temp");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            // Writes half the length. For a 1000-byte zip that is its first 500 bytes, or 500 zero
            // bytes when damaged, so a resumed damaged file fails to unpack.
            out.write(damaged ? new byte[zip.length / 2] : zip, 0, zip.length / 2);
        }
        DownloadInfo paused = new DownloadInfo();
        paused.setDownloadId(101011);
        // The row points at the temp file and records the full length, half as progress,
        // auto-resume and the CANCELLED state.
        paused.setFileSavePath(temp.getAbsolutePath());
        paused.setFileLength(zip.length);
        paused.setProgress(zip.length / 2);
        paused.setDownloadUrl(url);
        paused.setAutoRename(true);
        paused.setAutoResume(true);
        paused.setState(HttpHandler.State.CANCELLED.ordinal());
        paused.setFileName("Java简介");
        paused.setChapterVersion(1);
        DBDaoFactory.getDownloadInfoDao(context).saveBindingId(paused);
    }

    @Test
    public void pausedDownloadIsResumedByDownloadAllAndUnpacked() throws Exception {
        pausedDownload(false);
        host.perform("click:course_play_btn");
        // Download all resumes the paused chapter and fetches the rest; both the resumed 101011
        // and 101021 end up unpacked.
        host.perform("click:download_all_voice");
        assertTrue(host.settleUntil(() -> shows("Java语言基础 | 下载完成"), 5000));
        host.perform("text:第一章 Java概述");
        assertEquals("完成", downloadLabel("Java简介").getText().toString());
        assertTrue(CourseDataTools.getCourseXmlFile(context, 101, 101011).isFile());
        assertTrue(CourseDataTools.getCourseXmlFile(context, 101, 101021).isFile());
    }

    @Test
    public void aPackageThatCannotBeUnpackedLeavesItsChapterToRetry() throws Exception {
        pausedDownload(true);
        host.perform("click:course_play_btn");
        host.perform("text:第一章 Java概述");
        TextView label = downloadLabel("Java简介");
        host.click(label);
        // The resumed file fails to unpack, so the label offers 重试, no XML is written and no
        // chapter-complete broadcast is sent.
        assertTrue(host.settleUntil(() -> label.getText().toString().equals("重试"), 5000));
        assertFalse(CourseDataTools.getCourseXmlFile(context, 101, 101011).isFile());
        for (Intent intent : shadowOf(host.app()).getBroadcastIntents()) {
            assertNotEquals("action_download_chapter_complete", intent.getAction());
        }
        // A second tap downloads again, and this time ends in 完成 with the XML present.
        host.click(label);
        assertTrue(host.settleUntil(() -> label.getText().toString().equals("完成"), 5000));
        assertTrue(CourseDataTools.getCourseXmlFile(context, 101, 101011).isFile());
    }

    @Test
    public void downloadAllLetsALoadingChapterGoOnAndFetchesTheChaptersOfRecycledRows() throws Exception {
        host.perform("click:course_play_btn");
        host.perform("text:第一章 Java概述");
        host.perform("text:第二章 基本语法");
        host.perform("text:第一章 Java概述");
        // the rows that showed the first section's chapters now show the second's
        host.click(downloadLabel("变量与类型"));
        host.perform("click:download_all_voice");
        assertTrue(host.settleUntil(() -> shows("Java语言基础 | 下载完成"), 5000));
        host.perform("text:第一章 Java概述");
        // Each chapter is checked by name, and the assert message repeats the name.
        for (String chapter : new String[] {"Java简介", "开发环境搭建", "变量与类型"}) {
            assertEquals(chapter, "完成", downloadLabel(chapter).getText().toString());
        }
    }

    /** From the course detail: 开发环境搭建 downloaded, then changed on the server; the download page for updates, its first section open. */
    private void openUpdatePage() throws Exception {
        // Downloads 开发环境搭建 (101012) through the base helper, then goes back to the detail.
        download("开发环境搭建");
        host.perform("back");
        // Raises chapter 101012's version to 2 in the server's first section.
        for (JsonElement chapter : server().data.getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("chapter_list")) {
            if (((JsonObject) chapter).get("chapter_id").getAsInt() == 101012) {
                ((JsonObject) chapter).addProperty("version", 2);
            }
        }
        // the detail saves the new version; the next visit compares it with the download
        host.perform("text:Java语言基础");
        host.perform("back");
        host.perform("text:Java语言基础");
        // The update button opens the download page listing changed chapters.
        host.perform("click:download_update");
        host.perform("text:第一章 Java概述");
    }

    @Test
    public void chapterChangedOnTheServerIsUpdatedWithUpdateAll() throws Exception {
        openUpdatePage();
        assertTrue(shows("Java语言基础 | 全部更新"));
        // The changed chapter is labelled 更新, and the header offers 全部更新.
        assertEquals("更新", downloadLabel("开发环境搭建").getText().toString());
        host.perform("click:download_all_voice");
        assertTrue(host.settleUntil(() -> shows("Java语言基础 | 更新完成"), 5000));
        host.perform("text:第一章 Java概述");
        host.perform("text:第一章 Java概述");
        assertEquals("完成", downloadLabel("开发环境搭建").getText().toString());
        // The stored row for 101012 now carries version 2; get() fails the test if the row is
        // missing.
        assertEquals(2, DBDaoFactory.getDownloadInfoDao(context).getDownloadInfoByCid(101).stream()
                .filter(info -> info.getDownloadId() == 101012).findFirst().get().getChapterVersion());

        host.perform("back");
        host.perform("text:第一章 Java概述");
        host.perform("text:1.2 开发环境搭建");
        // Playing the chapter shows its new content.
        assertTrue(host.settleUntil(() -> shows("安装JDK（修订）"), 5000));
    }

    @Test
    public void aSecondTapPausesAStartedUpdate() throws Exception {
        openUpdatePage();
        TextView label = downloadLabel("开发环境搭建");
        // The first tap starts the update and the second pauses it. After settling, the label is
        // back to 下载.
        host.click(label);
        host.click(label);
        host.settle(1000);
        assertEquals("下载", label.getText().toString());
    }
}
