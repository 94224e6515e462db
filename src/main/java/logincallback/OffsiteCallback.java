package logincallback;

/**
 * 登录凭证过期（异地登录）弹框：确认后重新登录
 */
public interface OffsiteCallback extends ConfirmCallback {
}
