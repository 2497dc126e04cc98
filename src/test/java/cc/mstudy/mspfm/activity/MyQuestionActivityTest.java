/*
 * Tests the my-questions screen, whose two tabs are pages held as children of a ViewPager. list()
 * finds the child page now on screen, and titles() reads the Question rows from that page's
 * pull-to-refresh adapter. One test checks that both tabs list the same type-one questions in
 * order and open the detail. The other pulls for the next page inside a block synchronized on
 * server(), then leaves the screen.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.model.Question;

@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyQuestionActivityTest extends ServerTestCase {

    /** The pull-to-refresh list of the selected tab. */
    private PullToRefreshListView list() {
        ViewPager pager = (ViewPager) host.find("id_view_pager");
        for (int i = 0; ; i++) {
            // Children are not kept in tab order, so the page is matched by position: if the pager
            // is 360 px wide and item 1 is current, the child whose left edge is at 360 is chosen.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.pull_to_refresh_listView);
            }
        }
    }

    /** The titles listed in the selected tab. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListAdapter list = list().getRefreshableView().getAdapter();
        // A null adapter before the list is filled yields an empty list, so settleUntil just keeps
        // polling; rows of other types are skipped.
        for (int row = 0; list != null && row < list.getCount(); row++) {
            if (list.getItem(row) instanceof Question) {
                titles.add(((Question) list.getItem(row)).getTitle());
            }
        }
        return titles;
    }

    /** Logged in as seed user 1, from the me tab to my Q&A. */
    private void openMyQuestions() throws Exception {
        logIn(1);
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_personal");
        host.perform("click:my_question_layout_id");
    }

    @Test
    public void bothTabsListTheQuestionsOfTypeOneAndOpenThem() throws Exception {
        openMyQuestions();
        assertEquals(MyQuestionActivity.class, host.top().getClass());
        // Each tab asks for the questions of type 1 (基础语言类), newest first.
        List<String> typeOne = Arrays.asList("Java中==和equals有什么区别？", "C语言指针和数组名有什么不同？", "Python的列表推导式怎么写？",
                "Java的ArrayList和LinkedList怎么选？", "C++的引用和指针能互相替代吗？", "C语言里static变量有什么用？");
        // Comparing with the exact list checks the order of the rows as well as their content.
        assertTrue(host.settleUntil(() -> titles().equals(typeOne), 5000));
        host.perform("tab:id_tabbar_layout:1");
        assertTrue(host.settleUntil(() -> titles().equals(typeOne), 5000));
        host.perform("text:Java中==和equals有什么区别？");
        assertEquals(QuestionDetailActivity.class, host.top().getClass());
    }

    @Test
    public void leavingBeforeTheNextPageComesIsNoCrash() throws Exception {
        openMyQuestions();
        assertTrue(host.settleUntil(() -> titles().size() == 6, 5000));
        // the empty next page (a toast) answers only once the screen is closed
        synchronized (server()) {
            // A single pull may not start a refresh, so it is repeated up to ten times until the
            // list reports refreshing.
            for (int i = 0; i < 10 && !list().isRefreshing(); i++) {
                host.pull(list(), true);
            }
            // Settling 300 ms while still holding the lock gives the request time to go out; back
            // then closes the screen before the answer.
            host.settle(300);
            host.perform("back");
        }
        // Once the lock is released, the reply reaches a closed screen; settling a second lets it
        // be handled, and the test passes if the main screen is on top.
        host.settle(1000);
        assertEquals(MainActivity.class, host.top().getClass());
    }
}
