/*
 * Tests registration from the login screen. Before each test, System.out is redirected into a
 * buffer, and smsCode() reads the last printed code so the test can type it; the console is
 * restored after each test. The tests go through the phone, code and password steps to an account
 * that logs in, and leave the screen before each server reply. They also refuse a phone that is
 * already registered and rebuild the activity from saved state to check that only the captcha step
 * returns.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.fragment.RegisterCaptchaFragment;

public class RegisterActivityTest extends ServerTestCase {
    /**
     * Kept so restoreConsole can put the real stream back after each test.
     */
    private final PrintStream console = System.out;
    /** What the stand-in's SMS service prints. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void openRegisterFromLogin() throws Exception {
        // Autoflush makes each print visible at once, and UTF-8 matches the decoding in smsCode,
        // so the Chinese label is read back intact.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        host.stepMillis = 300;
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_personal");
        host.perform("click:photo_img");
        host.perform("click:login_register");
        assertEquals(RegisterActivity.class, host.top().getClass());
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    private String smsCode() throws Exception {
        // Every match is scanned and the last one kept, so the newest code wins when several were
        // sent; null means no code was printed.
        Matcher matcher = Pattern.compile("验证码 (\\d{6})").matcher(printed.toString("UTF-8"));
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    @Test
    public void phoneCodeAndPasswordMakeAnAccountThatLogsIn() throws Exception {
        host.perform("type:register_phone_no:13911112222");
        host.perform("click:register_get_captcha");
        assertTrue(host.settleUntil(() -> host.screenText().contains("验证码已发送到手机 13911112222"), 5000));
        String code = smsCode();
        // Picks a code that is sure to differ: 000000, or 111111 if the real code happens to be
        // 000000.
        host.perform("type:captcha_et:" + (code.equals("000000") ? "111111" : "000000"));
        host.perform("click:next_btn");
        assertTrue(host.screenText().contains("验证码填写错误"));
        // The code step is still open after the refusal, so the right code goes into the same
        // field.
        host.perform("type:captcha_et:" + code);
        host.perform("click:next_btn");

        host.perform("type:register_passwd:abc123");
        host.perform("type:register_confirm_passwd:abc123");
        host.perform("type:code_edit:P001");
        host.perform("click:register_submit");
        assertTrue(host.settleUntil(() -> host.top() instanceof LoginActivity, 5000));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The new account sits at index 1 of the users array, after the first seed user.
        JsonElement user = server().data.getAsJsonArray("users").get(1);
        assertEquals("13911112222", user.getAsJsonObject().get("account").getAsString());
        assertEquals("P001", user.getAsJsonObject().get("promoter_code").getAsString());

        host.perform("type:login_account:13911112222");
        host.perform("type:login_passwd:abc123");
        host.perform("click:login_submit");
        assertTrue(host.settleUntil(() -> host.top() instanceof MainActivity, 5000));
        // A new account shows its phone number as its name and 0 coins.
        assertTrue(host.screenText().contains("13911112222 | 金币  | 0"));
    }

    @Test
    public void leavingBeforeTheCodeOrTheAccountComesIsNoCrash() throws Exception {
        host.perform("type:register_phone_no:13911112222");
        // the code step would open only once the screen is closed
        backBeforeTheReplyTo("click:register_get_captcha");
        assertEquals(LoginActivity.class, host.top().getClass());

        // Back on login, registration is opened again and run to its last step.
        host.perform("click:login_register");
        host.perform("type:register_phone_no:13911112222");
        host.perform("click:register_get_captcha");
        assertTrue(host.settleUntil(() -> host.screenText().contains("验证码已发送到手机 13911112222"), 5000));
        host.perform("type:captcha_et:" + smsCode());
        host.perform("click:next_btn");
        host.perform("type:register_passwd:abc123");
        host.perform("type:register_confirm_passwd:abc123");
        // "注册成功" would show and close the screen only once it is closed
        backBeforeTheReplyTo("click:register_submit");
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void anExistingAccountGetsNoCode() throws Exception {
        host.perform("type:register_phone_no:13800138000");
        host.perform("click:register_get_captcha");
        assertTrue(host.settleUntil(() -> host.screenText().contains("该账号已存在"), 5000));
        assertFalse(host.screenText().contains("验证码已发送"));
        assertEquals(null, smsCode());
    }

    @Test
    public void aRecreatedRegisterScreenKeepsTheCaptchaStepAlone() throws Exception {
        host.perform("type:register_phone_no:13911112222");
        host.perform("click:register_get_captcha");
        assertTrue(host.settleUntil(() -> host.screenText().contains("验证码已发送到手机 13911112222"), 5000));
        // the screen is turned: the system saves its state and creates it anew from that state
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(host.top(), state);
        RegisterActivity recreated = Robolectric.buildActivity(RegisterActivity.class).setup(state).get();
        List<Fragment> steps = recreated.getSupportFragmentManager().getFragments();
        assertEquals(1, steps.size());
        assertTrue(steps.get(0) instanceof RegisterCaptchaFragment);
    }
}
