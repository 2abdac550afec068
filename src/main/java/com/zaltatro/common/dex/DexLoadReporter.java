/*
 * Gathers diagnostics about loading a dex file and renders them as one comma-separated report.
 * Callers set the public fields and put entries into the maps returned by getLoadInfo, getCopyInfo
 * and getDexLoadInfo, then call toString. toString adds live state on top of that: foreground or
 * background, SDK level, class loader structure read by reflection, internal and SD card free
 * space, the lib directory's entry count, install location, device build strings, errorInfo and
 * the stack trace of error. Static helpers convert stack traces and query storage for this report.
 */
package com.zaltatro.common.dex;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 加载dex的时候用来记录LOG的类
 * 
 */
public class DexLoadReporter {
    /** 原始的DexName */
    public String dexName = "";
    public boolean dexLoadSuccess;
    public Throwable error;
    public boolean dexOptimized;
    public String errorInfo;
    /**
     * Free internal storage in KB, expected before the dex copy; if still 0 when toString runs, it
     * is filled with the current free space, so the before and after values then match.
     */
    public long beforeCopySize;
    public boolean fromApplication;
    /**
     * ClassLoader信息
     */
    private HashMap<String, String> loadInfo = new HashMap<String, String>();
    /**
     * dex复制信息
     */
    private HashMap<String, String> copyInfo = new HashMap<String, String>();

    /**
     * dex加载信息
     */
    private HashMap<String, String> dexLoadInfo = new HashMap<String, String>();
    /**
     * 额外的信息
     */
    private HashMap<String, String> extraInfo = new HashMap<String, String>();

    /**
     * @return 返回loadInfo的值
     */
    public HashMap<String, String> getLoadInfo() {
        // Returns the live map, so callers add entries directly and toString later prints them.
        return loadInfo;
    }

    /**
     * @return 返回dexLoadInfo的值
     */
    public HashMap<String, String> getDexLoadInfo() {
        return dexLoadInfo;
    }

    /**
     * @return 返回copyInfo的值
     */
    public HashMap<String, String> getCopyInfo() {
        return copyInfo;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("");
        try {
            sb.append("前台/后台进程：").append(KGCommonApplication.isForeground() ? "前台" : "后台").append(",");
            sb.append("系统版本是：").append(Build.VERSION.SDK_INT).append(",");
            sb.append("ClassLoader的信息如下：");
            // Before ICE_CREAM_SANDWICH the code reads the class loader's mFiles, mDexs, mZips and
            // mPaths arrays; from then on it reads pathList.dexElements. Only the array lengths
            // are reported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Object mFilesList = ReflectionUtil.getFieldValue(KGCommonApplication.getAppContext().getClassLoader(),
                        "mFiles");
                // If the reflected value is null or not an array, Array.getLength throws and the
                // Exception handler below takes over.
                sb.append("mFiles:").append(Array.getLength(mFilesList)).append("\r\n");

                Object mDexsList = ReflectionUtil.getFieldValue(KGCommonApplication.getAppContext().getClassLoader(),
                        "mDexs");
                sb.append("mDexs:").append(Array.getLength(mDexsList)).append("\r\n");

                Object mZipsList = ReflectionUtil.getFieldValue(KGCommonApplication.getAppContext().getClassLoader(),
                        "mZips");
                sb.append("mZips:").append(Array.getLength(mZipsList)).append("\r\n");

                Object mPathsList = ReflectionUtil.getFieldValue(KGCommonApplication.getAppContext().getClassLoader(),
                        "mPaths");
                sb.append("mPaths:").append(Array.getLength(mPathsList)).append(",");
            } else {
                Object pathList = ReflectionUtil.getFieldValue(KGCommonApplication.getAppContext().getClassLoader(), "pathList");
                Object dexElements = ReflectionUtil.getFieldValue(pathList, "dexElements");
                sb.append("dexElements:").append(Array.getLength(dexElements)).append(",");
            }
        } catch (Exception e) {
            // On a reflection failure, the declared fields of PathClassLoader and DexClassLoader
            // are dumped so the report shows what fields the platform really has. An Error is only
            // logged and adds nothing to the report.
            sb.append("ClassLoader反射出现错误:").append(",");
            String pathClassString = dumpClassFields(PathClassLoader.class);
            sb.append("PathClassLoaser:").append(pathClassString).append(",");
            String dexClassString = dumpClassFields(DexClassLoader.class);
            sb.append("DexClassLoaser:").append(dexClassString).append(",");
            Log.e("dexreport", "ClassLoader反射出现错误：" + e.getMessage());
        } catch (Error ee) {
            Log.e("dexreport", "ClassLoader反射出现错误：" + ee.getMessage());
        }
        // This assignment changes the field, so a second toString call reuses the value captured
        // by the first.
        if(beforeCopySize==0){
            beforeCopySize= DexStorageUtil.getAvailableSystemSizeKb();
        }
        sb.append("SystemSizeCount：").append(DexStorageUtil.getTotalSystemSizeKb()).append(",");
        sb.append("SystemSizeBeforeCopy：").append(beforeCopySize).append(",");
        sb.append("SystemSizeAfterCopy：").append(DexStorageUtil.getAvailableSystemSizeKb()).append(",");
        int libLength = 0;
        try {
            File libFile = new File("/data/data/com.zaltatro.android/lib");
            // list() returns null when the directory is missing or unreadable; the
            // NullPointerException is swallowed and libLength stays 0.
            libLength = libFile.list().length;
        } catch (Exception e) {

        }
        sb.append("libLength：").append(libLength).append(",");
        boolean isAvailabled = isSdCardMounted();
        sb.append("SDAvailable：").append(isAvailabled).append(",");
        if (isAvailabled) {
            // Converts MB to KB to match the system sizes: 2 MB is reported as 2048.
            sb.append("SDSize：").append(getSdCardAvailableMb() * 1024L).append(",");
        }
        sb.append("DexName：").append(dexName).append(",");

        // The three maps are printed in order loadInfo, copyInfo, dexLoadInfo, each entry as "key
        // : value"; order inside each HashMap is not defined.
        Iterator<Map.Entry<String, String>> iterator = getLoadInfo().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append(" : ").append(value).append(",");
        }
        Iterator<Map.Entry<String, String>> iterator1 = getCopyInfo().entrySet().iterator();

        while (iterator1.hasNext()) {
            Map.Entry<String, String> entry = iterator1.next();
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append(" : ").append(value).append(",");
        }
        Iterator<Map.Entry<String, String>> iterator2 = getDexLoadInfo().entrySet().iterator();

        while (iterator2.hasNext()) {
            Map.Entry<String, String> entry = iterator2.next();
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append(" : ").append(value).append(",");
        }

        sb.append("应用是否安装在SD卡 ：").append(isInstalledOnSdCard()).append(",");
        sb.append("手机信息如下：").append(getPhoneInfo()).append(",").append("是否application发出：").append(fromApplication)
                .append(",");
        sb.append("errorInfo：").append(errorInfo).append("\n");
        // Appends nothing when error is null.
        sb.append(stackTraceToString(error));
        return sb.toString();
    }

    /**
     * Returns "" for null; otherwise the full printStackTrace text with each newline replaced by
     * "<br />" so it fits one line.
     */
    public static String stackTraceToString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString().replace("\n", "<br />");
    }

    /**
     * Multiplies block size by available blocks in long to avoid int overflow, then divides by
     * 0x100000 (1048576) to get whole MB, truncated: 4096 × 1000 = 4096000 bytes gives 3. Any
     * exception returns 0.
     */
    public static long getSdCardAvailableMb() {
        long sdCardInfo = 0;
        try {
            StatFs stat = new StatFs(StoragePaths.ExternalRoot);
            sdCardInfo = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            sdCardInfo /= 0x100000L;
        } catch (Exception e) {
            sdCardInfo = 0;
            e.printStackTrace();
        }
        return sdCardInfo;
    }

    /**
     * Return whether external storage is ready (mounted).
     */
    public static boolean isSdCardMounted() {
        // Any exception while reading the state leaves the result false.
        boolean mounted = false;
        try {
            mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
        }
        return mounted;
    }

    private static String getPhoneInfo() {
        StringBuilder osInfo = new StringBuilder();

        // Each build string is followed by a comma, so the result ends with one.
        osInfo.append(Build.DISPLAY).append(',');
        osInfo.append(Build.DEVICE).append(',');
        return osInfo.toString();
    }

    private static boolean isInstalledOnSdCard() {
        boolean isInstalledOnSdCard = false;
        PackageManager pm = KGCommonApplication.getAppContext().getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(KGCommonApplication.getAppContext().getPackageName(), 0);
            // Tests the FLAG_EXTERNAL_STORAGE bit of the app's flags; if the package lookup fails
            // the result is false.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                isInstalledOnSdCard = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalledOnSdCard;
    }

    /**
     * Walks up to three levels: each declared field of clazz, then the declared fields of that
     * field's type unless it is String, then the fields of each of those types. Entries are joined
     * with "--->", "====>" and ";", and any exception at the lower levels just leaves that branch
     * out.
     */
    private String dumpClassFields(Class<?> clazz) {
        StringBuffer buffer = new StringBuffer();
        List<Field> pathFields = ReflectionUtil.getDeclaredFieldList(clazz);
        for (Field child : pathFields) {
            buffer.append(child.getType().getName()).append(" ").append(child.getName()).append("--->");
            List<Field> childfiledList = null;
            try {
                if (!child.getType().equals(String.class)) {
                    childfiledList = ReflectionUtil.getDeclaredFieldList(child.getType());
                }
            } catch (Exception e) {
            }
            if (childfiledList != null) {
                for (Field child1 : childfiledList) {
                    buffer.append(child1.getType().getName()).append(" ").append(child1.getName()).append("====>");
                    try {
                        if (!child1.getType().equals(String.class)) {
                            List<Field> leafList = null;
                            if (child1.getType().getName().contains("$")) {
                                String childName = child1.getType().getName();
                                // Drops the first two characters and the last one, so a name such
                                // as "[Lpkg.Outer$Inner;" becomes "pkg.Outer$Inner" before
                                // Class.forName.
                                String cl = childName.substring(2, child1.getType().getName().length() - 1);
                                Class<?> c = Class.forName(cl);
                                leafList = ReflectionUtil.getDeclaredFieldList(c);
                            } else {
                                leafList = ReflectionUtil.getDeclaredFieldList(child1.getType());
                            }
                            if (leafList != null) {
                                for (Field leafchild : leafList) {
                                    buffer.append(leafchild.getType().getName()).append(" ").append(leafchild.getName()).append(";");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return buffer.toString();
    }
}
