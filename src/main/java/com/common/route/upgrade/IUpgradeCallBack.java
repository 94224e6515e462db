package com.common.route.upgrade;

/**
 * 更新检查结果回调，upType 见 UpgradeChecker 的 UP_TYPE_*。
 */
public interface IUpgradeCallBack {
    void showDialogCallback(int upType);
}
