/*
 * Static helpers for the online-parameter code. They read, write, check and delete files in the
 * app's private files directory, log under two tags, parse JSON into a map, and AES-encrypt stored
 * values with a fixed key. Encrypted strings carry a prefix from ActivityStack, which lets
 * decryptIfPrefixed tell stored ciphertext from plain text. encrypt and decryptIfPrefixed are the
 * pair OssConfigLoader uses when writing and reading downloaded files.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import codec.StringDecoder;

import core.ActivityStack;

import app.channel.AesUtils;
import app.channel.DebugFlags;

public class OnlineParamUtils {

    // 加密密钥
    private static final String cipherKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    // 删除文件
    public static boolean deleteFile(Context context, String fileName) {
        // Returns false when the file did not exist or could not be removed.
        return context.deleteFile(fileName);
    }

    // 打印日志
    public static void logOnline(String str) {
        DebugFlags.log("COM-NewOnlineParams", str);
    }

    // 读文件
    public static String readFile(Context context, String fileName) {
        // Lines are joined without their line breaks, so a multi-line file comes back as one line.
        // A missing or unreadable file yields whatever was read before the error, never null.
        StringBuilder content = new StringBuilder();
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    // 加密String
    public static String encrypt(String str) {
        // The prefix lets decryptIfPrefixed recognise the result; decrypt, unlike
        // decryptIfPrefixed, hands its whole input to AesUtils without removing any prefix.
        return ActivityStack.getEncryptPrefix() + AesUtils.encrypt(str, cipherKey);
    }

    // json转ObjectMap
    public static Map<String, Object> parseJsonMap(String json) {
        // Never returns null: empty input, a JSON null literal or a parse failure all give an
        // empty map. Gson maps untyped numbers to Double, e.g. {"a":1} gives a=1.0.
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            Gson gson = new Gson();
            // 关键：使用 TypeToken 定义 Map<String, Object> 的类型
            java.lang.reflect.Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            // 直接将 json 字符串解析为 Map
            map = gson.fromJson(json, type);
            if (map == null) {
                map = new HashMap<>();
            }
        } catch (Exception e) {
            logOnline("JSON转ObjectMap失败: " + e.getMessage());
            map = new HashMap<>();
        }
        return map;
    }

    // 解密String
    public static String decrypt(String str) {
        return AesUtils.decrypt(str, cipherKey, "0000000000000000");
    }

    // 可选解密String
    public static String decryptIfPrefixed(String input) {
        // Null or empty input comes back unchanged, as does any input without the prefix, e.g. a
        // value that was never encrypted.
        String prefix = ActivityStack.getEncryptPrefix();
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        if (input.startsWith(prefix)) {
            String encrypted = input.substring(prefix.length());
            return AesUtils.decrypt(encrypted, cipherKey, "0000000000000000");
        }
        return input;
    }

    // 写文件
    public static boolean writeFile(Context context, String fileName, String content) {
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing content. On any failure the partly written file
            // is deleted so readers do not see a truncated value. Bytes use the platform default
            // charset, which is UTF-8 on Android.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            return true;
        } catch (Exception e) {
            deleteFile(context, fileName);
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 打印游戏回调日志
    public static void logGameCallback(String message) {
        DebugFlags.log("COM-NewOnlineParams_gameCallback", message);
    }

    public static boolean fileExists(Context context, String fileName) {
        // Looks in the same directory that openFileInput and openFileOutput use, so it pairs with
        // readFile and writeFile; unlike OssConfigLoader.hasLocalFile it also counts empty files.
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

}
