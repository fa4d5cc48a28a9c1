/*
 * Gathers device facts: clipboard copying, installed-package checks, total RAM, maximum CPU
 * frequency, the package name and, above all, a device UUID that persists across runs.
 * GetDeviceUuid drives the four UUID helpers in a fixed order. It first reads the stored file from
 * a folder at the external storage root, then from the app-specific directory, and only if both
 * fail it derives a new value from the IMEI or makes a random one. Both locations hold a file with
 * the same name, containing the UUID text passed through EncryptUtils.encryptDES with DECODEKEY,
 * and each reader reverses this with decryptDES.
 */
package com.elnotro.math;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUtil {
    /**
     * The same key is passed to encryptDES when saving and to decryptDES when reading, so the save
     * and read paths must always use the same value.
     */
    protected static final String DECODEKEY = "CHANGEME"; //解密key
    /**
     * Subfolder name passed to getExternalFilesDir for the copy kept in the app-specific
     * directory.
     */
    protected static final String PackageDirFolderName = "elnotro"; //文件夹名字
    /**
     * It has slashes on both ends so it can be appended straight to the storage root path, for
     * example "/storage/emulated/0" + "/Elnotro/".
     */
    protected static final String ElnotroFolderRoot = "/Elnotro/"; //SD卡根目录下文件夹名字
    protected static final String DEVICE_UUID_FILE_NAME = ".spt"; // 文件名字（.spt 用来隐藏了文件不被外部获取）

    /**
     * Returns false and shows a toast only when the text is null or empty. Otherwise it returns
     * true as soon as the copy is posted to the UI thread, before the clip is actually set.
     */
    public static boolean CopyTextToClipboard(Activity currentActivity, final String text) {
        Context context = MainActivity.GetContext();
        boolean bSuccess = true;

        if (text == null || text.length() == 0) {
            bSuccess = false;
        } else {
            // The clipboard write is posted to the activity's UI thread, and the text is captured
            // through the final parameter.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager cm = (ClipboardManager) MainActivity.GetContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData textCd = ClipData.newPlainText("adiscountCode", text);
                    cm.setPrimaryClip(textCd);
                }
            });

        }

        if (!bSuccess) {
            Toast.makeText(context, "复制不成功", Toast.LENGTH_SHORT).show();
        }
        return bSuccess;
    }

    /**
     * A null or empty name gives false without any lookup. Otherwise the lookup failing with
     * NameNotFoundException is the only thing that turns the result to false.
     */
    public static boolean IsInstalledPackage(String packageName) {
        Context context = MainActivity.GetContext();
        boolean installed = true;
        if (packageName == null || packageName.length() == 0)
            installed = false;
        else {
            try {
                // GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their
                // data, and those count as installed.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }

        return installed;
    }


    /**
     * Always returns a UUID string; only the lookup and save steps can fail, and those failures
     * are only logged. A UUID found on the SD copy is returned without writing anything.
     */
    public static String GetDeviceUuid() {

        //1、尝试从SD存储中获取唯一值
        //2、尝试从APP沙盒中获取唯一值
        //3、尝试从IMEI中获取唯一值
        //4、只能是用随机数的唯一值了

        UUID uuid = RecoverDeviceUuidFromSD();  //尝试从 SD卡存储中获取唯一值
        if (uuid == null) {
            uuid = RecoverDeviceUuidFromPackageDir();//尝试从 沙盒中获取唯一值
            if (uuid != null) {
                //如果从沙盒中拿到个人唯一值，就保存到SD
                try {
                    // Copies the app-directory value to the SD location, so the next call finds it
                    // in the first step. This also matters because the app-specific directory can
                    // be removed with the app.
                    SaveDeviceUuidToSD(EncryptUtils.encryptDES(uuid.toString(), DECODEKEY));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        if (uuid == null) {
            //android 10及以上无法使用IMEI，固定使用随机数版本
            boolean usePackageDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
            Context context = MainActivity.GetContext();
            String imei = null;
            // needRandom starts out true on API 29 (Q) and later, so on those versions the IMEI is
            // never read.
            boolean needRandom = usePackageDir;
            // The IMEI is read only below Q and only when PermissionUtils reports that
            // READ_PHONE_STATE is granted; otherwise imei stays null.
            if (!usePackageDir && PermissionUtils.checkPermission(Manifest.permission.READ_PHONE_STATE))
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId(); //Requires Permission: Manifest.permission.READ_PHONE_STATE

            // A missing IMEI, whether from no permission or from the system returning null or
            // empty, falls back to a random UUID.
            if (imei == null || imei.equals(""))
                needRandom = true;

            if (needRandom) {
                //使用随机数
                uuid = UUID.randomUUID();
            } else {
                try {
                    byte[] bytes = imei.getBytes("utf8");
                    // nameUUIDFromBytes builds a version 3 (MD5) UUID from the bytes, so the same
                    // IMEI always gives the same UUID even after both stored files are gone.
                    uuid = UUID.nameUUIDFromBytes(bytes);
                } catch (UnsupportedEncodingException error) {
                    throw new RuntimeException(error);
                }
            }
            //加密
            String encryptString = null;
            try {
                encryptString = EncryptUtils.encryptDES(uuid.toString(), DECODEKEY);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If encryption throws, nothing is stored and the new UUID is still returned, so a
            // random UUID would differ on the next call.
            if (encryptString != null) {
                //存到SD卡根目录下
                boolean saveSuccess = SaveDeviceUuidToSD(encryptString);

                // The app-specific directory is used only when the SD write fails, for example
                // when the file cannot be opened.
                if (!saveSuccess) {
                    //存到沙盒
                    SaveDeviceUuidToPackageDir(encryptString);
                }
            }

        }

        // uuid cannot be null here, because each path through the block above assigns it.
        return uuid.toString();
    }

    /**
     * Returns true only after write, flush and close all succeed. Any failure to open, encode or
     * write returns false, which makes the caller fall back to the app-specific directory.
     */
    private static boolean SaveDeviceUuidToSD(String encryptString) {
        boolean success = false;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + ElnotroFolderRoot;
        File dirFile = new File(path);
        // mkdir creates only the last folder, which is enough here because the storage root
        // already exists; its result is ignored, and a failure shows up later when the file cannot
        // be opened.
        if (!dirFile.exists())
            dirFile.mkdir();

        File file = new File(path, DEVICE_UUID_FILE_NAME);
        // An old file is deleted first, so the file ends up holding only the new text and nothing
        // is appended to it.
        if (file.exists())
            file.delete();

        try {
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            try {
                osw.write(encryptString);
                osw.flush();
                osw.close();
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    osw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Returns null when the folder or file is missing, when reading fails, when decryption returns
     * null or throws any Exception or Error, or when the result is the excluded UUID. Any of these
     * makes GetDeviceUuid try the next source.
     */
    private static UUID RecoverDeviceUuidFromSD() {

        StringBuilder deviceUuid = new StringBuilder("");
        String path = null;
        try {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + ElnotroFolderRoot;
            File dir = new File(path);
            File file = new File(dir, DEVICE_UUID_FILE_NAME);
            if (!dir.exists() || !file.exists())
                return null;

            FileReader inStream = new FileReader(file);
            char[] buffer = new char[100];
            // Reads the file in 100-character chunks until read returns -1 at end of file, so
            // stored text of any length is rebuilt in full.
            while (true) {
                int n = inStream.read(buffer);
                if (n > 0) {
                    deviceUuid.append(buffer, 0, n);
                } else {
                    break;
                }
            }
            inStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        //解密
        String decryptString = null;
        try {
            // Decryption gets the whole file text as one string; a partial or corrupted file gives
            // null or an exception, and both lead to null.
            decryptString = EncryptUtils.decryptDES(deviceUuid.toString(), DECODEKEY);
            if (decryptString == null)
                return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error error) {
            error.printStackTrace();
            return null;
        }

        // Expects the standard dashed hex form that GetDeviceUuid wrote through uuid.toString().
        UUID uuidFromSD = UUID.fromString(decryptString);

        if (uuidFromSD == null) {
            return null;
        }

        // A stored value equal to this exact UUID is treated as if no file were found.
        if ("ad921d60-4863-3625-8809-553a3db49a4a".equals(uuidFromSD.toString()))
            uuidFromSD = null;

        return uuidFromSD;
    }

    /**
     * Errors are only logged and nothing is returned, so the caller cannot tell whether this
     * fallback write worked.
     */
    private static void SaveDeviceUuidToPackageDir(String encryptString) {
        String path = null;
        try {
            // getExternalFilesDir can return null when external storage is not available; the path
            // then stays null and the internal files directory below is used.
            File baseDir = MainActivity.GetContext().getExternalFilesDir(PackageDirFolderName);
            if (baseDir != null)
                path = baseDir.getAbsolutePath();
        } catch (NullPointerException error) {
            error.printStackTrace();
        }
        if (path == null || path.length() == 0)
            path = MainActivity.GetContext().getFilesDir().getAbsolutePath();
        // The trailing slash matches the reader, which builds the same path, so the save and read
        // paths resolve to the same file.
        path += "/";

        File dirFile = new File(path);
        if (!dirFile.exists())
            dirFile.mkdir();

        File file = new File(path, DEVICE_UUID_FILE_NAME);
        if (file.exists())
            file.delete();
        // Writes and replaces the file the same way as SaveDeviceUuidToSD, but with no success
        // flag.
        try {
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            try {
                osw.write(encryptString);
                osw.flush();
                osw.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    osw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds its path exactly as SaveDeviceUuidToPackageDir does, preferring the external app
     * folder and falling back to internal files, so it reads the file that method wrote. Null
     * cases are the same as for the SD reader.
     */
    private static UUID RecoverDeviceUuidFromPackageDir() {
        StringBuilder deviceUuid = new StringBuilder("");
        String path = null;
        try {
            try {
                File baseDir = MainActivity.GetContext().getExternalFilesDir(PackageDirFolderName);
                if (baseDir != null)
                    path = baseDir.getAbsolutePath();
            } catch (NullPointerException error) {
                error.printStackTrace();
            }
            if (path == null || path.length() == 0)
                path = MainActivity.GetContext().getFilesDir().getAbsolutePath();

            path += "/";
            File dir = new File(path);
            File file = new File(dir, DEVICE_UUID_FILE_NAME);
            if (!dir.exists() || !file.exists()) {
                return null;
            }

            FileReader inStream = new FileReader(file);
            char[] buffer = new char[100];
            while (true) {
                int n = inStream.read(buffer);
                if (n > 0) {
                    deviceUuid.append(buffer, 0, n);
                } else {
                    break;
                }
            }
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        //解密
        String decryptString = null;
        try {
            decryptString = EncryptUtils.decryptDES(deviceUuid.toString(), DECODEKEY);
            if (decryptString == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error error) {
            error.printStackTrace();
            return null;
        }

        UUID uuidFromPackageDir = UUID.fromString(decryptString);
        if (uuidFromPackageDir == null) {
            return null;
        }

        // The same excluded UUID as in the SD reader is dropped here, so a stored copy of it is
        // also ignored.
        if ("ad921d60-4863-3625-8809-553a3db49a4a".equals(uuidFromPackageDir.toString()))
            uuidFromPackageDir = null;

        return uuidFromPackageDir;
    }

    /**
     * Parses the second whitespace-separated token of the first line of /proc/meminfo as kB and
     * rounds it up to whole MB. For example, "MemTotal: 3915776 kB" gives 3915776 / 1024 = 3824.
     * Returns 0 if the file or the token cannot be read.
     */
    public static int GetTotalRam() {
        String path = "/proc/meminfo";//系统内存信息文件
        String lineContent;
        int totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            lineContent = bufferedReader.readLine();
            String[] ramContent = lineContent.split("\\s+");
            lineContent = ramContent[1];
            bufferedReader.close();
        } catch (Exception e) {
            lineContent = null;
            e.printStackTrace();
        }
        if (lineContent != null) {
            //将kB转为MB
            float ramFloatValue = Float.parseFloat(lineContent) / 1024f;
            totalRam = (int) Math.ceil(ramFloatValue);
        }

        return totalRam;
    }

    /**
     * sysfs file for the first core's maximum frequency, which the kernel reports in kHz.
     */
    private static final String MaxPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * Returns the first line of the file, trimmed and parsed as an int, or 0 when the file cannot
     * be opened or read.
     */
    public static int GetMaxCpuFreq() {
        FileReader fileReader = null;
        int maxCpuFreq = 0;//最大cpu频率存储
        BufferedReader br = null;

        try {
            fileReader = new FileReader(MaxPath);
            try {
                br = new BufferedReader(fileReader);
                String str = br.readLine();
                maxCpuFreq = Integer.parseInt(str.trim());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both readers are closed separately, and each close has its own catch, so a
                // failure closing one does not stop the other.
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return maxCpuFreq;
    }

    /**
     * Returns the package name, not the user-visible app label.
     */
    public static String GetAppName() {
        return MainActivity.GetContext().getPackageName();
    }


}
