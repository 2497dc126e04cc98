package cc.mstudy.mspfm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.ServerTestCase;

/**
 * Base of the download, player and my-courses tests: seed user 1 logged in, on the detail of the
 * seed course "Java语言基础" (101) reached from the main screen, its chapters loaded; the steps they share.
 */
public abstract class JavaCourseTestCase extends ServerTestCase {

    @Before
    public void openJavaCourse() throws Exception {
        logIn(1);
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.settleUntil(() -> shows("Java语言基础"), 5000);
        host.perform("text:Java语言基础");
        host.settleUntil(() -> shows("第一章 Java概述"), 5000);
    }

    /** The 下载 / 暂停 / 完成 label of a chapter's row on the download page. */
    protected TextView downloadLabel(String chapter) {
        View row = (View) host.findText(chapter).getParent().getParent();
        return (TextView) row.findViewById(R.id.download_view_text);
    }

    /** From the course detail: its download page, a tap on each of these chapters of the first section, back. */
    protected void download(String... chapters) {
        host.perform("click:course_play_btn");
        host.perform("text:第一章 Java概述");
        for (String chapter : chapters) {
            TextView label = downloadLabel(chapter);
            host.click(label);
            host.settleUntil(() -> label.getText().toString().equals("完成"), 5000);
        }
        host.perform("back");
    }
}
