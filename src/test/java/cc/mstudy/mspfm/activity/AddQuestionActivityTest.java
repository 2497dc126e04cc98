/*
 * Drives the ask-question screen from the main screen against the test server, starting from the
 * reset state the base class prepares. One test publishes a question, then checks the stored
 * server record and its place at the head of the latest-questions list. The other test types an
 * over-large reward, then removes the account so that publishing fails.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.ServerTestCase;

/**
 * A fixed screen size keeps layout and the text read from the screen the same on every run.
 */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AddQuestionActivityTest extends ServerTestCase {

    /** Logged in as seed user 1, from the questions tab to the ask screen. */
    private void openAsk() throws Exception {
        logIn(1);
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_question");
        host.perform("menu:action_add_questuion");
        assertEquals(AddQuestionActivity.class, host.top().getClass());
    }

    @Test
    public void anAskedQuestionIsStoredAndHeadsTheLists() throws Exception {
        openAsk();
        host.perform("type:title_edit_view:接口和抽象类怎么选？");
        host.perform("type:content_edit_view:什么时候用接口，什么时候用抽象类？");
        host.perform("click:question_tag_layout");
        // The tag picker opens as a dialog, so the test waits up to five seconds for it before
        // choosing a tag.
        assertTrue(host.settleUntil(() -> host.showingDialog() != null, 5000));
        host.perform("text:Python");
        host.perform("click:question_gold_layout");
        host.perform("type:gold_edit:25");
        host.perform("text:确定");
        // After confirming, the label shows the typed reward with the coin suffix.
        assertEquals("25金币", ((TextView) host.top().findViewById(R.id.gold_num)).getText().toString());
        host.perform("text:发布");
        assertTrue(host.settleUntil(() -> host.screenText().contains("发布成功"), 5000));

        // The new question is expected as the ninth entry of the server's questions array.
        JsonObject question = server().data.getAsJsonArray("questions").get(8).getAsJsonObject();
        assertEquals("接口和抽象类怎么选？", question.get("title").getAsString());
        assertEquals("Python", question.get("questiontag_name").getAsString());
        assertEquals(25, question.get("reward").getAsInt());
        // The stored name is that of seed user 1, which shows the request was made as the
        // logged-in account.
        assertEquals("学员小王", question.get("user_name").getAsString());
        host.perform("click:navigationBack");
        assertEquals(MainActivity.class, host.top().getClass());
        // The main list must begin with the new question: the tab header, the selected latest
        // filter, the chosen category, the author, the server's update time, then the title.
        assertTrue(host.settleUntil(() -> host.screenText().startsWith("问答 | 搜索 | 提问 | [x]最新问答 | 基础语言类 | 学员小王 | "
                + question.get("update_datetime").getAsString() + " | 接口和抽象类怎么选？"), 5000));
    }

    @Test
    public void aRewardPastTheIntRangeIsIgnoredAndARejectedQuestionIsReportedAsFailed() throws Exception {
        openAsk();
        host.perform("click:question_gold_layout");
        // 99999999999 is past Integer.MAX_VALUE (2147483647), so the value is not taken and the
        // label keeps 10金币.
        host.perform("type:gold_edit:99999999999");
        host.perform("text:确定");
        assertEquals("10金币", ((TextView) host.top().findViewById(R.id.gold_num)).getText().toString());

        // the account is gone on the server, which answers with an error code and no question id
        server().data.getAsJsonArray("users").remove(0);
        host.perform("type:title_edit_view:接口和抽象类怎么选？");
        host.perform("type:content_edit_view:什么时候用接口，什么时候用抽象类？");
        host.perform("click:question_tag_layout");
        assertTrue(host.settleUntil(() -> host.showingDialog() != null, 5000));
        host.perform("text:Python");
        host.perform("text:发布");
        assertTrue(host.settleUntil(() -> shows("发布失败"), 5000));
        // The failure message alone is not enough; the success message must also be absent.
        assertFalse(shows("发布成功"));
    }
}
