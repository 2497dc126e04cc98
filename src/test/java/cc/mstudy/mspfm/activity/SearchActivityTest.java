/*
 * Tests the search screen opened from the main screen's search action. search() picks a category
 * tab, types a keyword and taps search. results() keeps only the screen text after the category
 * bar, so each check compares just the result frame. The tests check that each category finds by
 * name and opens its detail. They also check that history is kept per category, one entry per
 * keyword with its result count, can be searched again by tapping, and is cleared from both screen
 * and database.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.model.SearchHistoryItem;
import cc.mstudy.mspfm.sqlite.DBManager;

@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SearchActivityTest extends ServerTestCase {

    private void openSearch() {
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("menu:action_search");
        assertEquals(SearchActivity.class, host.top().getClass());
    }

    private void search(String category, String keyword) {
        host.perform("click:" + category);
        host.perform("type:search_keyword:" + keyword);
        host.perform("click:search_fragmen_search_btn");
    }

    /** What the frame under the category bar shows. */
    private String results() {
        String screen = host.screenText();
        // indexOf finds the first 资讯 label followed by a separator, and adding 5 skips those five
        // characters: the two letters and " | ".
        return screen.substring(screen.indexOf("资讯 | ") + 5);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void eachCategoryFindsByNameAndOpensItsResults() {
        openSearch();
        // Tapping a hot keyword only fills the search field; the search button then runs it.
        host.perform("text:java");
        assertEquals("java", ((EditText) host.find("search_keyword")).getText().toString());
        host.perform("click:search_fragmen_search_btn");
        assertTrue(host.settleUntil(() -> results().equals("Java语言基础 | 从零开始学习Java的语法、面向对象和常用类库。 | 1520人学习 | "), 5000));
        host.perform("text:Java语言基础");
        assertEquals("Java语言基础", text(R.id.course_title));
        host.perform("back");

        search("search_category_question", "指针");
        // Each [^|]+ matches a time field whose text is not fixed, and the plus signs in C++ are
        // escaped for the regex.
        assertTrue(host.settleUntil(() -> results().matches("学员小王 \\| [^|]+ \\| C语言指针和数组名有什么不同？ \\| C语言 \\| 悬赏 \\| 10 \\| 回复 \\| 2 \\| "
                + "张老师 \\| [^|]+ \\| C\\+\\+的引用和指针能互相替代吗？ \\| C\\+\\+ \\| 悬赏 \\| 10 \\| 回复 \\| 2 \\| "), 5000));
        host.perform("text:C++的引用和指针能互相替代吗？");
        assertEquals("C++的引用和指针能互相替代吗？", text(R.id.question_title));
        host.perform("back");

        search("search_category_infos", "智能");
        assertTrue(host.settleUntil(() -> results().matches("智能门锁国家标准正式实施 \\| IT之家 \\| [^|]+ \\| 全屋智能方案进入中端市场 \\| 教育周刊 \\| [^|]+ \\| "), 5000));
        host.perform("text:全屋智能方案进入中端市场");
        assertEquals("全屋智能方案进入中端市场", text(R.id.title));
    }

    @Test
    public void historyKeepsEachSearchOnceSearchesAgainAndClears() throws Exception {
        openSearch();
        search("search_category_infos", "智能");
        assertTrue(host.settleUntil(() -> results().startsWith("智能门锁"), 5000));
        search("search_category_infos", "火星");
        // A keyword with no match gives the empty-result toast, yet it still enters the history
        // with 0 results.
        assertTrue(host.settleUntil(() -> "结果为空".equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.perform("click:search_category_course");
        // History is kept per category: the course tab has none after two news searches.
        assertEquals("热门搜索 | C语言 | java | 二级 | android | ios | 数据库 | 历史记录 | 历史检索记录为空 | ", results());
        host.perform("click:search_category_infos");
        assertEquals("热门搜索 | C语言 | java | 二级 | android | ios | 数据库 | 历史记录 | 智能 | 2条结果 | 火星 | 0条结果 | 清空历史检索记录 | ", results());

        // Tapping a history entry searches again and puts its keyword back into the field.
        host.perform("text:智能");
        assertTrue(host.settleUntil(() -> results().startsWith("智能门锁"), 5000));
        assertEquals("智能", ((EditText) host.find("search_keyword")).getText().toString());
        host.perform("click:search_category_course");
        host.perform("click:search_category_infos");
        host.perform("text:清空历史检索记录");
        assertTrue(results().endsWith("历史记录 | 历史检索记录为空 | "));
        // Clearing must delete the stored history rows, not only empty the view.
        assertTrue(DBManager.getDBUtils(context).findAll(SearchHistoryItem.class).isEmpty());
    }
}
