/*
 * Drives the change-password screen through the host's scripted actions. A logged-in seed user
 * reaches it from the personal tab. A wrong old password keeps the screen open with a toast, and
 * the right one returns to the user info screen. After logging out, only the new password logs in,
 * so both helpers must agree on 654321.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cc.mstudy.mspfm.ServerTestCase;

public class ModifyPasswdActivityTest extends ServerTestCase {

    /**
     * Types the given old password and the fixed new one twice, then submits; the new and confirm
     * fields always match, so only the old password decides the outcome.
     */
    private void changePassword(String oldPasswd) {
        host.perform("type:modify_passwd_old:" + oldPasswd);
        host.perform("type:modify_passwd_new:654321");
        host.perform("type:modify_passwd_confirm_new:654321");
        host.perform("click:submit");
    }

    private void submitLogin(String passwd) {
        host.perform("type:login_account:13800138000");
        host.perform("type:login_passwd:" + passwd);
        host.perform("click:login_submit");
    }

    @Test
    public void theOldPasswordMustMatchThenOnlyTheNewOneLogsIn() throws Exception {
        host.stepMillis = 300;
        logIn(1);
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_personal");
        host.perform("click:photo_img");
        host.perform("click:change_passwd_layout_id");
        // 000000 differs from 123456, the password that works below, so this first attempt must be
        // refused before anything changes.
        changePassword("000000");
        assertEquals("旧密码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(ModifyPasswdActivity.class, host.top().getClass());
        changePassword("123456");
        assertTrue(host.settleUntil(() -> host.top() instanceof UserInfoActivity, 5000));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        host.perform("click:login_out");
        host.perform("click:photo_img");
        submitLogin("123456");
        // The old password is now refused; the screen text must start with the error, not merely
        // contain it somewhere.
        assertTrue(host.settleUntil(() -> host.screenText().startsWith("密码错误"), 5000));
        submitLogin("654321");
        assertTrue(host.settleUntil(() -> host.top() instanceof MainActivity, 5000));
        assertTrue(host.screenText().contains("学员小王"));
    }
}
