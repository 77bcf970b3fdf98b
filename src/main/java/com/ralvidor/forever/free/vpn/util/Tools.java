/*
 * Static helpers for an Android app: building request parameters, a reversible Base64 and RC4
 * encoding, device identifiers, file and asset reading, and toasts. baseParams collects fixed
 * identifiers, the app and OS versions, the cached login token and the saved language. buildParams
 * and buildAdParams put JSON into text and pass it to encryptParams; decryptParams undoes those
 * steps in reverse order. Methods that read AppLoader.applicationContext depend on it being set
 * before they are called. Many methods log their exceptions and return an empty string, false or
 * null instead of throwing.
 */
package com.ralvidor.forever.free.vpn.util;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvidor.forever.free.vpn.AppLoader;
import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.base.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    /**
     * 基础参数
     */
    public static JSONObject baseParams() {
        try {
            // getPackageInfo returns null if the lookup fails, and only JSONException is caught
            // here, so any other exception reaches the caller.
            PackageInfo packageInfo = Tools.getPackageInfo();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SYSTEMID", "2");
            jsonObject.put("BRANDID", 13);
            jsonObject.put("CHANNELID", "HMS-Global");
            // TOKEN is added only when Constant.login is cached; otherwise the key is absent
            // rather than null.
            if (Constant.login != null) {
                jsonObject.put("TOKEN", Constant.login.token);
            }
            jsonObject.put("appversion", packageInfo.versionCode);
            jsonObject.put("sysversion", Build.VERSION.RELEASE);
            jsonObject.put("device", Build.MODEL);
            // The same hashed identifier is sent by buildAdParams, so both payloads agree on the
            // device.
            jsonObject.put("equipmentid", getUniqueId(AppLoader.applicationContext));
            // The language defaults to "US" and is lowercased, so the default goes out as "us";
            // getLineFromFile reads the same key the same way.
            jsonObject.put("LANG", SPUtil.getString("key.language", "US").toLowerCase());
            return jsonObject;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * 构建参数
     */
    public static String buildParams(HashMap<String, String> paramsMap) {
        try {
            JSONObject jsonObject = baseParams();

            /// 设置参数
            if (paramsMap != null && paramsMap.size() > 0) {
                for (String key : paramsMap.keySet()) {
                    jsonObject.put(key, paramsMap.get(key));
                }
            }
            String testKey = AppLoader.applicationContext.getResources().getString(R.string.test_key);
            // The key comes from the string resource test_key; the result is the RC4 output over
            // the Base64 text.
            return encryptParams(jsonObject.toString(), testKey);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Builds its own payload with different key names instead of reusing baseParams, and encrypts
     * it with a fixed literal key rather than the resource key.
     */
    public static String buildAdParams(String lineGroupId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brandmark", Constant.BRAND_MARK);
            jsonObject.put("system", "2");
            jsonObject.put("channelmark", "HMS-Global");
            jsonObject.put("equipment", Build.MODEL);

            /// 用户ID
            if (Constant.login != null) {
                // Reads user_info through the cached login, so user_info must be non-null whenever
                // login is set.
                jsonObject.put("userid", Constant.login.user_info.userId);
            }
            jsonObject.put("equipmentid", getUniqueId(AppLoader.applicationContext));
            jsonObject.put("linegroupid", lineGroupId);
            jsonObject.put("line_group_brand_id", "13");
            return encryptParams(jsonObject.toString(), "YOUR_AD_PARAMS_KEY");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Calls Display.getRealMetrics by reflection to get the full physical height and compares it
     * with getHeight; a difference, e.g. 2340 against 2208, counts as a navigation bar. Any
     * reflection failure is logged and gives false.
     */
    public static boolean hasNavigationBar(Activity mActivity) {
        WindowManager windowMgr = mActivity.getWindowManager();
        Display display = windowMgr.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class classType = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = classType.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            // Only heights are compared, so a bar at the side, which changes only the width, gives
            // false.
            return dm.heightPixels != windowMgr.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * RC4+BASE64加密
     */
    public static String encryptParams(String value, String key) {
        try {
            BASE64Encoder encoder = new BASE64Encoder();
            // getBytes uses the platform default charset; the Base64 text, not the raw bytes, is
            // what RC4.encryptRC4 receives.
            String encode = encoder.encode(value.getBytes());
            return RC4.encryptRC4(encode, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 解密
     */
    public static String decryptParams(String params, String key) {
        try {
            // Steps: Base64-decode the transport string, RC4-decrypt with the key, treat those
            // bytes as Base64 text and decode them again to reach the plain text.
            byte[] decrypt = RC4.decryptRC4(Base64.decode(params, Base64.DEFAULT), key);
            byte[] decode = Base64.decode(new String(decrypt), Base64.DEFAULT);
            return new String(decode);
        } catch (Exception e) {
            // Any failure, including malformed Base64, gives an empty string.
            return "";
        }
    }

    /**
     * 判断华为
     */
    public static boolean isHuaWei() {
        String phoneBrand = getPhoneBrand();
        // Matches substrings of the lowercased manufacturer, so "HUAWEI" becomes "huawei" and
        // matches; a missing or empty manufacturer becomes "unknown" and matches nothing.
        return phoneBrand.contains("HUAWEI") || phoneBrand.contains("OCE") || phoneBrand.contains("huawei") || phoneBrand.contains("honor");
    }

    private static String getPhoneBrand() {
        String brand = Build.MANUFACTURER;
        if (brand != null && brand.length() > 0) {
            return brand.toLowerCase();
        } else {
            return "unknown";
        }
    }


    /**
     * Copies the bundled geoip.dat asset into the internal files directory in 1024-byte chunks. It
     * returns early if a file with that name already exists, so a newer asset is not copied over
     * an older one.
     */
    public static void writeGeoIp() {
        AssetManager am = AppLoader.applicationContext.getAssets();
        try {
            File filesDir = AppLoader.applicationContext.getFilesDir();
            File geo = new File(filesDir,"geoip.dat");
            if (geo.exists()){
                return;
            }
            InputStream geoip = am.open("geoip.dat");
            FileOutputStream os = new FileOutputStream(new File(filesDir, "geoip.dat"));
            byte[] buf = new byte[1024];
            int len;
            while ((len = geoip.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            geoip.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取唯一标识
     */
    public static String getUniqueId(Context mContext) {
        // ANDROID_ID and Build.SERIAL are joined and hashed; if MD5 is unavailable, the joined
        // string itself is returned.
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
        try {
            return toMD5(deviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return deviceId;
        }
    }

    private static String toMD5(String text) throws NoSuchAlgorithmException {
        // 得到一个信息摘要器
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] digest = messageDigest.digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // 获取低八位有效值
            int i = b & 0xff;
            // 将整数转化为16进制
            String hexString = Integer.toHexString(i);
            if (hexString.length() < 2) {
                // 如果是一位的话，补0
                sb.append(0);
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    /**
     * 获取PackageInfo
     */
    public static PackageInfo getPackageInfo() {
        Context mContext = AppLoader.applicationContext;
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 ask for basic info only; on NameNotFoundException the method returns null,
            // so callers must handle null.
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Toast提示
     */
    public static void showLong(String msg) {
        // Uses the application context, so no Activity is needed to show the toast.
        Toast.makeText(AppLoader.applicationContext, msg, Toast.LENGTH_LONG).show();
    }

    public static void showShort(String msg) {
        Toast.makeText(AppLoader.applicationContext, msg, Toast.LENGTH_SHORT).show();
    }

    // 获取uuid
    public static String getUUID(Context mContext) {
        // Keeps a random dashless UUID in .uuid/uuid.txt under getAppRootPath, so it stays the
        // same until that file is removed. Reading it appends "\n" to each line, then strips
        // dashes and trims, so "1a2b\n" gives "1a2b".
        try {
            File appRootPath = getAppRootPath(mContext);
            File uuid = new File(appRootPath, ".uuid");
            if (!uuid.exists()) {
                // mkdirs makes .uuid a directory that holds uuid.txt.
                uuid.mkdirs();
            }
            File uuidFile = new File(uuid, "uuid.txt");
            if (uuidFile.exists()) {
                StringBuilder uuidVresult = new StringBuilder();
                FileInputStream fis = new FileInputStream(uuidFile);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String uuidvoneline;
                while ((uuidvoneline = br.readLine()) != null) {
                    uuidVresult.append(uuidvoneline).append("\n");
                }
                fis.close();
                return uuidVresult.toString().replace("-", "").trim();
            } else {
                String uuidStr = UUID.randomUUID().toString().replace("-", "");
                FileOutputStream fos = new FileOutputStream(uuidFile);
                fos.write(uuidStr.getBytes());
                fos.close();
                return uuidStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any I/O or permission failure gives an empty string, not a new UUID.
            return "";
        }
    }

    /**
     * 获取目录
     */
    public static File getAppRootPath(Context mContext) {
        // The root can change between external storage and internal storage as the storage state
        // changes, which moves where getUUID looks.
        if (sdCardIsAvailable())
            return Environment.getExternalStorageDirectory();
        return mContext.getFilesDir();
    }

    /**
     * 判断SD卡是否可用
     */
    private static boolean sdCardIsAvailable() {
        // External storage counts only when mounted and its root is writable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()); //获取跟目录
            return file.canWrite();
        } else
            return false;
    }

    /**
     * If open fails, is stays null, and the NullPointerException from close in finally is
     * swallowed by the inner catch.
     */
    public static String readTextFromAssets(String filename) {
        AssetManager am = AppLoader.applicationContext.getAssets();
        InputStream is = null;
        try {
            is = am.open(filename);
            // getString ends every line with "\n", so the text ends with a newline even if the
            // asset does not.
            return getString(is);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static String getLineFromFile() {
        try {
            String language = SPUtil.getString("key.language", "US").toLowerCase();
            // The path is filesDir/line/<language>/line.txt, e.g. line/us/line.txt for the
            // default; a missing file gives "".
            File lineTxt = new File(AppLoader.applicationContext.getFilesDir() + "/line/" + language + "/line.txt");
            if (lineTxt.exists()) {
                StringBuilder result = new StringBuilder();
                FileInputStream fis = new FileInputStream(lineTxt);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line).append("\n");
                }
                fis.close();
                return result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes each file entry of the zip into the folder under its own name.
     */
    public static void unzip(File zip, File dir) throws IOException {
        // Each entry name is cut to its last path part, so "a/b/c.txt" lands as dir/c.txt; entries
        // with the same base name overwrite earlier ones through REPLACE_EXISTING, and directory
        // entries are skipped.
        dir.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
                if (!ze.isDirectory()) {
                    // Files.copy stops at the end of the current entry, because ZipInputStream
                    // reports end of stream there; getNextEntry then moves on.
                    Files.copy(zis, new File(dir, new File(ze.getName()).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // Read errors are logged, and the text read so far is returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
