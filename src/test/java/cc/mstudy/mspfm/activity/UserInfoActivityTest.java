/*
 * Drives the user info screen of a logged-in user through the app's UI and checks each change on
 * two sides: the server's data for the first user and the User row the app keeps in its local
 * database. Setup logs in user 1, starts MainActivity, opens the me tab and taps the photo, so
 * every test begins on UserInfoActivity. The tests cover nickname and organisation edits, photo
 * upload from camera and gallery, a photo that cannot be saved, a failing nickname request and
 * logging out.
 */
package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import cc.mstudy.mspfm.ServerTestCase;
import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.UserLoginTools;
import stubserver.StubServer;

public class UserInfoActivityTest extends ServerTestCase {

    @Before
    public void openMyInfoFromTheMeTab() throws Exception {
        host.stepMillis = 300;
        logIn(1);
        host.start(new Intent(context, MainActivity.class), -1);
        host.perform("click:tab_personal");
        host.perform("click:photo_img");
        assertEquals(UserInfoActivity.class, host.top().getClass());
    }

    /**
     * Navigates server().data again on every call, so each assertion sees the changes the app's
     * latest request made.
     */
    private JsonObject serverUser() throws Exception {
        return server().data.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Looks the user up by id 1, the id logIn(1) used, so the result is whatever the app wrote
     * locally after the server replied.
     */
    private User savedUser() throws Exception {
        return DBManager.getDBUtils(context).findById(User.class, 1);
    }

    @Test
    public void showsTheUserAndSavesNicknameAndOrganisation() throws Exception {
        assertTrue(host.screenText().contains("昵称 | 学员小王 | 单位/学校 | 第一中学/高二(3)班 | 手机号 | 138****8000"));

        host.perform("click:username_layout_id");
        host.perform("type:user_info_nickname_modify:小王同学");
        host.perform("click:submit");
        // Submitting closes the edit screen, and waiting until UserInfoActivity is back on top
        // gives the request time to answer before the server and the database are checked.
        assertTrue(host.settleUntil(() -> host.top() instanceof UserInfoActivity, 5000));
        assertEquals("小王同学", serverUser().get("user_name").getAsString());
        assertEquals("小王同学", savedUser().getUser_name());

        host.perform("click:company_layout_id");
        // The organisation screen first shows the school type, and the test expects the tap on
        // type_layout to switch it to company, which the server then holds as user_company_type 2.
        assertTrue(host.screenText().contains("类型:   学校"));
        host.perform("click:type_layout");
        host.perform("type:user_info_org_name_modify:星辰科技");
        host.perform("type:user_info_org_dept_name_modify:研发部");
        host.perform("click:submit");
        assertTrue(host.settleUntil(() -> host.top() instanceof UserInfoActivity, 5000));
        assertTrue(host.screenText().contains("小王同学 | 单位/学校 | 星辰科技/研发部"));
        assertEquals(2, serverUser().get("user_company_type").getAsInt());
        assertEquals("研发部", savedUser().getUser_department());
        // the organisation screen opens on the type the user has
        host.perform("click:company_layout_id");
        assertTrue(host.screenText().contains("类型:   公司 | 切换 | [星辰科技]"));
        host.perform("back");

        // Back on the me tab, the header shows the new nickname next to the user's 120 coins.
        host.perform("back");
        assertTrue(host.screenText().contains("小王同学 | 金币  | 120"));
    }

    @Test
    public void aPhotoFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
        // Both sources run one after the other on the same screen, and each pass compares against
        // the photo_url the pass before left, so the second upload must give yet another path.
        for (String source : new String[]{"take_photo_btn", "pick_photo_btn"}) {
            String before = serverUser().get("photo_url").getAsString();
            host.perform("click:photo_layout_id");
            host.perform("click:" + source);
            assertTrue(source, host.settleUntil(() -> host.screenText().startsWith("上传成功"), 5000));
            String path = serverUser().get("photo_url").getAsString();
            assertFalse(source, path.equals(before));
            // The new path must be a key of the server's photos object, and the local User must
            // hold the same path.
            assertTrue(server().data.getAsJsonObject("photos").has(path));
            assertEquals(path, savedUser().getPhoto_url());
        }
    }

    @Test
    public void aPhotoThatCannotBeSavedIsReportedAsNotUploaded() throws Exception {
        // a file holds the place of the photo folder, so the cropped photo cannot be saved
        File photoDir = new File(Environment.getExternalStorageDirectory(), "mstudy/photo");
        // mkdirs makes the mstudy folder and createNewFile puts a plain file named photo inside
        // it; if either returns false the test stops here.
        assertTrue(photoDir.getParentFile().mkdirs() && photoDir.createNewFile());
        host.perform("click:photo_layout_id");
        host.perform("click:take_photo_btn");
        assertTrue(host.settleUntil(() -> host.screenText().startsWith("上传失败"), 5000));
    }

    @Test
    public void aFailedNicknameRequestClosesItsLoadingMessage() throws Exception {
        // The server's routes map is private, so reflection reads it to keep the current nickname
        // handler; the map is keyed with a leading slash, which is the key the finally block
        // restores.
        Field field = StubServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, StubServer.Api> routes = (Map<String, StubServer.Api>) field.get(server());
        StubServer.Api nickname = routes.get("/mobile/updateUserName.do");
        // From here every nickname request throws, and the test expects the app to answer with its
        // server-error toast.
        server().route("mobile/updateUserName.do", request -> {
            throw new IOException("the server fails");
        });
        try {
            host.perform("click:username_layout_id");
            host.perform("type:user_info_nickname_modify:小王同学");
            host.perform("click:submit");
            assertTrue(host.settleUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // A further 300 ms after the toast gives the screen time to drop the submitting
            // message before it is checked.
            host.settle(300);
            assertFalse(host.screenText().contains("正在提交"));
        } finally {
            // Puts the saved handler back even when an assertion above fails.
            routes.put("/mobile/updateUserName.do", nickname);
        }
    }

    @Test
    public void loggingOutReturnsTheMeTabToItsGuestState() {
        // Logging out returns to MainActivity, whose me tab shows the guest header with zero coins
        // and level, and the login flag is cleared.
        host.perform("click:login_out");
        assertEquals(MainActivity.class, host.top().getClass());
        assertTrue(host.screenText().contains("登陆/注册 | 金币  | 0 | 等级  | 0"));
        assertFalse(UserLoginTools.isLogin(context));
    }
}
