/*
 * Confirm dialog; LoginPageManager hides the page before it calls onConfirm.
 */
package logincallback;

/**
 * 确认弹框：确认或关闭
 */
public interface ConfirmCallback extends DialogCallbacks {

    void onConfirm();
}
