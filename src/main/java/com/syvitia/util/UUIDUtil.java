/*
 * Keeps a per-install UUID in IGGDeviceStorage, with an optional backup copy in a file under an
 * app-named folder on external storage. getUUID prefers the stored value; otherwise it generates
 * one and reconciles it with the file. setUUID writes the file only when it is absent, and
 * getSDUUID only reads it. Every external-storage step runs only when the SDK's
 * isUseExternalStorage flag is set and the medium is mounted. With the flag off or no media,
 * IGGDeviceStorage is the sole source.
 */
package com.syvitia.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class UUIDUtil {

    /**
     * The name already starts with a slash and is appended after another one; java.io.File
     * collapses the doubled separator.
     */
    private static final String FILENAME = "/gameinfo.properties";
    private static final String TAG = "UUIDUtil";

    /**
     * A non-empty stored UUID always wins. Otherwise a new one is generated and saved to storage
     * before the file is consulted; a UUID read from the file then replaces it in storage.
     */
    public static String getUUID(Context context) {
        IGGDeviceStorage storage = new IGGDeviceStorage(context);
        String storageUUID = storage.getUUID();
        // Null and empty both count as no stored UUID.
        if (storageUUID == null || storageUUID.equals("")) {

            String uuidString = UUID.randomUUID().toString();
            // This keeps a UUID in storage even when the external-storage steps are skipped or
            // throw.
            storage.setUUID(uuidString);

            if (IGGSDK.sharedInstance().isUseExternalStorage()) {
                String storageState = Environment.getExternalStorageState();

                if(storageState.equals(Environment.MEDIA_MOUNTED)){
                    Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory()+"/");

                    File sdcardDir =Environment.getExternalStorageDirectory();
                    // The folder is named after the passed context's package, while the file path
                    // below uses the SDK application's package. The two paths agree when both
                    // belong to the same app.
                    File appDir = new File(sdcardDir.getPath()+"/"+DeviceUtil.getAppPackageName(context));
                    if (!appDir.exists()){

                        appDir.mkdir();
                    }

                    File gameInfoFile = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(IGGSDK.sharedInstance().getApplication()) + "/" + FILENAME);
                    // If no file exists yet, the new UUID becomes the backup. A write failure is
                    // only logged, and the new UUID is still returned.
                    if (!gameInfoFile.exists()) {
                        try (FileOutputStream outputStream = new FileOutputStream(gameInfoFile)) {
                            outputStream .write(uuidString.getBytes());
                            Log.i(TAG, "save uuid success");

                        } catch(Exception e){
                            System.out.println(e.getStackTrace());
                            System.out.println(e.getMessage());
                            Log.e(TAG, "save uuid failed");
                        }
                    }else {
                        try (FileInputStream inputStream= new FileInputStream(gameInfoFile)) {
                            byte[] buffer;
                            // The buffer is sized by available(), and the bytes are decoded with
                            // the platform default charset and used untrimmed.
                            buffer = new byte[inputStream.available()];
                            inputStream.read(buffer);
                            Log.i(TAG, "get old uuid:"+new String(buffer));
                            // The file's value is returned and kept in storage. If the read fails,
                            // the new UUID is returned instead.
                            uuidString = new String(buffer);
                            storage.setUUID(uuidString);
                        }catch(Exception e){
                            System.out.println(e.getMessage());
                            Log.e(TAG, "get new uuid:"+uuidString);
                        }
                    }
                }
            }
            return uuidString;
        } else {
            Log.e(TAG, "get storageUUID:" + storageUUID);
            return storageUUID;
        }

    }

    /**
     * Writes uuid to the backup file only when no file exists. An existing file is left unchanged,
     * and IGGDeviceStorage is never touched.
     */
    public static void setUUID(Context context, String uuid) {

        if (IGGSDK.sharedInstance().isUseExternalStorage()) {
            String storageState = Environment.getExternalStorageState();

            if(storageState.equals(Environment.MEDIA_MOUNTED)){
                Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory()+"/");

                File sdcardDir =Environment.getExternalStorageDirectory();
                File appDir = new File(sdcardDir.getPath()+"/"+DeviceUtil.getAppPackageName(context));
                if (!appDir.exists()){

                    appDir.mkdir();
                }

                File gameInfoFile = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(IGGSDK.sharedInstance().getApplication()) + "/" + FILENAME);
                if (!gameInfoFile.exists()) {
                    try (FileOutputStream outputStream = new FileOutputStream(gameInfoFile)) {
                        outputStream .write(uuid.getBytes());
                        Log.i(TAG, "save uuid success");

                    } catch(Exception e){
                        System.out.println(e.getStackTrace());
                        System.out.println(e.getMessage());
                        Log.e(TAG, "save uuid failed");
                    }
                }
            }
        }
    }

    /**
     * Returns the backup file's content. It returns empty when the flag is off, the media is
     * unmounted, the file is absent or the read fails.
     */
    public static String getSDUUID(Context context) {
        String backupUUID = "";

        if (IGGSDK.sharedInstance().isUseExternalStorage()) {
            String storageState = Environment.getExternalStorageState();

            if(storageState.equals(Environment.MEDIA_MOUNTED)){
                Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory()+"/");

                File sdcardDir =Environment.getExternalStorageDirectory();
                File appDir = new File(sdcardDir.getPath()+"/"+DeviceUtil.getAppPackageName(context));
                if (!appDir.exists()){

                    appDir.mkdir();
                }

                File gameInfoFile = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(IGGSDK.sharedInstance().getApplication()) + "/" + FILENAME);
                if (gameInfoFile.exists()) {
                    try (FileInputStream inputStream= new FileInputStream(gameInfoFile)) {
                        byte[] buffer;
                        buffer = new byte[inputStream.available()];
                        inputStream.read(buffer);
                        Log.i(TAG, "get old uuid:"+new String(buffer));
                        // The content is returned as read, so an empty file also yields an empty
                        // string.
                        backupUUID = new String(buffer);
                    }catch(Exception e){
                        System.out.println(e.getMessage());
                        Log.e(TAG, "get new uuid:"+backupUUID);
                        return backupUUID;
                    }
                }
            }
        }
        return backupUUID;
    }
}
