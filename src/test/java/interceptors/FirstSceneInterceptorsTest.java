/*
 * Checks two launch interceptors, the update check and telling billing about the first scene. They
 * run once through a real MainGameAct launch and once directly through
 * GameRuntime.runInterceptors. Update requests are counted through AppUpdateManager, billing calls
 * through BillingClient's recorded list, and a final chain step counts whether the chain got to
 * its end.
 */
package interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.common.game.MainGameAct;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import gameruntime.GameRuntime;
import gametask.GameInterceptor;

@RunWith(RobolectricTestRunner.class)
public class FirstSceneInterceptorsTest {

    /**
     * An array so the lambdas can increment it; a new test instance starts it at zero.
     */
    private final int[] proceeded = new int[1];

    @Before
    public void setUp() {
        // The billing call list is static and would otherwise carry calls from earlier tests.
        BillingClient.clearCalls();
    }

    @Test
    public void launchChecksForUpdateThenTellsPayOfFirstScene() {
        // The update request count is never reset, so it is compared with this baseline.
        int requests = AppUpdateManager.getRequestCount();
        Robolectric.buildActivity(MainGameAct.class).setup();
        // The launch work is posted, so the looper must run before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(requests + 1, AppUpdateManager.getRequestCount());
        // Launch makes two billing calls, starting with the connection.
        assertEquals(2, BillingClient.getCalls().size());
        assertEquals("startConnection", BillingClient.getCalls().get(0));
    }

    @Test
    public void withoutGameActivityForceUpdateProceedsAtOnceAndPayIsNotTold() {
        // With no current activity, neither interceptor has an activity to work with.
        GameRuntime.getInstance().setCurrentActivity(null);
        int requests = AppUpdateManager.getRequestCount();
        // The last step only counts that the chain reached it.
        GameRuntime.getInstance().runInterceptors(Arrays.<GameInterceptor>asList(
                new ForceUpdateInterceptor(), new PayFirstSceneInterceptor(), callback -> proceeded[0]++));
        // No update request is made without an activity, yet the chain still proceeds once.
        assertEquals(requests, AppUpdateManager.getRequestCount());
        assertTrue(BillingClient.getCalls().isEmpty());
        assertEquals(1, proceeded[0]);
    }

    @Test
    public void finishingActivityIsNotToldOfFirstSceneButChainGoesOn() {
        // Created only, not resumed, then finished, so the activity is finishing when the
        // interceptor runs.
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).create().get();
        act.finish();
        // Clears the calls made while the activity was created.
        BillingClient.clearCalls();
        new PayFirstSceneInterceptor().intercept(() -> proceeded[0]++);
        assertTrue(BillingClient.getCalls().isEmpty());
        assertEquals(1, proceeded[0]);
    }
}
