package cc.mstudy.mspfm.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cc.mstudy.mspfm.ServerTestCase;

/** On the stand-in server too: the main screen it reaches loads HttpConstant, whose addresses then stay. */
public class SplashActivityTest extends ServerTestCase {

    @Test
    public void firstRunShowsTheGuideThenMainLaterRunsGoStraightToMain() {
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
