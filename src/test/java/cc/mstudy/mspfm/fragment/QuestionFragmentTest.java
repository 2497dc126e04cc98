/*
 * Checks the question tab of MainActivity: two question lists split by type, pull-to-refresh
 * bringing in a new question at the top, a tap that opens its detail, the menu item that opens
 * AddQuestionActivity, and a failed reload that answers only after the app is closed. titles()
 * reads each list from its adapter, not from the views on screen.
 */
package cc.mstudy.mspfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.activity.AddQuestionActivity;
import cc.mstudy.mspfm.activity.MainActivity;
import cc.mstudy.mspfm.activity.QuestionDetailActivity;
import cc.mstudy.mspfm.adapter.QuestionListAdapter;

public class QuestionFragmentTest extends ServerTestCase {

    /** The titles the tab's list holds. */
    private List<String> titles(int tab) {
        // Looks up the fragment by its tag tab2 and the list fragment at this index of its
        // fragments array on every call, so the result reflects the adapter's current data.
        QuestionFragment questions = (QuestionFragment) ((AppCompatActivity) host.top()).getSupportFragmentManager().findFragmentByTag("tab2");
        QuestionListAdapter adapter = ((QuestionListFragment) questions.fragments[tab]).adapter;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    public void tabsListByTypePullRefreshesTapOpensDetailAndMenuAsks() throws Exception {
        logIn(1);
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_question");
        // The seed data gives 8 questions in the first list and 6 in the second, and waiting on
        // both counts ensures both tabs have loaded.
        assertTrue(host.settleUntil(() -> titles(0).size() == 8 && titles(1).size() == 6, 5000));
        assertEquals("Java中==和equals有什么区别？", titles(0).get(0));
        assertTrue(titles(0).contains("TCP三次握手为什么不是两次？"));
        // A question that is in the first list but missing from the second shows the lists are
        // split by type.
        assertFalse(titles(1).contains("TCP三次握手为什么不是两次？"));

        // A deep copy of the first seeded question with a new id, a new title and a later update
        // time; after the pull it must head the first list.
        JsonObject question = server().data.getAsJsonArray("questions").get(0).getAsJsonObject().deepCopy();
        question.addProperty("question_id", 99);
        question.addProperty("title", "新来的问题");
        question.addProperty("update_datetime", "2026-12-31 00:00:00");
        server().data.getAsJsonArray("questions").add(question);
        host.perform("pull:id_swipe_refresh_layout:down");
        assertTrue(host.settleUntil(() -> "新来的问题".equals(titles(0).get(0)), 5000));

        host.perform("text:新来的问题");
        assertEquals(QuestionDetailActivity.class, host.top().getClass());
        assertEquals("新来的问题", ((TextView) host.top().findViewById(R.id.question_title)).getText().toString());
        host.perform("back");
        host.perform("menu:action_add_questuion");
        assertEquals(AddQuestionActivity.class, host.top().getClass());
    }

    @Test
    public void closingTheAppBeforeAFailedReloadAnswersIsNoCrash() throws Exception {
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_question");
        // The first load must finish before questions are removed, so that only the reload fails.
        assertTrue(host.settleUntil(() -> titles(0).size() == 8, 5000));
        server().data.remove("questions");
        // the failed reload (a toast over the rows) answers only once the app is closed
        backBeforeTheReplyTo("pull:id_swipe_refresh_layout:down");
        assertEquals(null, host.top());
    }
}
