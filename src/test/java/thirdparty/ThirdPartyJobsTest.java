/*
 * Exercises the third-party wrappers under Robolectric with fake Firebase, Facebook and account
 * SDKs. It covers FIAMManagerImp's in-app message display and click handling,
 * FirebaseDynamicLinksManagerImp's attribution and sharing, and the Facebook login channel, both
 * through LoginFlowManager and called directly. Results are read back from recording fakes:
 * GameEngine messages sent to the game (id 89 carries in-app message reports, id 11 the login
 * result), AccountService requests, AttrSource attributes and activities started on the shadow
 * application. setUp empties the engine, account and in-app messaging recorders before each test.
 */
package thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;

import com.common.game.MainGameAct;
import com.facebook.login.LoginManager;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.tallara.dbtlogin.DBTLoginChannelFacebook;
import com.weltaria.common.managers.FIAMManager;
import com.weltaria.common.managers.FirebaseDynamicLinksManager;
import com.weltaria.third.manager.FIAMManagerImp;
import com.weltaria.third.manager.FirebaseDynamicLinksManagerImp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import account.AccountService;
import app.attribution.AttrSource;
import engine.GameEngine;
import loginflow.LoginFlowManager;
import logincallback.LoginGameCallback;
import testsupport.Sdk;

/** In-app messages, dynamic links and Facebook login. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyJobsTest {

    /**
     * The store page of this app's package; opened links that decode to it set the source, and it
     * is the fallback share text when shortening fails.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.common.common";
    /**
     * The Robolectric application, whose shadow records started activities and installed packages.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Empties the recorders this class reads back: engine messages, account requests and the
        // fake in-app messaging state.
        GameEngine.clear();
        AccountService.clear();
        FirebaseInAppMessaging.reset();
    }

    @Test
    public void inAppMessagesFollowTheSettingsAndReportShowsClosesAndClicks() throws Exception {
        FIAMManager fiam = new FIAMManagerImp();
        FirebaseInAppMessaging sdk = FirebaseInAppMessaging.getInstance();
        // Registers campaign c1 for the level_end trigger; each triggerEvent below asks the fake
        // to show it.
        sdk.addMessage("level_end", new InAppMessage("c1"));
        fiam.registerFIAMListener();
        fiam.triggerEvent("level_end");
        // With the listener registered before initInAppMsg and display turned off, both triggers
        // reach the fake SDK (two recorded events) but no report goes to the game.
        fiam.initInAppMsg();
        fiam.setInAppMsgOpenState(false);
        fiam.triggerEvent("level_end");
        assertEquals(2, sdk.getEvents().size());
        assertTrue(GameEngine.getReceived().isEmpty());

        // Traced: the first trigger reports success and its dismiss reports close, the second
        // trigger reports success but the dismiss right after adds no close, then the third
        // dismiss reports close again; a click with a null action adds no entry and starts no
        // activity.
        fiam.setInAppMsgOpenState(true);
        fiam.triggerEvent("level_end");
        sdk.dismiss();
        fiam.triggerEvent("level_end");
        sdk.dismiss();
        // lastTime is compared with System.nanoTime(); moving it 2.1 s (2100000000 ns) earlier
        // lets the next dismiss report a close again.
        Sdk.set(fiam, "lastTime", System.nanoTime() - 2100000000L);
        fiam.triggerEvent("level_end");
        sdk.dismiss();
        fiam.triggerEvent("level_end");
        sdk.click(new Action(null));
        assertEquals(Arrays.asList("fireBasePopupSuccess&c1", "fireBasePopupClose&c1", "fireBasePopupSuccess&c1",
                "fireBasePopupSuccess&c1", "fireBasePopupClose&c1", "fireBasePopupSuccess&c1"), clickUrls());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Cleared so that after this trigger's success report the click URL sits at index 1.
        GameEngine.clear();
        fiam.triggerEvent("level_end");
        // The click URL is reported as given with the campaign appended, while the started browser
        // intent uses the same address with https in place of the custom scheme.
        sdk.click(new Action("dboest://m.facebook.com/12345"));
        assertEquals("dboest://m.facebook.com/12345&c1", clickUrls().get(1));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.facebook.com/12345", browser.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        fiam.triggerEvent("level_end");
        sdk.click(new Action("https://m.facebook.com/12345"));
        assertEquals("fb://page/12345", shadowOf(app).getNextStartedActivity().getDataString());
        fiam.triggerEvent("level_end");
        sdk.click(new Action("https://example.com/news"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storeLinksRecordTheirSourceOnceAndSharesUseTheShortOrStoreLink() throws Exception {
        FirebaseDynamicLinksManager links = new FirebaseDynamicLinksManagerImp();
        // Opening with the store link records media_source dynamic_open in AttrSource.
        links.checkLoadedByDynamicLinks(open(STORE));
        assertEquals("dynamic_open", source());
        // The percent-encoded separators decode to |, so the share_property value friend becomes
        // the source and the decoded link becomes the current link.
        String shared = STORE + "%7Cshare_property%3Dfriend%7Ck%3D1";
        links.checkLoadedByDynamicLinks(open(shared));
        assertEquals("friend", source());
        assertEquals(STORE + "|share_property=friend|k=1", links.getCurDynamicLinks());
        // Opening the same shared link again records dynamic_open, and a new manager does the same
        // after reading the current link, so the record of a used link outlives the instance.
        links.checkLoadedByDynamicLinks(open(shared));
        assertEquals("dynamic_open", source());
        FirebaseDynamicLinksManager again = new FirebaseDynamicLinksManagerImp();
        again.getCurDynamicLinks();
        again.checkLoadedByDynamicLinks(open(shared));
        assertEquals("dynamic_open", source());

        // A link that is not the store link leaves the attributes as set and is only kept as the
        // current link.
        AttrSource.setAttributes("");
        links.checkLoadedByDynamicLinks(open("mygame://invite/7"));
        assertEquals("", AttrSource.getAttributes());
        assertEquals("mygame://invite/7", links.getCurDynamicLinks());
        // a store link that does not decode is kept as it came
        links.checkLoadedByDynamicLinks(open(STORE + "%zz"));
        assertEquals(STORE + "%zz", links.getCurDynamicLinks());

        // The share needs an activity to start the chooser from; no data link is needed.
        Activity act = open(null);
        String json = "{\"title\":\"Play\",\"content\":\"Join me\",\"urlparam\":\"share_property=friend\"}";
        links.shareDynamicLinks(act, json);
        // The short link arrives on the main looper, so the looper is idled before the chooser is
        // read.
        ShadowLooper.idleMainLooper();
        String text = sharedText(act);
        // substring(8) drops the "Join me " prefix, leaving the short link, which the fake expands
        // back to prefix?link=STORE|urlparam&apn=package.
        assertTrue(text.startsWith("Join me https://links.example.com/"));
        assertEquals("https://links.example.com/?link=" + STORE + "|share_property=friend&apn=com.common.common",
                FirebaseDynamicLinks.getInstance().getLongLink(Uri.parse(text.substring(8))).toString());
        // When shortening fails, the shared text falls back to the content followed by the store
        // link.
        FirebaseDynamicLinks.getInstance().failNext("offline");
        links.shareDynamicLinks(act, json);
        ShadowLooper.idleMainLooper();
        assertEquals("Join me " + STORE, sharedText(act));

        // Neither a share with empty JSON nor one from a manager built after DYNAMIC_LINKS_PREFIX
        // is removed from the meta-data starts a chooser, as the final assertNull checks.
        links.shareDynamicLinks(act, "");
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.remove("DYNAMIC_LINKS_PREFIX");
        new FirebaseDynamicLinksManagerImp().shareDynamicLinks(act, json);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void facebookLoginLogsInThroughTheFlowAndEndsCancelledFailedOrUnconfigured() throws Exception {
        LoginFlowManager flow = LoginFlowManager.getInstance();
        // The flow needs a running game activity to start the sign-in activity for result.
        Activity act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        LoginManager.getInstance().answerSuccess("fb-42", "Ann");
        LoginGameCallback callback = new LoginGameCallback();
        // Nothing goes to the account service until the sign-in result arrives.
        flow.loginWithType("3", callback);
        assertTrue(AccountService.getRequests().isEmpty());
        Intent signIn = shadowOf(act).getNextStartedActivityForResult().intent;
        // Feeding RESULT_OK back and idling the looper delivers the fake's success answer for
        // fb-42 and Ann.
        shadowOf(act).receiveResult(signIn, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // Traced request: type 2, subType 3 from the login type string "3", the Facebook id and
        // name, and the large picture URL built from the id.
        Map<String, Object> sent = AccountService.getRequests().get(0);
        assertEquals(2, sent.get("type"));
        assertEquals(3, sent.get("subType"));
        assertEquals("fb-42", sent.get("openId"));
        assertEquals("Ann", sent.get("name"));
        assertEquals("http://graph.facebook.com/fb-42/picture?type=large", sent.get("icon"));
        // The engine message with id 11 carries code 1 and the user name inside a nested userInfo
        // JSON string; the callback gets the same code.
        JSONObject result = new JSONObject(GameEngine.getReceived().stream().filter(m -> m.id.equals("11")).findFirst().get().payload);
        assertEquals(1, result.getInt("code"));
        assertEquals("Ann", new JSONObject(result.getString("userInfo")).getString("userName"));
        assertEquals(1, callback.getResultCode());
        assertNotNull(LoginManager.getInstance().getCurrentToken());
        // logout clears the fake's current token.
        flow.logout(callback);
        assertNull(LoginManager.getInstance().getCurrentToken());

        List<String> ends = new ArrayList<>();
        DBTLoginChannelFacebook channel = new DBTLoginChannelFacebook();
        // A result before any login records nothing; the ends that follow come from a cancelled
        // result, an error answer and a success answer without a name, giving cancel, fail, fail.
        channel.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, null);
        channel.login(act, "3", "", (status, msg) -> ends.add(status));
        channel.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        LoginManager.getInstance().answerError("denied");
        channel.login(act, "3", "", (status, msg) -> ends.add(status));
        channel.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, null);
        LoginManager.getInstance().answerSuccess("fb-7", null);
        channel.login(act, "3", "", (status, msg) -> ends.add(status));
        channel.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancel", "fail", "fail"), ends);

        ends.clear();
        // Settings activities fake the two string resources: app id "1" ends with the
        // facebook_app_id message, and app id "100" with an empty scheme ends with the
        // fb_login_protocol_scheme message, which is also the latest toast.
        channel.login(settings("1", "fb1"), "3", "", (status, msg) -> ends.add(status + ":" + msg));
        channel.login(settings("100", ""), "3", "", (status, msg) -> ends.add(status + ":" + msg));
        assertEquals(Arrays.asList("fail:没有配置facebook_app_id!!!", "fail:没有配置fb_login_protocol_scheme!!!"), ends);
        assertEquals("没有配置fb_login_protocol_scheme!!!", ShadowToast.getTextOfLatestToast());
        // No account request carries fb-7, the id from the success answer without a name.
        assertFalse(AccountService.getRequests().stream().anyMatch(r -> "fb-7".equals(r.get("openId"))));
    }

    // ---------- helpers ----------

    private Activity open(String link) {
        // setup runs the activity lifecycle, so a manager handed the activity reads the link from
        // its start intent.
        Intent intent = new Intent(app, MainGameAct.class);
        if (link != null) intent.setData(Uri.parse(link));
        return Robolectric.buildActivity(MainGameAct.class, intent).setup().get();
    }

    /**
     * Reads media_source from the attribution JSON; throws JSONException if the attributes are not
     * JSON or lack the key.
     */
    private static String source() throws Exception {
        return new JSONObject(AttrSource.getAttributes()).getString("media_source");
    }

    /**
     * Takes the next started activity, which must be a chooser, and returns the text of the intent
     * it wraps.
     */
    private static String sharedText(Activity act) {
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Collects the clickUrl of each engine message with id 89, in the order received.
     */
    private static List<String> clickUrls() throws Exception {
        List<String> urls = new ArrayList<>();
        for (GameEngine.Message message : GameEngine.getReceived()) {
            if (message.id.equals("89")) urls.add(new JSONObject(message.payload).getString("clickUrl"));
        }
        return urls;
    }

    /**
     * The static fields are set before the activity is built, so its resources answer with them.
     */
    private static Activity settings(String appId, String scheme) {
        SettingsAct.appId = appId;
        SettingsAct.scheme = scheme;
        return Robolectric.buildActivity(SettingsAct.class).setup().get();
    }

    /** An activity whose Facebook settings (string resources) are the given values. */
    public static class SettingsAct extends Activity {
        /**
         * Static so that settings() can set them before Robolectric creates the instance; every
         * SettingsAct shares them.
         */
        static String appId;
        static String scheme;

        @Override
        public Resources getResources() {
            // Wraps the real assets, metrics and configuration; only getString(int) is overridden.
            Resources base = super.getResources();
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // Looks up the entry name of the id so the two Facebook keys are answered from
                    // the fields; any other id falls through to the base resources.
                    String name = base.getResourceEntryName(id);
                    if (name.equals("facebook_app_id")) return appId;
                    return name.equals("fb_login_protocol_scheme") ? scheme : base.getString(id);
                }
            };
        }
    }
}
