/*
 * Submits feedback as user 1 from the me tab's settings. It checks that the app returns to
 * SettingActivity with the 提交成功 toast, and that the server stored the opinion, contact and user
 * id. It reads the first stored suggestion, the only one this test submits.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cc.mstudy.mspfm.ServerTestCase;

public class FeedbackActivityTest extends ServerTestCase {

    @Test
    public void feedbackFromSettingsIsStoredByTheServer() throws Exception {
        host.stepMillis = 300;
        logIn(1);
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_personal");
        host.perform("menu:action_setting");
        host.perform("click:feedback_layout_id");
        host.perform("type:feedback_opinion:希望增加夜间模式");
        host.perform("type:feekback_contact_info:13800138000");
        host.perform("click:submit");
        // The app returns to SettingActivity once the submission is done.
        assertTrue(host.settleUntil(() -> host.top() instanceof SettingActivity, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject suggestion = server().data.getAsJsonArray("suggestions").get(0).getAsJsonObject();
        assertEquals("希望增加夜间模式", suggestion.get("content").getAsString());
        assertEquals("13800138000", suggestion.get("contact").getAsString());
        assertEquals(1, suggestion.get("userId").getAsInt());
    }
}
