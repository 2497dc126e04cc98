package cc.mstudy.mspfm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.host.Host;

/** Steps the download, player and my-courses tests share, taken as the user takes them (logged in). */
final class CourseSteps {

    private CourseSteps() {
    }

    /** From the main screen to the detail of the seed course "Java语言基础" (101), its chapters loaded. */
    static void openJavaCourse(Host host) {
        host.start(new Intent(host.app(), MainActivity.class), -1);
        host.perform("text:Java语言基础");
        host.settleUntil(() -> host.screenText().contains("第一章 Java概述"), 5000);
    }

    /** The 下载 / 暂停 / 完成 label of a chapter's row on the download page. */
    static TextView downloadLabel(Host host, String chapter) {
        View row = (View) host.findText(chapter).getParent().getParent();
        return (TextView) row.findViewById(R.id.download_view_text);
    }

    /** From the course detail: its download page, a tap on each of these chapters of the first section, back. */
    static void download(Host host, String... chapters) {
        host.perform("click:course_play_btn");
        host.perform("text:第一章 Java概述");
        for (String chapter : chapters) {
            TextView label = downloadLabel(host, chapter);
            host.click(label);
            host.settleUntil(() -> label.getText().toString().equals("完成"), 5000);
        }
        host.perform("back");
    }
}
