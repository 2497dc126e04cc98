/*
 * Tests the login screen opened from the me tab's avatar. It covers server errors for a wrong
 * password and an unknown account, a successful login that returns to MainActivity with the user's
 * profile and stores the login locally, and QQ login, which creates a local user. Errors are
 * checked at the start of the screen text.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.UserLoginTools;

public class LoginActivityTest extends ServerTestCase {

    @Before
    public void openLoginFromTheMeTab() {
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_personal");
        host.perform("click:photo_img");
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void wrongPasswordOrAccountShowsTheServersErrorTheRightPasswordLogsIn() throws Exception {
        host.perform("type:login_account:13800138000");
        host.perform("type:login_passwd:111111");
        host.perform("click:login_submit");
        assertTrue(host.settleUntil(() -> host.screenText().startsWith("密码错误"), 5000));
        // Only the account changes; the wrong password typed earlier stays in place.
        host.perform("type:login_account:13900000000");
        host.perform("click:login_submit");
        assertTrue(host.settleUntil(() -> host.screenText().startsWith("用户不存在"), 5000));
        // the first message's timed dismissal leaves the newer one its own time
        host.settle(1600);
        assertTrue(host.screenText().startsWith("用户不存在"));
        assertEquals(LoginActivity.class, host.top().getClass());

        host.perform("type:login_account:13800138000");
        host.perform("type:login_passwd:123456");
        host.perform("click:login_submit");
        // The screen text is the failure message, showing what was on screen instead.
        assertTrue(host.screenText(), host.settleUntil(() -> host.top() instanceof MainActivity
                && host.screenText().contains("学员小王 | 金币  | 120 | 等级  | 举人 3"), 5000));
        // The login state and password are kept, and user 1's record is saved locally.
        assertTrue(UserLoginTools.isLogin(context));
        assertEquals("123456", UserLoginTools.getUserPass(context));
        assertEquals("学员小王", DBManager.getDBUtils(context).findById(User.class, 1).getUser_name());
    }

    @Test
    public void qqLoginSignsInTheQqIdentity() throws Exception {
        host.perform("click:login_qq");
        assertTrue(host.settleUntil(() -> host.top() instanceof MainActivity
                && host.screenText().contains("QQ用户 | 金币  | 0"), 5000));
        // The QQ identity gets its own user id, read back from the stored login.
        int userId = UserLoginTools.getUserId(context);
        assertEquals("QQ用户", DBManager.getDBUtils(context).findById(User.class, userId).getUser_name());
    }
}
