/*
 * Dialog built in code: a vertical layout with the text view first, then fields and buttons in the
 * order they are added. Its text comes from a TextSource that refresh reads again, so a source
 * reading changing data shows new text after each refresh. Account pages also hold the adapter
 * that their login button uses.
 */
package loginpage;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.account.adapter.AbstractLoginAdapter;

import app.login.LoginUiHelper;
import callback.UiTask;

/**
 * 登录页面：栈顶 Activity 上的对话框，一段文字，输入框，每个操作一个按钮
 */
public class LoginPage extends Dialog {

    /** 页面文字的来源，refresh 时重新读取 */
    public interface TextSource {
        String get();
    }

    private final LinearLayout content;
    private final TextView textView;
    private TextSource textSource;
    private AbstractLoginAdapter loginAdapter;

    public LoginPage(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and touches outside do not close it; it closes only through buttons that
        // call hide or dismiss.
        setCancelable(false);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(activity);
        textView.setTextSize(LoginUiHelper.getInstance().getDimenPx("login_page_text_size"));
        content.addView(textView);
        setContentView(content);
    }

    public void setText(TextSource source) {
        textSource = source;
        // The page shows the new source's text at once.
        refresh();
    }

    public void refresh() {
        // A null source gives empty text.
        textView.setText(textSource == null ? "" : textSource.get());
    }

    /** 输入框，提示为名为 hintName 的字符串 */
    public EditText addField(String hintName) {
        EditText field = new EditText(getContext());
        field.setHint(LoginUiHelper.getInstance().getStringResource(hintName));
        // Each view goes below the earlier ones, so the order of calls sets the layout.
        content.addView(field);
        return field;
    }

    /** 按钮，文字为名为 labelName 的字符串 */
    public Button addButton(String labelName, UiTask action) {
        Button button = new Button(getContext());
        button.setText(LoginUiHelper.getInstance().getStringResource(labelName));
        // Each click runs the action from the click listener on the UI thread.
        button.setOnClickListener(v -> action.run());
        content.addView(button);
        return button;
    }

    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        loginAdapter = adapter;
    }

    public AbstractLoginAdapter getLoginAdapter() {
        return loginAdapter;
    }
}
