/*
 * Checks the me tab of MainActivity for a guest and for logged-in user 1. For a guest the header
 * offers login and each of the four profile rows leads to LoginActivity. For the user the header
 * shows name, coins and level, each row opens its own screen in ROWS order, and the settings menu
 * item opens SettingActivity.
 */
package cc.mstudy.mspfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.activity.CollectActivity;
import cc.mstudy.mspfm.activity.LoginActivity;
import cc.mstudy.mspfm.activity.MainActivity;
import cc.mstudy.mspfm.activity.MyCourseActivity;
import cc.mstudy.mspfm.activity.MyNoteActivity;
import cc.mstudy.mspfm.activity.MyQuestionActivity;
import cc.mstudy.mspfm.activity.SettingActivity;

public class PersonalFragmentTest extends ServerTestCase {
    /**
     * The ids are spelled as the layout spells them, and their order must match the screens array
     * in the logged-in test.
     */
    private static final String[] ROWS = {"my_course_layout_id", "my_question_layout_id", "my_collect_layotu_id", "my_note_layotu_id"};

    @Before
    public void fast() {
        host.stepMillis = 300;
    }

    private void openMeTab() {
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_personal");
    }

    @Test
    public void aGuestSeesLoginRegisterAndEveryRowAsksToLogIn() {
        openMeTab();
        assertTrue(host.screenText().contains("登陆/注册 | 金币  | 0 | 等级  | 0"));
        for (String row : ROWS) {
            host.perform("click:" + row);
            assertEquals(row, LoginActivity.class, host.top().getClass());
            host.perform("back");
        }
    }

    @Test
    public void aUserSeesProfileRowsOpenTheirScreensAndTheMenuOpensSettings() throws Exception {
        logIn(1);
        openMeTab();
        assertTrue(host.screenText().contains("学员小王 | 金币  | 120 | 等级  | 举人 3"));
        Class<?>[] screens = {MyCourseActivity.class, MyQuestionActivity.class, CollectActivity.class, MyNoteActivity.class};
        for (int i = 0; i < ROWS.length; i++) {
            host.perform("click:" + ROWS[i]);
            assertEquals(screens[i], host.top().getClass());
            // Only the note screen shows its no-notes tip; the other three must not show that
            // text.
            assertTrue(host.top() instanceof MyNoteActivity == host.screenText().contains("暂无笔记内容"));
            host.perform("back");
        }
        host.perform("menu:action_setting");
        assertEquals(SettingActivity.class, host.top().getClass());
    }
}
