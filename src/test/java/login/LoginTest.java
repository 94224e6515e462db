/*
 * Drives the login flow end to end. LoginFlowManager and its view provider open LoginPage dialogs,
 * and the test clicks their buttons by label. It then checks the requests AccountService recorded,
 * LoginStore's login state, the messages GameEngine received, toasts and statistics events. A page
 * is found by its first plain TextView starting with the string resource named after the page tag,
 * and a button by its label resource. Singletons persist across tests, so setUp resets them, some
 * by reflection, and tearDown closes every page tag. Further tests cover LoginUiHelper's
 * utilities, LoginEventReporter, and how LoginLaunchUpgrader carries stored legacy users into the
 * new login.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.account.adapter.EmailLoginAdapter;
import com.common.account.adapter.PhoneLoginAdapter;
import com.common.account.bean.LoginResultBean;
import com.common.common.login.UserInfo;
import com.common.game.MainGameAct;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.AccountService;
import app.callback.GameCallbackHelper;
import app.channel.AesUtils;
import app.channel.DebugFlags;
import app.login.LoginEventReporter;
import app.login.LoginLaunchUpgrader;
import app.login.LoginUiHelper;
import core.ActivityStack;
import engine.GameEngine;
import loginflow.LoginFlowManager;
import loginflow.LoginStore;
import logincallback.LoginGameCallback;
import logincallback.LoginStatusCallback;
import loginpage.LoginPage;
import loginui.LoginPageManager;
import loginui.LoginViewProvider;
import statistics.EventStatistic;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Both the flow and its provider are singletons shared by every test, so state reset in setUp
     * matters.
     */
    private final LoginFlowManager flow = LoginFlowManager.getInstance();
    private final LoginViewProvider provider = flow.getViewProvider();

    @Before
    public void setUp() throws Exception {
        AccountService.clear();
        GameEngine.clear();
        GameCallbackHelper.instance = null;
        // A null instance makes the next getInstance build a fresh upgrader with no state from the
        // previous test.
        setField(LoginLaunchUpgrader.class, null, "instance", null);
        setField(LoginFlowManager.class, flow, "upgraded", false);
        // The activity stack's list is emptied so pages and toasts cannot use an activity from an
        // earlier test.
        Field activities = ActivityStack.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((List<?>) activities.get(ActivityStack.get())).clear();
    }

    @After
    public void tearDown() {
        // Dialogs outlive the test, so every page tag is closed or later page() lookups could find
        // stale ones.
        LoginPageManager.getInstance().hide("loading_main_tag", "loading_login_tag", "login_status_tag",
                "email_login_tag", "phone_login_tag", "user_security_tag", "login_out_tag", "Cancellation_out_tag",
                "bind_fail_exist_account", "login_offsite_tag");
        DebugFlags.setDebug(false);
    }

    @Test
    public void mainLoadingOpensAccountPagesLogsInByTypeAndReportsClose() throws Exception {
        launch();
        LoginGameCallback first = new LoginGameCallback();
        // With no stored login, login opens the main loading page.
        flow.login(first);
        // The type 9 button opens the email page, which uses the email adapter.
        click(page("loading_main_tag"), "login_type_9");
        LoginPage email = page("email_login_tag");
        assertTrue(email.getLoginAdapter() instanceof EmailLoginAdapter);
        fill(email, "player@mail.com", "secret");
        // The last EditText in view order is the password field.
        EditText password = (EditText) views(email).stream().filter(v -> v instanceof EditText).reduce((a, b) -> b).get();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(email, "login_btn_login");
        Map<String, Object> sent = lastRequest();
        assertEquals("login", sent.get("action"));
        assertEquals(9, sent.get("subType"));
        assertEquals("player@mail.com", sent.get("account"));
        assertEquals("secret", sent.get("password"));
        // A successful login closes the email, main and loading pages together.
        assertNull(page("email_login_tag"));
        assertNull(page("loading_main_tag"));
        assertNull(page("loading_login_tag"));
        assertEquals(1, LoginStore.getInstance().getLoginState());
        // Message 11 carries the login result and the user info as a nested JSON string.
        JSONObject result = gameMessage("11");
        assertEquals(1, result.getInt("code"));
        assertEquals("player@mail.com", new JSONObject(result.getString("userInfo")).getString("userName"));
        assertEquals(1, first.getResultCode());

        // an account login without an open id: the game gets a user id, the same one on the next login
        String phoneUser = phoneLogin();
        assertFalse(phoneUser.isEmpty());
        assertEquals(phoneUser, phoneLogin());

        provider.showMainLoading(new LoginGameCallback());
        click(page("loading_main_tag"), "login_type_0");
        // The type 0 button sends a request of type 5, and the saved user is a tourist.
        assertEquals(5, lastRequest().get("type"));
        assertNull(page("loading_main_tag"));
        UserInfo tourist = LoginLaunchUpgrader.getInstance().toUserInfo();
        assertEquals(UserInfo.UserType.TOURIST, tourist.type);
        assertFalse(tourist.userId.isEmpty());
        // The tourist gets a fresh user id, distinct from the phone account's.
        assertNotEquals(phoneUser, tourist.userId);

        // Cleared so gameMessage("11") finds only the result sent by the close below.
        GameEngine.clear();
        LoginGameCallback third = new LoginGameCallback();
        provider.showMainLoading(third);
        int events = EventStatistic.getEvents().size();
        click(page("loading_main_tag"), "login_btn_close");
        assertNull(page("loading_main_tag"));
        // Closing the main page records exactly one statistics event and reports -1 to the
        // callback and code 0 to the game.
        assertEquals(events + 1, EventStatistic.getEvents().size());
        assertEquals(-1, third.getResultCode());
        assertEquals(0, gameMessage("11").getInt("code"));
    }

    @Test
    public void loginFailuresToastAndKeepThePageOpen() {
        launch();
        LoginGameCallback callback = new LoginGameCallback();
        provider.showMainLoading(callback);
        // Only the next request fails, with this status and message.
        AccountService.failNext(500, "server busy");
        click(page("loading_main_tag"), "login_type_0");
        // The toast is posted, so the looper must run first.
        ShadowLooper.idleMainLooper();
        assertEquals("server busy", ShadowToast.getTextOfLatestToast());
        assertNotNull(page("loading_main_tag"));
        // The main page stays open and no loading page is left behind.
        assertNull(page("loading_login_tag"));
        assertEquals(0, LoginStore.getInstance().getLoginState());

        int sent = AccountService.getRequests().size();
        // A type string of "5" is refused before any request, with the unsupported-type toast.
        flow.loginWithType("5", callback);
        ShadowLooper.idleMainLooper();
        assertEquals(sent, AccountService.getRequests().size());
        assertEquals(string("login_type_unsupported"), ShadowToast.getTextOfLatestToast());
        assertTrue(GameEngine.getReceived().isEmpty());
    }

    @Test
    public void userCenterLogsOutCancelsRefreshesAndCloses() throws Exception {
        launch();
        LoginGameCallback callback = new LoginGameCallback();
        provider.showUserCenter(callback);
        // Without a login the user center does not open.
        assertNull(page("user_security_tag"));

        flow.loginWithType("0", callback);
        provider.showUserCenter(callback);
        LoginPage center = page("user_security_tag");
        String name = LoginStore.getInstance().getLoginData().getUserInfo().getUserName();
        // The center's text ends with the masked user name.
        assertTrue(text(center).endsWith(LoginUiHelper.getInstance().maskAccount(name)));
        click(center, "login_btn_logout");
        // Closing the logout confirmation keeps the user logged in and the center open.
        click(page("login_out_tag"), "login_btn_close");
        assertNotNull(page("user_security_tag"));
        assertEquals(1, LoginStore.getInstance().getLoginState());
        click(page("user_security_tag"), "login_btn_logout");
        // Confirming sends the logout, resets the state to 0, closes every page and tells the game
        // with message 6.
        click(page("login_out_tag"), "login_btn_confirm");
        assertEquals("logout", lastRequest().get("action"));
        assertEquals(0, LoginStore.getInstance().getLoginState());
        assertNull(page("user_security_tag"));
        assertNull(page("login_out_tag"));
        assertNull(page("loading_login_tag"));
        assertTrue(received("6"));

        flow.loginWithType("0", callback);
        provider.showUserCenter(callback);
        click(page("user_security_tag"), "login_btn_cancel_account");
        // Confirming account cancellation closes both pages, toasts success and sends status 1 as
        // message 16.
        click(page("Cancellation_out_tag"), "login_btn_confirm");
        assertEquals("cancel", lastRequest().get("action"));
        assertNull(page("user_security_tag"));
        assertNull(page("Cancellation_out_tag"));
        assertEquals(string("cancellation_success_tag"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, gameMessage("16").getInt("status"));

        flow.loginWithType("0", callback);
        GameEngine.clear();
        LoginGameCallback fresh = new LoginGameCallback();
        provider.showUserCenter(fresh);
        // Switch opens the main page over the center. Closing it reports -1 and no login result,
        // and leaves the center open.
        click(page("user_security_tag"), "login_btn_switch");
        click(page("loading_main_tag"), "login_btn_close");
        assertEquals(-1, fresh.getResultCode());
        assertFalse(received("11"));
        // Closing the center tells the game with message 8.
        click(page("user_security_tag"), "login_btn_close");
        assertNull(page("user_security_tag"));
        assertTrue(received("8"));
    }

    @Test
    public void tokenExpiredLogsInAgainAndAccountExistsBindsOrGoesBack() throws Exception {
        launch();
        LoginGameCallback callback = new LoginGameCallback();
        flow.loginWithType("0", callback);
        AccountService.clear();
        GameEngine.clear();
        // With a stored login, login sends the saved credential and opens the offsite page when no
        // response applies.
        flow.login(callback);
        assertNotNull(lastRequest().get("authCredential"));
        // Confirming logs in again with a type 5 request and reports code 1 to the game.
        click(page("login_offsite_tag"), "login_btn_confirm");
        assertNull(page("login_offsite_tag"));
        assertEquals(5, lastRequest().get("type"));
        assertEquals(1, gameMessage("11").getInt("code"));

        provider.showMainLoading(callback);
        // Status 409 opens the account-exists page.
        AccountService.failNext(409, "exists");
        click(page("loading_main_tag"), "login_type_0");
        // Bind sends a type 5 bind request and closes the bind, main and loading pages.
        click(page("bind_fail_exist_account"), "login_btn_bind");
        Map<String, Object> bind = lastRequest();
        assertEquals("bind", bind.get("action"));
        assertEquals(5, bind.get("type"));
        assertNull(page("bind_fail_exist_account"));
        assertNull(page("loading_main_tag"));
        assertNull(page("loading_login_tag"));

        // Retry and close both dismiss the bind page and leave the main page open.
        for (String action : new String[]{"login_btn_retry", "login_btn_close"}) {
            provider.showMainLoading(callback);
            AccountService.failNext(409, "exists");
            click(page("loading_main_tag"), "login_type_0");
            click(page("bind_fail_exist_account"), action);
            assertNull(page("bind_fail_exist_account"));
            assertNotNull(page("loading_main_tag"));
        }
    }

    @Test
    public void loadingAndStatusViewsShowAndHidePagesClose() {
        launch();
        // Loading and status pages open together; showLoading(false) closes both.
        provider.showLoading(true);
        provider.showLoginState("a***@mail.com", new LoginStatusCallback() {
            @Override
            public void onDisMiss() {
            }

            @Override
            public void onNoUiMiss() {
            }
        });
        assertNotNull(page("loading_login_tag"));
        assertTrue(text(page("login_status_tag")).endsWith("a***@mail.com"));
        provider.showLoading(false);
        assertNull(page("loading_login_tag"));
        assertNull(page("login_status_tag"));

        LoginGameCallback callback = new LoginGameCallback();
        provider.showMainLoading(callback);
        // Each login type page opens from the main page and is closed by its own hide call.
        click(page("loading_main_tag"), "login_type_9");
        provider.hideEmailLogin();
        assertNull(page("email_login_tag"));
        click(page("loading_main_tag"), "login_type_4");
        provider.hidePhoneLogin();
        assertNull(page("phone_login_tag"));
        provider.hideMainLoading();
        assertNull(page("loading_main_tag"));
    }

    @Test
    public void uiHelperMasksDecryptsReadsResourcesToastsAndLogs() {
        LoginUiHelper helper = LoginUiHelper.getInstance();
        // Masks keep a few leading and trailing characters around "***", with the domain kept for
        // emails and the part after "_" used for ids.
        assertEquals("abcd***f@mail.com", helper.maskAccount("abcdef@mail.com"));
        assertEquals("138***5678", helper.maskAccount("13812345678"));
        assertEquals("123***7890", helper.maskAccount("x_1234567890"));
        // short names and accounts still hide a character
        assertEquals("a***c@mail.com", helper.maskAccount("abc@mail.com"));
        assertEquals("***@mail.com", helper.maskAccount("a@mail.com"));
        assertEquals("***2345", helper.maskAccount("12345"));
        assertEquals("***", helper.maskAccount("abc_"));

        // An encrypted field decrypts back to its plain text. Empty stays empty, null stays null,
        // and text that is not base64 comes back unchanged.
        assertEquals("plain", helper.decryptField(AesUtils.encrypt("plain", "")));
        assertEquals("", helper.decryptField(""));
        assertNull(helper.decryptField(null));
        assertEquals("not*base64", helper.decryptField("not*base64"));

        // Before any activity is launched, string lookups give "" and dimensions fall back to 14.
        assertEquals("", helper.getStringResource("login_btn_close"));
        assertEquals(14, helper.getDimenPx("login_page_text_size"));
        helper.showToast("no activity yet");
        assertEquals("no activity yet", ShadowToast.getTextOfLatestToast());
        final boolean[] ran = {false};
        // With no activity the runnable is not run.
        LoginUiHelper.runOnMainThread(() -> ran[0] = true);
        assertFalse(ran[0]);

        Activity act = launch();
        assertEquals(act.getString(com.common.common.R.string.login_btn_close), helper.getStringResource("login_btn_close"));
        assertEquals("", helper.getStringResource("no_such_string"));
        // Once launched, the real resource gives 16, and an unknown name still falls back to 14.
        assertEquals(16, helper.getDimenPx("login_page_text_size"));
        assertEquals(14, helper.getDimenPx("no_such_dimen"));
        LoginUiHelper.runOnMainThread(() -> ran[0] = true);
        assertTrue(ran[0]);
        helper.showToast("now");
        assertEquals("now", ShadowToast.getTextOfLatestToast());
        // showToastOnUi posts the toast, so it appears only after the looper runs.
        helper.showToastOnUi("later");
        ShadowLooper.idleMainLooper();
        assertEquals("later", ShadowToast.getTextOfLatestToast());

        ShadowLog.clear();
        DebugFlags.setDebug(false);
        // With debug off the logged message is encoded between "#$#" markers; with debug on it is
        // logged as given.
        LoginUiHelper.logAccount("hidden");
        DebugFlags.setDebug(true);
        LoginUiHelper.logAccount("shown");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Account-LOGIN3.0");
        assertEquals("#$#aGlkZGVu#$#", logs.get(0).msg);
        assertEquals("shown", logs.get(1).msg);
    }

    @Test
    public void launchUpgraderLogsLegacyUsersInAgainAndReadsSyncInfo() throws Exception {
        launch();
        // A legacy tourist saved encrypted under the old key is migrated on the next login.
        UserInfo legacy = new UserInfo();
        legacy.type = UserInfo.UserType.TOURIST;
        legacy.userId = "old-7";
        putEncrypted("login_user_info", new Gson().toJson(legacy));
        flow.login(new LoginGameCallback());
        List<Map<String, Object>> requests = AccountService.getRequests();
        // The migration first sends a type 5, subtype 0 request with no credential, then a request
        // carrying a credential starting with "cred-".
        assertEquals(5, requests.get(0).get("type"));
        assertEquals(0, requests.get(0).get("subType"));
        assertNull(requests.get(0).get("authCredential"));
        assertTrue(String.valueOf(requests.get(1).get("authCredential")).startsWith("cred-"));
        assertEquals(1, gameMessage("11").getInt("code"));

        resetUpgrade();
        putEncrypted("login_user_info", new Gson().toJson(legacy));
        // Called directly, the upgrade saves the legacy user id and type and sets the login state
        // to 1.
        LoginLaunchUpgrader.getInstance().upgradeIfNeeded();
        UserInfo saved = LoginLaunchUpgrader.getInstance().toUserInfo();
        assertEquals("old-7", saved.userId);
        assertEquals(UserInfo.UserType.TOURIST, saved.type);
        assertEquals(1, LoginStore.getInstance().getLoginState());
        // A second call on the same instance sends no further request.
        LoginLaunchUpgrader.getInstance().upgradeIfNeeded();
        assertEquals(1, AccountService.getRequests().size());

        resetUpgrade();
        legacy.type = UserInfo.UserType.FACEBOOK;
        legacy.openId = "fb-1";
        legacy.userName = "Ann";
        legacy.icon = "http://icon";
        legacy.unionId = "fb-1";
        // A Facebook user under the current key is sent as type 2, subtype 3 with its open id and
        // name; the saved nick name and loginType "3" come from that request.
        putEncrypted("login_user_info_current", new Gson().toJson(legacy));
        LoginLaunchUpgrader.getInstance().upgradeIfNeeded();
        Map<String, Object> fb = lastRequest();
        assertEquals(2, fb.get("type"));
        assertEquals(3, fb.get("subType"));
        assertEquals("fb-1", fb.get("openId"));
        assertEquals("Ann", fb.get("name"));
        saved = LoginLaunchUpgrader.getInstance().toUserInfo();
        assertEquals(UserInfo.UserType.FACEBOOK, saved.type);
        assertEquals("Ann", saved.nickName);
        assertEquals("fb-1", saved.openId);
        assertEquals("3", saved.loginType);

        resetUpgrade();
        setMetaData("loginType", "4,9");
        legacy.type = UserInfo.UserType.TOURIST;
        putEncrypted("login_user_info", new Gson().toJson(legacy));
        LoginLaunchUpgrader.getInstance().upgradeIfNeeded();
        resetUpgrade();
        // With loginType "0" allowed but a login_token already stored, no request is sent and no
        // user is saved.
        setMetaData("loginType", "0");
        putEncrypted("login_user_info", new Gson().toJson(legacy));
        prefs().edit().putString("login_token", "token-2.0").commit();
        LoginLaunchUpgrader.getInstance().upgradeIfNeeded();
        assertTrue(AccountService.getRequests().isEmpty());
        assertNull(LoginLaunchUpgrader.getInstance().toUserInfo());

        resetUpgrade();
        // With sync info stored, no request is sent and the sync info is readable as a map.
        putEncrypted("syncinfo_userinfo", "{\"nickName\":\"Bo\"}");
        putEncrypted("login_user_info", new Gson().toJson(legacy));
        LoginLaunchUpgrader.getInstance().upgradeIfNeeded();
        assertTrue(AccountService.getRequests().isEmpty());
        assertEquals("Bo", LoginLaunchUpgrader.getInstance().getSyncInfo().get("nickName"));
    }

    // ---------- helpers ----------

    private Activity launch() {
        return Robolectric.buildActivity(MainGameAct.class).setup().get();
    }

    private String string(String name) {
        // Looks up a string resource by name in the app's package.
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }

    /** The open login page whose text starts with the string named after its tag. */
    private LoginPage page(String tag) {
        // Returns the first shown LoginPage still showing whose text starts with the tag's string,
        // or null if none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoginPage && dialog.isShowing() && text((LoginPage) dialog).startsWith(string(tag))) {
                return (LoginPage) dialog;
            }
        }
        return null;
    }

    /**
     * Collects every view under the decor view in pre-order, the root first.
     */
    private static List<View> views(LoginPage page) {
        List<View> out = new ArrayList<>();
        collect(page.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Exact class match skips Buttons and EditTexts, which extend TextView, so this returns the
     * page's first plain text.
     */
    private static String text(LoginPage page) {
        for (View view : views(page)) {
            if (view.getClass() == TextView.class) return ((TextView) view).getText().toString();
        }
        return "";
    }

    /**
     * Clicks the first button whose label is the named string and fails the test if none has it.
     */
    private void click(LoginPage page, String label) {
        for (View view : views(page)) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(string(label))) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private String phoneLogin() {
        provider.showMainLoading(new LoginGameCallback());
        click(page("loading_main_tag"), "login_type_4");
        LoginPage phone = page("phone_login_tag");
        assertTrue(phone.getLoginAdapter() instanceof PhoneLoginAdapter);
        fill(phone, "13800000000", "pw");
        click(phone, "login_btn_login");
        assertNull(page("phone_login_tag"));
        // Returns the user id saved after the phone login.
        return LoginLaunchUpgrader.getInstance().toUserInfo().userId;
    }

    /**
     * Sets EditTexts in view order; with fewer values than fields it throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void fill(LoginPage page, String... values) {
        int i = 0;
        for (View view : views(page)) {
            if (view instanceof EditText) ((EditText) view).setText(values[i++]);
        }
    }

    /**
     * Throws on an empty request list.
     */
    private static Map<String, Object> lastRequest() {
        List<Map<String, Object>> requests = AccountService.getRequests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void eventReporterSendsEachReportWithItsKeysToStatistics() {
        EventStatistic.clear();
        LoginEventReporter.reportError("step", "offline");
        LoginEventReporter.reportFailure("step", "500 down");
        LoginEventReporter.reportName("named");
        // The response lists two accounts, and the login event carries the first open id.
        LoginEventReporter.reportLogin("login", new Gson().fromJson(
                "{\"data\":{\"userId\":\"u1\",\"accountInfo\":[{\"openId\":\"o1\"},{\"openId\":\"o2\"}]}}",
                LoginResultBean.class));
        List<EventStatistic.Event> events = EventStatistic.getEvents();
        assertEquals(4, events.size());
        assertEquals("offline", events.get(0).properties.get("error_msg"));
        assertEquals("500 down", events.get(1).properties.get("error_msg"));
        assertEquals("named", events.get(2).properties.get("name"));
        assertEquals("login", events.get(3).properties.get("name"));
        assertEquals("o1", events.get(3).properties.get("_open_id"));
    }

    private static boolean received(String id) {
        return GameEngine.getReceived().stream().anyMatch(m -> m.id.equals(id));
    }

    /** The first message the game received under this id. */
    private static JSONObject gameMessage(String id) throws Exception {
        for (GameEngine.Message message : GameEngine.getReceived()) {
            if (message.id.equals(id)) return new JSONObject(message.payload);
        }
        throw new AssertionError("no game message " + id);
    }

    private android.content.SharedPreferences prefs() {
        return ctx.getSharedPreferences("common_prefs", Context.MODE_PRIVATE);
    }

    private void putEncrypted(String key, String json) {
        // Encrypted with the same key argument that decryptField reads back in the helper test.
        prefs().edit().putString(key, AesUtils.encrypt(json, "")).commit();
    }

    private void resetUpgrade() throws Exception {
        // Clearing the prefs, recorded requests and upgrader instance lets each upgrade case start
        // from nothing.
        prefs().edit().clear().commit();
        AccountService.clear();
        setField(LoginLaunchUpgrader.class, null, "instance", null);
    }

    private void setMetaData(String key, String value) {
        // Writes into the package manager's own application info, so the app sees the meta-data
        // value.
        ApplicationInfo info = shadowOf(ctx.getPackageManager())
                .getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString(key, value);
    }

    /**
     * A null target sets a static field.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
