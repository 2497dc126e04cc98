/*
 * Tests the question detail screen opened from the question tab. replies() counts the list's rows
 * without its header and footer views, and tapFooter scrolls until the footer text is visible
 * before tapping it. The tests cover the collapsed and expanded question body, reply paging to its
 * end, and content that is long only through trailing newlines. They also cover a reply sent by a
 * logged-in user and a guest who is sent to login instead.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.ServerTestCase;

@Config(qualifiers = "w360dp-h640dp-mdpi")
public class QuestionDetailActivityTest extends ServerTestCase {

    private void openQuestion(String title) {
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_question");
        host.settleUntil(() -> shown(title), 5000);
        host.perform("text:" + title);
        assertEquals(QuestionDetailActivity.class, host.top().getClass());
    }

    /** Scrolls down to the footer, which shows this text, and taps it. */
    private void tapFooter(String text) {
        for (int i = 0; i < 10 && !shown(text); i++) {
            host.perform("pull:list_view:up");
        }
        host.perform("text:" + text);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private int replies() {
        ListView list = (ListView) host.top().findViewById(R.id.list_view);
        // ListView counts header and footer views among its rows, so both are subtracted to leave
        // only replies.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void showsTheQuestionExpandsLongTextAndPagesRepliesToTheEnd() {
        openQuestion("Java中==和equals有什么区别？");
        assertEquals("Java中==和equals有什么区别？", text(R.id.question_title));
        assertEquals("张老师", text(R.id.question_author));
        assertEquals("2026-12-16 08:00:00", text(R.id.question_time));
        // The collapsed body shows 100 characters, and expanding shows all 126.
        assertEquals(100, text(R.id.question_content).length());
        host.perform("text:展开更多");
        assertEquals(126, text(R.id.question_content).length());
        assertEquals("收起问题", text(R.id.show_more_text));

        assertTrue(host.settleUntil(() -> replies() == 20, 5000));
        tapFooter("点击加载更多");
        // Replies come 20 at a time: the second page adds 3, and a third request brings none, so
        // the footer shows its end text and the count stays 23.
        assertTrue(host.settleUntil(() -> replies() == 23, 5000));
        tapFooter("点击加载更多");
        assertTrue(host.settleUntil(() -> shown("已到最后"), 5000));
        assertEquals(23, replies());
    }

    @Test
    public void contentLongOnlyByItsTrailingLinesIsShownWhole() throws Exception {
        // 95 characters plus 8 newlines make 103, over 100, yet the content must show whole with
        // no expand link.
        String content = new String(new char[95]).replace('\0', '写') + "\n\n\n\n\n\n\n\n";
        for (JsonElement question : server().data.getAsJsonArray("questions")) {
            if (question.getAsJsonObject().get("title").getAsString().equals("Python的列表推导式怎么写？")) {
                question.getAsJsonObject().addProperty("content", content);
            }
        }
        openQuestion("Python的列表推导式怎么写？");
        assertEquals(content, text(R.id.question_content));
        assertFalse(shown("展开更多"));
    }

    @Test
    public void aReplyOfALoggedInUserShowsUp() throws Exception {
        logIn(1);
        openQuestion("Python的列表推导式怎么写？");
        assertTrue(host.settleUntil(() -> shown("该问题暂时还没有回复"), 5000));
        host.perform("type:edit_reply:[x*x for x in range(10)]");
        host.perform("click:send");
        assertTrue(host.settleUntil(() -> replies() == 1 && shown("[x*x for x in range(10)]"), 5000));
        JsonElement reply = server().data.getAsJsonArray("replies").get(server().data.getAsJsonArray("replies").size() - 1);
        // The reply is stored for question 3, the one opened here, under the name of logged-in
        // seed user 1.
        assertEquals(3, reply.getAsJsonObject().get("question_id").getAsInt());
        assertEquals("学员小王", reply.getAsJsonObject().get("user_name").getAsString());
    }

    @Test
    public void aGuestWhoRepliesIsSentToLogin() throws Exception {
        openQuestion("Python的列表推导式怎么写？");
        host.perform("type:edit_reply:试试看");
        host.perform("click:send");
        host.perform("text:确定");
        assertEquals(LoginActivity.class, host.top().getClass());
        // 34 is the seed count of replies, so the guest's text was never posted.
        assertEquals(34, server().data.getAsJsonArray("replies").size());
    }
}
