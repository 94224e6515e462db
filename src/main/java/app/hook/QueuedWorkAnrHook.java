package app.hook;

import android.os.Build;

import com.common.common.anr.ConcurrentLinkedQueueProxy;
import com.common.common.anr.LinkedListProxy;
import com.common.common.utils.ReflectUtils;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.channel.DebugFlags;

/**
 * QueuedWork ANR 防护 Hook
 *
 * <p>通过反射读取 {@code android.app.QueuedWork} 的内部集合字段：Android 8.0 以下为
 * {@code sPendingWorkFinishers}，Android 8.0+ 为 {@code sFinishers}，
 * 并将其替换为 {@link ConcurrentLinkedQueueProxy} / {@link LinkedListProxy}。</p>
 */
public class QueuedWorkAnrHook {

    private static final String TAG = "HookQueuedWorkANR";

    /**
     * 对 QueuedWork 内部集合字段进行代理替换。
     *
     * <ul>
     *   <li>Android &lt; 8.0：替换 {@code sPendingWorkFinishers} 为 {@link ConcurrentLinkedQueueProxy}</li>
     *   <li>Android ≥ 8.0：替换 {@code sFinishers} 为 {@link LinkedListProxy}</li>
     * </ul>
     *
     * @see ConcurrentLinkedQueueProxy
     * @see LinkedListProxy
     */
    public static void hookQueuedWork() {
        try {
            // 日志：进入 Hook 流程
            DebugFlags.logSilent(TAG, "hook start");

            // 创建 QueuedWork 的反射工具
            ReflectUtils queuedWorkReflect = ReflectUtils.reflect("android.app.QueuedWork");

            // 根据 Build.VERSION.SDK_INT 分派处理
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Android 8.0 以下：替换 sPendingWorkFinishers（ConcurrentLinkedQueue）
                ReflectUtils pendingFinishersField = queuedWorkReflect.field("sPendingWorkFinishers");
                ConcurrentLinkedQueue<?> pendingWorkFinishers = (ConcurrentLinkedQueue<?>) pendingFinishersField.get();
                // 创建代理并写回
                queuedWorkReflect.setField("sPendingWorkFinishers", new ConcurrentLinkedQueueProxy<>(pendingWorkFinishers));
            } else {
                // Android 8.0+：替换 sFinishers（LinkedList）
                ReflectUtils finishersField = queuedWorkReflect.field("sFinishers");
                LinkedList<?> finishers = (LinkedList<?>) finishersField.get();
                queuedWorkReflect.setField("sFinishers", new LinkedListProxy<>(finishers));
            }

            // 日志：Hook 已应用到队列
            DebugFlags.logSilent(TAG, "hook finish");
        } catch (Exception e) {
            // 反射失败时仅输出堆栈，不向外抛出
            e.printStackTrace();
        }
    }
}
