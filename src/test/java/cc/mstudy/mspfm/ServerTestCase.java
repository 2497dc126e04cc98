package cc.mstudy.mspfm;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import cc.mstudy.mspfm.host.Host;
import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.service.DownloadService;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.tools.UserTools;
import cc.mstudy.mspfm.view.simplehud.SimpleHUDDialog;
import stubserver.StubServer;

/**
 * Base of the tests that run the app's screens: the backend stand-in with its seed data, a new
 * database, no download manager and a logged-out user for each test, and a Host that drives the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected Context context;
    protected Host host;

    @Before
    public void setUpApp() throws Exception {
        StubServer.reset();
        DBManager.daoConfig = null;
        Field instance = UserLoginTools.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field manager = DownloadService.class.getDeclaredField("DOWNLOAD_MANAGER");
        manager.setAccessible(true);
        manager.set(null, null);
        Field running = DownloadService.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, false);
        context = RuntimeEnvironment.getApplication();
        host = new Host(null, null);
    }

    /**
     * Lets a SimpleHUD message still shown at the end of the test reach its timed dismissal (a
     * thread that sleeps, then closes that HUD while it is still the current one), so that it
     * cannot close it in the next test (and so run its dismiss listener there).
     */
    @After
    public void closeTimedHud() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SimpleHUDDialog && dialog.isShowing()) {
                host.settle(2100);
                return;
            }
        }
    }

    /** Whether the screen's visible text holds this text. */
    protected boolean shows(String text) {
        return host.screenText().contains(text);
    }

    /** Whether a view on the screen shows exactly this text. */
    protected boolean shown(String text) {
        try {
            return host.findText(text) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    protected StubServer server() throws Exception {
        return StubServer.get();
    }

    /** Takes the step, then Back, while the stand-in is held, so that the step's reply comes only once the screen is closed. */
    protected void backBeforeTheReplyTo(String step) throws Exception {
        synchronized (server()) {
            host.perform(step);
            host.perform("back");
        }
        host.settle(1000);
    }

    /** Puts the seed user with this id in the logged-in state the login screen leaves (password 123456). */
    protected User logIn(int userId) throws Exception {
        for (JsonElement element : server().data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == userId) {
                User user = UserTools.parserUser(element.toString());
                DBManager.getDBUtils(context).saveOrUpdate(user);
                UserLoginTools.setLogin(context, true);
                UserLoginTools.setUserInfo(context, userId, element.getAsJsonObject().get("account").getAsString(), "123456");
                return user;
            }
        }
        throw new IllegalArgumentException("no seed user " + userId);
    }
}
