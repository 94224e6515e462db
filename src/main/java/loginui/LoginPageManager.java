/*
 * Keeps open login pages in a map by tag and builds them on the top activity. show replaces any
 * page already under the tag and uses the string named by the tag as its text. It adds buttons by
 * callback type, checked in this order: account center, loading, bind-existing, confirm. It also
 * adds a close button when the callback is not null. Buttons that end the dialog hide the tag
 * before calling back, so the callback can open a new page under it. getPage builds an account
 * page through show with no callback, then adds its own fields and buttons.
 */
package loginui;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginDateBean;

import java.util.HashMap;
import java.util.Map;

import app.login.LoginUiHelper;
import logincallback.AccountCenterCallback;
import logincallback.BindExistingCallback;
import logincallback.ConfirmCallback;
import logincallback.DialogCallbacks;
import logincallback.LoadingCallback;
import loginflow.LoginStore;
import loginpage.LoginPage;

/**
 * 登录页面管理：按 tag 在栈顶 Activity 上打开、关闭、刷新页面。
 * 页面文字为名为 tag 的字符串，回调的每个操作一个按钮。
 */
public class LoginPageManager {

    private static final LoginPageManager instance = new LoginPageManager();

    /**
     * Holds only pages opened by show; hide removes them.
     */
    private final Map<String, LoginPage> pages = new HashMap<>();

    public static LoginPageManager getInstance() {
        return instance;
    }

    /**
     * 打开 tag 的页面（已打开的先关闭），text 接在页面文字后；没有可用的 Activity 时交给回调的 onNoUiMiss
     */
    public void show(final String tag, String text, final DialogCallbacks callback) {
        Activity activity = LoginUiHelper.getCurrentActivity();
        // With no activity, the callback hears onNoUiMiss and no page is stored.
        if (activity == null) {
            if (callback != null) {
                callback.onNoUiMiss();
            }
            return;
        }
        // Closing first keeps at most one page per tag; the old dialog is dismissed.
        hide(tag);
        final LoginPage page = new LoginPage(activity);
        final String title = LoginUiHelper.getInstance().getStringResource(tag);
        // Empty or null extra text gives the title alone.
        page.setText(() -> TextUtils.isEmpty(text) ? title : title + "\n" + text);
        if (callback instanceof AccountCenterCallback) {
            AccountCenterCallback center = (AccountCenterCallback) callback;
            // Replaces the text set above, and reads the stored user name on each refresh, so
            // refresh(tag) after a login shows the new masked name.
            page.setText(() -> title + "\n" + LoginUiHelper.getInstance().maskAccount(currentAccount()));
            page.addButton("login_btn_logout", center::onLogoutClick);
            page.addButton("login_btn_switch", center::onRefresh);
            page.addButton("login_btn_cancel_account", center::onCancelClick);
        } else if (callback instanceof LoadingCallback) {
            // The login types come as a comma-separated list; for example "a, b" gives buttons
            // labeled by "login_type_a" and "login_type_b".
            for (String type : LoginAdapterManager.getInstance().getAppLoginType().split(",")) {
                // Trimming keeps spaces after commas out of both the resource name and the type
                // passed back.
                final String loginType = type.trim();
                page.addButton("login_type_" + loginType,
                        () -> ((LoadingCallback) callback).onLoginTypeSelected(page.getContext(), loginType));
            }
        } else if (callback instanceof BindExistingCallback) {
            BindExistingCallback bind = (BindExistingCallback) callback;
            // The page is hidden before the callback runs, so the callback can show a new page
            // under the same tag.
            page.addButton("login_btn_bind", () -> {
                hide(tag);
                bind.onBindConfirm();
            });
            page.addButton("login_btn_retry", () -> {
                hide(tag);
                bind.onRetry();
            });
        } else if (callback instanceof ConfirmCallback) {
            // OffsiteCallback extends ConfirmCallback, so it reaches this branch; account-center
            // and loading buttons do not hide the page.
            page.addButton("login_btn_confirm", () -> {
                hide(tag);
                ((ConfirmCallback) callback).onConfirm();
            });
        }
        // A null callback, as from getPage, gets no close button here.
        if (callback != null) {
            page.addButton("login_btn_close", () -> {
                hide(tag);
                callback.onDisMiss();
            });
        }
        // Registered before showing, so hide and refresh can find it.
        pages.put(tag, page);
        page.show();
    }

    /**
     * 打开账号登录页（邮箱、手机号）：账号与密码输入框，登录交给页面的适配器
     *
     * @param type 页面类型，"0" 为登录
     */
    public LoginPage getPage(final String tag, String type) {
        // With no activity, show stores nothing, so page is null and null is returned.
        show(tag, null, null);
        final LoginPage page = pages.get(tag);
        if (page != null) {
            final EditText account = page.addField("login_hint_account");
            final EditText password = page.addField("login_hint_password");
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            page.addButton("login_btn_login",
                    () -> page.getLoginAdapter().login(account.getText().toString(), password.getText().toString()));
            // This close button only hides the page; no callback is called.
            page.addButton("login_btn_close", () -> hide(tag));
        }
        return page;
    }

    /**
     * Tags with no open page are skipped.
     */
    public void hide(String... tags) {
        for (String tag : tags) {
            LoginPage page = pages.remove(tag);
            if (page != null) {
                page.dismiss();
            }
        }
    }

    /** 重新读取页面文字 */
    public void refresh(String tag) {
        LoginPage page = pages.get(tag);
        if (page != null) {
            page.refresh();
        }
    }

    /** 提示：名为 tag 的字符串 */
    public void showTip(String tag) {
        LoginUiHelper.getInstance().showToast(LoginUiHelper.getInstance().getStringResource(tag));
    }

    private String currentAccount() {
        LoginDateBean data = LoginStore.getInstance().getLoginData();
        // A missing level at any point gives an empty string.
        if (data == null || data.getUserInfo() == null || data.getUserInfo().getUserName() == null) {
            return "";
        }
        return data.getUserInfo().getUserName();
    }
}
