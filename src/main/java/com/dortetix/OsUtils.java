/*
 * Static helpers that give a cocos JavaScript game's host activity access to Android services.
 * They cover device, display and network facts, small persisted flags, the clipboard, vibration,
 * browser and in-app web views, saving a base64 image, analytics events, and APK download and
 * install handed to DownloadAndInstaller. Most methods read the static _activity, so an OsUtils
 * must be constructed with the AppActivity before them; until then they throw
 * NullPointerException, except getNetworkType, which returns an empty string. The flag methods
 * share one lazily opened SharedPreferences, and the download methods share one lazily created
 * DownloadAndInstaller. Many results are flattened to strings: JSON, "lat_lng", or
 * semicolon-terminated lists.
 */
package com.dortetix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.bytedance.applog.GameReportHelper;
import com.leon.chanel.ChannelReaderUtil;
import com.dortetix.ui.DeviceId;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class OsUtils {
    /**
     * Static, so every instance shares it and the most recently constructed OsUtils decides which
     * activity all the static helpers use.
     */
    public static AppActivity _activity;
    /**
     * Opened on the first putMark or getMark from whichever context that call passes, in mode 0
     * (private), under a file named after the package. Later calls reuse it even when they pass a
     * different context.
     */
    private static SharedPreferences sp;
    /**
     * Created on the first downloadWithLink or getDownloadProgress and then kept, so progress
     * queries reach the same instance that started the download.
     */
    private static DownloadAndInstaller _downloader;
    /**
     * Request code handed to startActivityForResult in openWeb; the activity's onActivityResult
     * sees this value when WebActivity finishes.
     */
    public static int WEB_ACTIVITY = 3025;
    public OsUtils(AppActivity activity) {
        _activity = activity;
        Log.i("parking_app", "OsUtils constructor...");
    }

    /**
     * Reads this app's own versionName. "999999.0.0" comes back only if the package manager cannot
     * find the app's own package.
     */
    public static String getVersionName() {
        try {
            return _activity.getPackageManager().
                    getPackageInfo(_activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "999999.0.0";
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getDeviceId() {
        Log.v("parking_app","appactivity getDeviceId");
        return DeviceId.GetIdStr();
    }

    public static void customEventReport(
            String eventStr
    ){
        MobclickAgent.onEvent(_activity,eventStr);
    }

    /**
     * Builds "35" plus 13 digits, each the length of a Build field mod 10 (a BRAND of length 6
     * adds "6"). The UUID takes that string's hashCode as its high half and the serial's hashCode
     * as its low half.
     */
    public static String getUniquePsuedoID() {
        // Pseudo ID built from the lengths of the Build fields (mod 10)
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        Log.v("parking_app","uuid deviceId 1:"+m_szDevIDShort);

        String serial = null;
        try
        {
            // SERIAL is read by reflection. On success the method returns here, so the second log
            // below runs only on the fallback path. Any exception, including a null field value,
            // switches to the literal "serial", so devices with matching field lengths then get
            // the same UUID.
            serial = Build.class.getField("SERIAL").get(null).toString();

            // Combine the pseudo ID with the serial
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        catch (Exception e)
        {
            // Fallback value when the serial is unavailable
            serial = "serial";
        }

        Log.v("parking_app","uuid deviceId 2:"+serial);

        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }


    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. Any failure, such as no matching
     * app, is logged and swallowed, so the caller gets no signal.
     */
    public static void openURL(String url) {
        Log.v("parking_app","openURL..."+url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
           _activity.startActivity(intent);
        }catch (Exception e) {
            Log.v("parking_app","openURL...error"+e.toString());
        }
    }

    /**
     * Unlike openURL, this stays in-app: WebActivity gets the address under the "url" extra and
     * reports back with WEB_ACTIVITY.
     */
    public static void openWeb(String url) {
        Log.v("parking_app","openWeb..."+url);
        Intent intent = new Intent(_activity, WebActivity.class);
        intent.putExtra("url", url);
        _activity.startActivityForResult(intent, WEB_ACTIVITY);
    }
    /**
     * 根据图片的base64编码生成png图片
     *
     * @param base64      图片的base64字符串
     * @param filePath    图片所在的文件夹
     * @param fullpath    图片的完整路径
     */
    public static void generateImageFileByBase64(String base64,String filePath,String fullpath) {
        Log.v("parking_app","generateImageFileByBase64");
        // base64数据解码
        // 去掉base64字符串中的换行符
        if (base64.contains("data:image")) {
            // 截图data:image/png;base64,
            base64 = base64.substring(base64.indexOf(",") + 1);
        }
        // Only CRLF pairs are removed here; an optional "data:image...," prefix has already been
        // cut at the first comma.
        base64 = base64.replace("\r\n", "");
        byte[] dataArry = null;
        File file = new File(filePath);
        // Creates filePath but writes to fullpath; nothing checks that fullpath lies inside
        // filePath.
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs(); // 创建文件夹
        }
        FileOutputStream out = null;
        try {
            // Two failure kinds meet in the same log: a bad base64 string makes decode throw
            // IllegalArgumentException, and bytes that are not an image make decodeByteArray
            // return null, which is turned into an IOException.
            dataArry = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(dataArry, 0, dataArry.length);
            if (bmp == null) {
                throw new IOException("not an image");
            }
            File myCaptureFile = new File(fullpath);

            out = new FileOutputStream(myCaptureFile);
            // Re-encodes as PNG whatever the source format was; PNG is lossless, so the quality of
            // 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            Log.v("parking_app","generateImageFileByBase64 OK!"+myCaptureFile.getAbsolutePath());
        } catch (IOException | IllegalArgumentException ex) {
            Log.e("parking_app", "generateImageFileByBase64"+ex.getMessage());
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current clip with plain text under the fixed label "Label".
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));
    }

    public static void reportRegister( String type) {
        Log.v("parking_app","reportRegister java...");
        // The status-bar change is posted to the UI thread, so it may run after the profile
        // sign-in below.
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                StatusBarUtil.setLightMode(_activity);
            }
        });
        // The type string is passed as the analytics profile sign-in value.
        MobclickAgent.onProfileSignIn(type);
    }

    public static void reportNewer() {
        Log.v("parking_app","reportNewer java...");
        // Records a registration event with method "mobile" and success true.
        GameReportHelper.onEventRegister("mobile", true);
    }

    /**
     * Forwards to the int overload using the shared activity as context.
     */
    public static void putMarkInt(String key, int value){
        putMark(_activity, key ,value);
    }

    public static void putMark(String key, boolean value){
        putMark(_activity, key ,value);
    }

    public static void putMark(Context context, String key, boolean value){
        if (sp == null)
        {
            sp = context.getSharedPreferences(context.getPackageName(), 0);
        }
        // commit writes synchronously before returning; its boolean result is ignored.
        sp.edit().putBoolean(key, value).commit();
    }

    public static void putMark(Context context, String key, int value){
        Log.v("parking_app","putMark..."+key+value);

        if (sp == null)
        {
            sp = context.getSharedPreferences(context.getPackageName(), 0);
        }
        sp.edit().putInt(key, value).commit();
    }

    public static boolean getMark(final Context context, final String key, final boolean initialValue) {
        if (sp == null)
        {
            sp = context.getSharedPreferences(context.getPackageName(), 0);
        }
        // Returns initialValue when the key was never stored.
        return sp.getBoolean(key, initialValue);
    }

    public static int getMark(final Context context, final String key, final int initialValue) {
        Log.v("parking_app","getMark..."+key+initialValue);

        if (sp == null)
        {
            sp = context.getSharedPreferences(context.getPackageName(), 0);
        }

        // SharedPreferences.getInt throws ClassCastException if the key was stored as a boolean
        // through the other putMark.
        int res = sp.getInt(key, initialValue);

        Log.v("parking_app","putMark..."+key+res);
        return res;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void vibrate(int ms) {
        ((Vibrator) _activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }

    /**
     * 是否安装微信
     */
    public static boolean isWeixinAvilible() {
        // Scans every installed package and returns true on the first exact match of one fixed
        // package name; false if none matches or the list is null.
        final PackageManager packageManager = _activity.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mm")){
                    return true;
                }
            }
        }
        return false;
    }

    public static String getChannelParams() {
        String channelId = ChannelReaderUtil.getChannel(_activity.getApplicationContext());
        // A null or empty channel becomes "0_0", so callers always get a non-empty value.
        if(channelId ==null || channelId.isEmpty()){
            channelId = "0_0";
        }
        Log.v("parking_app","got channel Id:"+channelId);
        return channelId;
    }

    public static String getVendor() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDisplayParams() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)_activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Example result: a 1080x2340 screen at density 3.0 and densityDpi 480 gives
        // {"height":2340,"width":1080,"density":3.0,"dip":480.0}. dip is a float here, hence the
        // ".0".
        int displayHeight = dm.heightPixels;
        int displayWidth = dm.widthPixels;
        float displayDensity = dm.density;
        float displayDip = dm.densityDpi;

        JSONObject object = new JSONObject();
        try {
            object.put("height", displayHeight);
            object.put("width", displayWidth);
            object.put("density", displayDensity);
            object.put("dip", displayDip);
        } catch (JSONException e) {

        }
        String displayJson = object.toString();
        Log.e("parking_app", "Display Params : " + displayJson);
        return displayJson;
    }

    public static String getMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only the interface named "wlan0" (any case) is considered; if there is none, the
                // loop ends and the placeholder at the bottom is returned.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macAddressBytes = networkInterface.getHardwareAddress();
                if (macAddressBytes == null) {
                    // An empty string means wlan0 exists but exposes no hardware address, which is
                    // different from the placeholder used when wlan0 is missing.
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macAddressBytes) {
                    // Each byte becomes two uppercase hex digits and a colon; Formatter treats
                    // negative bytes as unsigned. For example, 0x0A, 0xFF gives "0A:FF:", and the
                    // trailing colon is trimmed below.
                    mac.append(String.format("%02X:", b));
                }
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when no wlan0 interface exists or enumeration throws.
        return "02:00:00:00:00:00";
    }

    public static String getNetworkType()
    {
        // Stays empty when there is no activity, no connected network, or the connection is
        // neither Wi-Fi nor mobile.
        String strNetworkType = "";
        if (null == _activity) {
            Log.e("parking_app", "Network Type : " + strNetworkType);
            return strNetworkType;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                strNetworkType = "WIFI";
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                String subTypeName = networkInfo.getSubtypeName();
                // Starts as the raw subtype name so unknown radio types still report something;
                // the switch overrides it for known codes.
                strNetworkType = subTypeName;

                Log.e("cocos2d-x", "Network getSubtypeName : " + subTypeName);

                // TD-SCDMA   networkType is 17
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:// 11
                        strNetworkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        //3G
                        strNetworkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        //4G
                        strNetworkType = "4G";
                        break;
                    // Unknown codes are matched by name: three 3G names become "3G", and anything
                    // else keeps the raw subtype name.
                    default:
                        if ((    subTypeName.equalsIgnoreCase("TD-SCDMA")) ||
                                ("WCDMA".equalsIgnoreCase(subTypeName))||
                                ("CDMA2000".equalsIgnoreCase(subTypeName)))
                        {
                            strNetworkType = "3G";
                        }
                        break;
                }

                Log.e("parking_app", "Network getSubtype : " + networkType);
            }
        }

        Log.e("parking_app", "Network Type : " + strNetworkType);
        return strNetworkType;
    }


    /**
     * 判断手机制式
     *
     * @return int 0 无SIM卡，99 移动数据未开启或未知，1 中国移动 ， 2 中国电信 ，3 中国联通
     */
    public static int getCellularOperatorType() {
        // Order matters. No SIM returns 0 before the data check, and disabled or unreadable mobile
        // data returns 99 before the operator is read.
        if(!hasSim(_activity)) {
            return 0;
        }

        if(!isMobileDataEnabled(_activity)) {
            return 99;
        }

        TelephonyManager telephonyManager = (TelephonyManager)_activity.getSystemService(Context.TELEPHONY_SERVICE);  //获取系统服务
        String operator = telephonyManager.getSimOperator();
        // Stays 99 when the SIM operator code is not in any of the three lists below.
        int numberType = 99;

        // 中国移动
        if ("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator) || "46007".equals(operator))
        {
            numberType = 1;
        }
        // 中国联通
        else if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator))
        {
            numberType = 3;
        }
        // 中国电信
        else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator))
        {
            numberType = 2;
        }

        return numberType;
    }

    /**
     * check sim
     * @param context
     * @return
     */
    private static boolean hasSim(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  //获取系统服务
        String operator = telephonyManager.getSimOperator();
        // getSimOperator gives the MCC+MNC string, which is empty until a SIM is ready; so empty
        // counts as no SIM.
        return !TextUtils.isEmpty(operator);
    }

    /**
     * check mobile data
     * @param context
     * @return
     */
    public static boolean isMobileDataEnabled(Context context)
    {
        try
        {
            // getMobileDataEnabled is reached by reflection. Any Throwable, such as a missing
            // method or a SecurityException, gives false, which makes getCellularOperatorType
            // return 99.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            ConnectivityManager
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return (Boolean) method.invoke(cm);
        } catch (Throwable t)
        {
            Log.d("isMobileDataEnabled", "Check mobile data encountered exception");
            return false;
        }
    }

    /**
     * 获取经度和纬度
     *
     * @return
     */
    public static String getLatAndLng() {
        // Stays 0.0 when no provider is enabled or no fix is cached, so "0.0_0.0" means unknown
        // rather than an error.
        double latitude = 0.0;
        double longitude = 0.0;
        //位置管理者
        LocationManager locationManager = (LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE);
        //查找服务
        Criteria criteria = new Criteria();
        //不耗流量
        criteria.setCostAllowed(false);
        //粗略精度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        //返回一个已启用的服务提供者
        String provider = locationManager.getBestProvider(criteria, true);
        // The empty-string result happens only when a provider exists but neither location
        // permission is granted; with no provider, permissions are not checked.
        if (provider != null) {
            //获取位置信息
            if (ActivityCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            // Uses only the cached last fix and requests no new update, so the value may be stale
            // or null.
            Location mLocation = locationManager.getLastKnownLocation(provider);
            if (mLocation != null) {
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
            }
        }
        Log.v("parking_app", "定位方式： " + provider + "  维度：" + latitude + "  经度：" + longitude);


        return latitude + "_" + longitude;
    }

    public static String getIMSI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi;
            // Null becomes ""; a missing phone-state permission throws, is caught, and also ends
            // in "".
            if (telephonyManager.getSubscriberId() == null) {
                imsi = "";
            }
            else {
                imsi = telephonyManager.getSubscriberId();
            }
            return imsi;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getIMEI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
            String imei;
            // Same pattern as getIMSI: a null IMEI or a caught exception both produce "".
            if (telephonyManager.getImei() == null) {
                imei = "";
            }
            else {
                imei = telephonyManager.getImei();
            }
            return imei;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getOsUserAgent() {
        // The runtime's default HTTP user-agent property; it can be null if the property is unset.
        return System.getProperty("http.agent");
    }

    public static String downloadWithLink(String url) {
        Log.e("parking_app", "downloadWithLink: " + url);
        if (_downloader == null) {
            _downloader = new DownloadAndInstaller();
        }
        // String concatenation turns download's return value, such as an id, into decimal text for
        // the caller.
        return "" +  _downloader.download(url,_activity);
    }

    public static String getDownloadProgress(String id) {
        Log.e("parking_app", "getDownloadProgress: " + id);
        if (_downloader == null) {
            _downloader = new DownloadAndInstaller();
        }
        // The id must be numeric text such as downloadWithLink returned, otherwise Long.valueOf
        // throws NumberFormatException.
        return "" +  _downloader.getDownloadProgress(Long.valueOf(id));
    }

    public static void installApk(String pathname) {
        Log.e("parking_app", "installApk: " + pathname);
        DownloadAndInstaller.installNormal(_activity, pathname);
    }

    public static void installByPackageName(String packageName) {
        Log.e("parking_app", "installByPackageName: " + packageName);
        DownloadAndInstaller.installByPackageName(_activity, packageName);
    }


    public static String getDownloadedPackges() {
        Log.e("parking_app", "getDownloadedPackges: ");
        return DownloadAndInstaller.getDownloadedPackges(_activity);
    }

    public static String getDownloadPath() {
        Log.e("parking_app", "getDownloadPath: ");
        // Needs external storage to be available, because getExternalCacheDir can return null.
        return _activity.getExternalCacheDir().toString();
    }

    public static String getInstalledApk() {
        String allInstall = "";

        List<PackageInfo> packages =  _activity.getPackageManager()
                .getInstalledPackages(0);

        for(PackageInfo packageInfo : packages) {
            // Keeps only packages without FLAG_SYSTEM. Each name ends with ";", so two apps give
            // "a.b;c.d;" and none gives "".
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                allInstall += packageInfo.packageName + ";";
            }
        }

        Log.e("parking_app", "allInstall: " + allInstall);
        return allInstall;
    }

    public static void textDialog(final String message,final String url) {
        Log.v("parking_app","textDialog..."+url);

        // The dialog has to be built and shown on the UI thread, so callers on other threads can
        // use this directly.
        _activity.runOnUiThread(new Runnable(){

            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton("好", new android.content.DialogInterface.OnClickListener() {

                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Log.v("parking_app","downloadWithLink..."+url);
                        // The only button both dismisses the dialog and starts downloading url;
                        // downloadWithLink's result is dropped.
                        downloadWithLink(url);
                    }
                });

                AlertDialog dialog = builder.create();
                // Not cancelable, so back and outside taps do not close it and the button is the
                // only way out.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {

                        // Consumes only the search key so it cannot act while the dialog is up;
                        // other keys keep their default handling.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                });
                // show the dialog
                dialog.show();
            }
        });
    }

    public static void callApp(String url) {
        // Passes url unchanged to DownloadAndInstaller.callAppByname with the shared activity.
        DownloadAndInstaller.callAppByname(_activity, url);
    }
}
