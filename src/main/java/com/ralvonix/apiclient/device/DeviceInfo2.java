/*
 * Captures a one-time snapshot of device facts when constructed: build constants, Android ID,
 * screen metrics, telephony details gated by permissions, the wlan0 hardware address, and CPU, RAM
 * and storage figures. The constructor does all the reading through private helpers that query
 * Android services or parse system files, so every field reflects the moment of construction.
 * String fields start empty and numeric ones at -1. The CPU and address helpers swallow their
 * errors and return fallback values. Only a few getters are exposed, and getOperatorName chooses
 * between the SIM and network operator names.
 */
package com.ralvonix.apiclient.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceInfo2 {
    // Constant OS and build values
    private String osVersion = "";
    private String androidVersion = "";
    private String sdkVersion = "";
    private String device = "";
    private String product = "";
    private String brand = "";
    private String display = "";
    private String hardware = "";
    private String buildId = "";
    private String manufacturer = "";
    private String model = "";
    private String serial = "";
    private String buildUser = "";
    private String buildHost = "";

    // Screen data
    private int screenHeight = -1;
    private int screenWidth = -1;
    private int screenXdpi = -1;
    private int screenYdpi = -1;

    // Various reported identifiers and names
    private String androidId = "";
    private String deviceId = "";
    private String macAddress = "";
    private String softwareVersion = "";
    private String phoneNumber = "";
    private String phoneType = "";
    private String simOperatorName = "";
    private String networkOperatorName = "";

    // CPU stuff
    private int cpuCores = -1;
    private double cpuClockGhz = -1;
    private String cpuArchitecture = "";

    // Ram/Storage stuff
    private long ramMb = -1;
    private long storageMb = -1;

    /**
     * Needs a Context for the content resolver, the system services and the resource strings that
     * name the CPU files; nothing is re-read after construction.
     */
    public DeviceInfo2(Context context) {
        ContentResolver cr = context.getContentResolver();

        // Constant os values
        osVersion = System.getProperty("os.version");
        androidVersion = Build.VERSION.RELEASE;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        device = Build.DEVICE;
        product = Build.PRODUCT;
        brand = Build.BRAND;
        display = Build.DISPLAY;
        hardware = Build.HARDWARE;
        buildId = Build.ID;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        serial = Build.SERIAL;
        buildUser = Build.USER;
        buildHost = Build.HOST;
        androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

        // Screen Data
        WindowManager wm = (WindowManager)  context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // xdpi and ydpi are floats, so they are rounded to the nearest int, e.g. 420.6 becomes
        // 421.
        screenXdpi = Math.round(dm.xdpi);
        screenYdpi = Math.round(dm.ydpi);

        boolean canReadSMS = hasPermission(context, Manifest.permission.READ_SMS);
        boolean canReadPhoneState = hasPermission(context, Manifest.permission.READ_PHONE_STATE);

        // Phone state info cannot be read on some devices if permissions are not granted
        try {
            // A SecurityException from any call in this block ends it, leaving the fields not yet
            // assigned at their empty-string defaults.
            TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            macAddress = getMacAddress();
            phoneType = phoneTypeName(tMgr.getPhoneType());
            networkOperatorName = tMgr.getNetworkOperatorName();
            simOperatorName = tMgr.getSimOperatorName();

            if (canReadPhoneState) {
                deviceId = tMgr.getDeviceId();
                softwareVersion = tMgr.getDeviceSoftwareVersion();
            }

            // Only ask for the phone number if READ_PHONE_STATE or READ_SMS is granted
            if (canReadPhoneState || canReadSMS) {
                phoneNumber = tMgr.getLine1Number();
            }
        } catch (SecurityException se) {}


        // CPU and RAM/Storage
        cpuCores = getCpuCores(context);
        cpuClockGhz = getCpuClockGhz(context);
        cpuArchitecture = getCpuArchitecture();
        ramMb = getTotalRamMb(context);
        storageMb = getStorageMb();
    }

    private boolean hasPermission(Context context, String permission) {
        // ContextCompat.checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, and
        // only the former counts as having the permission.
        int perm = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public String getOperatorName() {
        // Prefers the SIM operator name, falls back to the network operator name, and returns an
        // empty string when both are empty, e.g. a SIM name of "" and a network name of "Carrier
        // X" gives "Carrier X".
        String op;
        if (!StringUtils.isEmpty(simOperatorName)) {
            op = simOperatorName;
        } else if (!StringUtils.isEmpty(networkOperatorName)) {
            op = networkOperatorName;
        } else {
            op = "";
        }
        return op;
    }

    private String phoneTypeName(int type) {
        // Any type value outside the four listed constants keeps the UNKNOWN default.
        String phoneType = "UNKNOWN";
        switch (type) {
            case TelephonyManager.PHONE_TYPE_NONE:
                phoneType = "PHONE_TYPE_NONE";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneType = "PHONE_TYPE_GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneType = "PHONE_TYPE_CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneType = "PHONE_TYPE_SIP";
                break;}
        return phoneType;
    }

    // Reads the hardware address of the wlan0 interface
    private static String getMacAddress() {

        try {
            // Walks the interfaces and stops at the first one named wlan0, compared
            // case-insensitively; a wlan0 with no hardware address returns an empty string.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {

                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macRaw = nif.getHardwareAddress();
                    if (macRaw == null) {
                        return "";
                    }

                    StringBuilder res = new StringBuilder();
                    for (byte b : macRaw) {
                        // Masking with 0xFF turns signed bytes into 0 to 255, and toHexString adds
                        // no padding, so byte -86 becomes aa and byte 5 becomes 5 rather than 05.
                        res.append(Integer.toHexString(b & 0xFF) + ":");
                    }

                    // Drops the trailing colon; an empty address array skips this and returns an
                    // empty string.
                    if (res.length() > 0) {
                        res.deleteCharAt(res.length() - 1);
                    }

                    return res.toString();
                }
            }
        } catch (Exception ex) {
        }
        // Reached when no wlan0 exists or an exception was swallowed above, so callers get a fixed
        // placeholder address rather than null.
        return "02:00:00:00:00:00";
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getDevice() {
        return device;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private long getTotalRamMb(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem is in bytes, so dividing by 1048576 gives whole megabytes, e.g. 3221225472
        // bytes gives 3072.
        return memInfo.totalMem / (1024 * 1024);
    }

    // Highest core index from the "possible" and "present" CPU files, plus one
    private int getCpuCores(Context context) {
        // Each file is expected to hold a range such as 0-7, where the number after the dash is
        // the highest core index. A line without a dash, such as 0, leaves numCores at 0.
        int numCores = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(context.getString(R.string.cpu_core_possible_file)), "ascii"));
            String maxCores = reader.readLine();

            if (!StringUtils.isEmpty(maxCores)) {
                String[] parts = maxCores.split("-");
                if (parts.length > 1) {
                    numCores = Integer.parseInt(parts[1]);
                }
            }

            reader.close();

            // The present file only raises the count found in the possible file, so the larger of
            // the two indexes wins.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(context.getString(R.string.cpu_core_present_file)), "ascii"));
            maxCores = reader.readLine();

            if (!StringUtils.isEmpty(maxCores)) {
                String[] parts = maxCores.split("-");
                if (parts.length > 1 && Integer.parseInt(parts[1]) > numCores) {
                    numCores = Integer.parseInt(parts[1]);
                }
            }

            reader.close();
        } catch (IOException ex) {
        }
        // Converts the highest index to a count, e.g. 0-7 gives 8. An IOException or lines without
        // a dash still yield 1, and if the first file cannot be opened, the second is never read.
        return numCores + 1;
    }

    private double getCpuClockGhz(Context context) {
        // For consistency we will report most in Ghz
        // Values reported are typically in kHz
        int clockKhz = 0;
        // The file is expected to hold a single integer in kHz; an unreadable or empty file leaves
        // clockKhz at 0.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(context.getString(R.string.cpu_clock_file)), "ascii"));
            String result = reader.readLine();

            if (!StringUtils.isEmpty(result)) {
                clockKhz = Integer.parseInt(result);
            }

            reader.close();
        } catch (IOException ex) {
        }
        // Divides by one million to convert kHz to GHz, e.g. 1800000 becomes 1.8, while 0 stays
        // 0.0.
        return clockKhz / 1000000.0;
    }

    private String getCpuArchitecture() {
        return System.getProperty("os.arch");
    }

    private long getStorageMb() {
        // Get file system stats for the data directory
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());

        // Use the block info to determine overall storage
        // Typically total in bytes, converted to mb
        long total;
        // The long block getters exist from API 18, and older devices use the int getters. Those
        // values are widened before multiplying so that, e.g., 4096 bytes times 1,000,000 blocks
        // does not overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            total = stats.getBlockSizeLong() * stats.getBlockCountLong();
        } else {
            total = ((long) stats.getBlockSize()) * stats.getBlockCount();
        }
        // Integer division truncates to whole megabytes, e.g. 32212254720 bytes gives 30720.
        return total / (1024 * 1024);
    }
}
