/*
 * Stores event JSON as UTF-8 files under the app's files/apm directory and reads or deletes them
 * by path. saveAndReport writes the file first and then offers its path and key to the report
 * interface. The file is deleted only when the interface returns true, so rejected or unsent files
 * stay on disk.
 */
package apmutil;

import android.content.Context;

import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 报告文件：放在应用 files 下的 apm 目录，文件名为 "key_时间"。上报接口没收下的文件留到下次初始化再传。
 */
public class ReportFileUtil {
    private static final String DIR = "apm";

    /** 目录中的报告文件；目录不存在时为 null */
    public static File[] listReportFiles(Context context) {
        return new File(context.getFilesDir(), DIR).listFiles();
    }

    public static File write(Context context, String key, String content) throws IOException {
        File dir = new File(context.getFilesDir(), DIR);
        // Creates any missing directories. If that fails, opening the stream below throws
        // IOException.
        dir.mkdirs();
        // The name is the key, an underscore and the current millisecond count. Two writes with
        // the same key in the same millisecond get the same name, and the second overwrites the
        // first.
        File file = new File(dir, key + "_" + System.currentTimeMillis());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public static String read(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at end of file.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void delete(String path) {
        new File(path).delete();
    }

    /** 事件先写入报告文件，再交给上报接口；接口收下（返回 true）才删除文件 */
    public static void saveAndReport(OptionConfig config, String key, EventBean bean) throws IOException {
        File file = write(config.getContext(), key, bean.toJson());
        EventDataReportInterface reportInterface = config.getDataReportInterface();
        if (reportInterface != null && reportInterface.eventLogReport(file.getAbsolutePath(), key)) {
            delete(file.getAbsolutePath());
        }
    }
}
