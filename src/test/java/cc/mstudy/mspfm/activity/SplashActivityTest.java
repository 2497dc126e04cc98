package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.mstudy.mspfm.host.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsTheGuideThenMainLaterRunsGoStraightToMain() {
        Host host = new Host(null, null);
        host.launch();
        assertEquals(SplashActivity.class, host.top().getClass());
        host.settle(2500);
        assertEquals(GuideActivity.class, host.top().getClass());

        host.perform("swipe:id_view_pager:2");
        host.perform("click:button");
        assertEquals(MainActivity.class, host.top().getClass());

        host.relaunch();
        host.settle(2500);
        assertEquals(MainActivity.class, host.top().getClass());
    }
}
