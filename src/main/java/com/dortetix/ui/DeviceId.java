/*
 * Produces a per-device identifier string for the app and keeps it in a file under the activity's
 * external cache directory. GetIdStr first reads that file through readDeviceID. Only when the
 * stored text is absent or rejected does it build a new value from the IMEI and a network
 * interface MAC address, falling back to a random UUID, and then writes it back through
 * saveDeviceID. File access goes through getDevicesFile, which uses AppActivity._activity, so that
 * activity must be set before these methods run.
 */
package com.dortetix.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;

/**
 * 获取硬件相关信息
 */
public class DeviceId
{
    /**
     * The leading dot hides the file from ordinary directory listings; getDevicesFile places it
     * inside a parking_app folder.
     */
    private static final String DEVICES_FILE_NAME = ".LESHUPARKINGDEVICES";
    /**
     * Whitespace-only strings count as non-empty here; only null and the empty string give false.
     */
    public static Boolean StringIsNotEmpty(String str) {
        if (str == null || "".equals(str)){
            return false;
        } else {
            return true;
        }
    }

    /**
     * 尝试从文件中读取id
     * 如果文件中不存在，则尝试创建id
     */
    public static String GetIdStr() {
        AppActivity cocosClient = AppActivity._activity;
        //从文件获取
        String deviceId = readDeviceID(cocosClient);

        // A stored value that contains the substrings null or unknown, or is empty, is treated as
        // absent so a fresh id is built; readDeviceID returns null when the file cannot be read.
        if (deviceId == null || deviceId.contains("null") || deviceId.contains("unknown") || deviceId.equals("")) {
            deviceId = null;
        }
        if (deviceId != null) {
            return deviceId;
        }
        //从IMEI与Mac地址中获取
        if (deviceId == null) {
            // Parts are appended in order, IMEI first and then MAC, so a device with both yields
            // the IMEI digits followed by the hex MAC.
            StringBuffer stringBuffer = new StringBuffer();

            // Each source has its own try block, so a failure while reading the IMEI still lets
            // the MAC be tried.
            try {
                //获取IMEI
                String imei = getIMEIStatus(cocosClient);
                if (imei != null) {
                    if (!imei.contains("null") && !imei.contains("unknown") && !imei.equals("")) {
                        if (imei.length() > 0) {
                            stringBuffer.append(imei);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            //根据实时获取的MAC地址
            try {
                // getLocalMac returns colon-separated pairs, and removing the colons leaves bare
                // hex: a six-byte address gives 12 characters.
                String localMac = getLocalMac(cocosClient).replace(":", "");
                if (!localMac.contains("null") && !localMac.contains("unknown") && !localMac.equals("")) {
                    if (localMac.length() > 0) {
                        stringBuffer.append(localMac);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A random UUID becomes the id only when neither hardware source contributed; with its
            // hyphens removed it is 32 hex characters.
            if (stringBuffer.length() <= 0) {
                String uuid = UUID.randomUUID().toString().replace("-", "");
                if (!uuid.contains("null") && !uuid.contains("unknown") && !uuid.equals("")) {
                    if (uuid.length() > 0) {
                        stringBuffer.append(uuid);
                    }
                }
            }
            deviceId = stringBuffer.toString();
            // Only a non-empty id is written, so the next call reads it back instead of generating
            // a new one.
            if (stringBuffer.length() >  0) {
                saveDeviceID(deviceId, cocosClient);
            }
        } else if (deviceId != null && !deviceId.contains("null") && !deviceId.contains("unknown") && deviceId.length() > 0) {
            saveDeviceID(deviceId, cocosClient);
        }
        return deviceId;
    }

    /**
     * Overwrites the stored id; the next GetIdStr returns it unless it is empty or contains null
     * or unknown.
     */
    public static void SaveId(String id) {
        AppActivity cocosClient = AppActivity._activity;
        saveDeviceID(id, cocosClient);
    }
    /**
     * 获取设备的IMEI信息
     *
     * @param context context
     * @return IMEI
     */
    @SuppressLint("MissingPermission")
    private static String getIMEIStatus(Context context) {
        // Stays null below API 23 or when READ_PHONE_STATE has not been granted, and GetIdStr then
        // skips the IMEI part.
        String deviceId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flag =  AppActivity._activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (flag == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telecomManager = (TelephonyManager)  AppActivity._activity.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telecomManager.getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * 获取设备的MAC地址
     * @param context context
     * @return mac
     */
    private static String getLocalMac(Context context) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // Prefers eth1 and falls back to wlan0; when neither exists an empty string is
            // returned, which GetIdStr leaves out.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            byte[] macAddr = networkInterface.getHardwareAddress();

            for (byte b : macAddr) {
                stringBuffer.append(String.format("%02X:", b));
            }
            // Drops the trailing colon left by the last byte, so two bytes give AB:CD rather than
            // AB:CD:.
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() -1);
            }
            return stringBuffer.toString();

        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    /****
     *
     * 保存到文件中
     * **/
    public static void saveDeviceID(String deviceId, Context context) {

        File devicesFile = getDevicesFile(context);
        // Opening the stream truncates any existing file, so the new id replaces the old one
        // entirely; write errors are only printed.
        try (FileOutputStream fos = new FileOutputStream(devicesFile)) {
            Writer out = new OutputStreamWriter(fos, "UTF-8");
            out.write(deviceId);
            // Closing the writer flushes its buffered characters into the stream before
            // try-with-resources closes it.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     *
     * 获取字符串的MD5
     * **/
    public static String getMD5(String string, boolean upperCase) {
        // An empty string is returned if the digest cannot be computed; getBytes uses the platform
        // default charset.
        String ret = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(string.getBytes());
            ret = bytesToHex(bytes, upperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String bytesToHex(byte[] bytes, boolean upperCase) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so -1 becomes 255 and prints as ff; values below 16 get a
            // leading zero, so 10 prints as 0a and every byte takes two digits.
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        if (upperCase) {
            return md5str.toString().toUpperCase();
        } else {
            return md5str.toString().toLowerCase();
        }
    }

    // 从文件中读取
    public static String readDeviceID(Context context) {
        File devicesFile = getDevicesFile(context);
        StringBuffer buf = new StringBuffer();
        // A missing file raises an IOException and the method returns null, which GetIdStr treats
        // as no stored id.
        try (FileInputStream fin = new FileInputStream(devicesFile))
        {
            BufferedReader inData = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
            int  data;
            // Reads one character at a time until end of stream, so the whole file content,
            // including any newline, becomes the id.
            while ((data = inData.read()) > -1)
            {
                buf.append((char)data);
            }
            inData.close();
            return buf.toString();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static File getDevicesFile(Context context) {
        Log.i("parking_app","Envi");
        // The folder is parking_app inside the external cache directory; mkdir creates only that
        // last level.
        String filepath = AppActivity._activity.getExternalCacheDir() +
                File.separator + "parking_app";
        File file = new File(filepath);
        if (!file.exists()) {
            // 创建文件夹
            file.mkdir();
        }
        return new File(file, DEVICES_FILE_NAME);
    }
}
