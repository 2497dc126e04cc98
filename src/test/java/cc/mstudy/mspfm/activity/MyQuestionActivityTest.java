package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cc.mstudy.mspfm.ServerTestCase;

@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyQuestionActivityTest extends ServerTestCase {

    @Test
    public void bothTabsListTheQuestionsOfTypeOneAndOpenThem() throws Exception {
        logIn(1);
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_personal");
        host.perform("click:my_question_layout_id");
        assertEquals(MyQuestionActivity.class, host.top().getClass());
        // Each tab asks for the questions of type 1 (基础语言类); the network question is of type 2.
        assertTrue(host.settleUntil(() -> host.screenText().contains("[x]我的提问 | 我的回答 | 张老师 | 1天前 | Java中==和equals有什么区别？"), 5000));
        host.perform("tab:id_tabbar_layout:1");
        assertTrue(host.settleUntil(() -> host.screenText().contains("[x]我的回答 | 张老师 | 1天前 | Java中==和equals有什么区别？"), 5000));
        assertFalse(host.screenText().contains("TCP三次握手为什么不是两次？"));
        host.perform("text:Java中==和equals有什么区别？");
        assertEquals(QuestionDetailActivity.class, host.top().getClass());
    }
}
