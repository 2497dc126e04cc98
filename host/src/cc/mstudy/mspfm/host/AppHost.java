package cc.mstudy.mspfm.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;
import stubserver.UserApi;

/**
 * The start command's program (see the README): starts the backend stand-in, launches the app
 * from its launcher activity, lets the splash pass, then carries out the user's steps given in
 * the system property host.steps (separated by ";"), writing each screen into run-output/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in at " + StubServer.start());
        Host host = new Host(new File(System.getProperty("host.out", "run-output")), System.out);
        host.launch();
        host.capture();
        host.settle(2500);
        host.capture();
        String steps = System.getProperty("host.steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            host.perform(step.trim().replace("{sms}", String.valueOf(UserApi.lastSmsCode)));
            host.capture();
        }
    }
}
