/*
 * Maps course ids and fixed relative paths onto files under the external storage root, which
 * getSDCardRoot gives only while storage is mounted. Lookup helpers return a File only when it
 * already exists; save helpers return a path and first create the parent folders so the caller can
 * write there.
 */
package cc.mstudy.mspfm.player.tools;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardTools {
    private static final String TAG = "SDCardTools";


    /**
     * For example cid 12 and index 3 resolve to root/mstudy/course/voice/12/3.mp3; the result is
     * null if storage is unmounted or that file is absent.
     */
    public static File getVoiceFile(int cid, int index){
        return  getSDCardFile("/mstudy/course/voice/" + cid + "/" + index + ".mp3");
    }

    public static File getDateFile(int cid) {
        return getSDCardFile("/mstudy/course/data/" + cid + "/data.xml");
    }

    public static File getSDCardFile(String path) {
        File sdcardRoot = getSDCardRoot();
        if(sdcardRoot==null){
            return null;
        }else {
            File file = new File(sdcardRoot, path);
            if (file.exists()) {
                Log.i(TAG, "获取文件:" + file.getAbsolutePath());
                return file;
            } else {
                return null;
            }
        }

    }

    /**
     * For id 12 this gives root/mstudy/course/voice/12.zip, and the voice folder is created first.
     */
    public static String getSaveVoicePath(int id){
            return getSaveFilePath("/mstudy/course/voice/" + id + ".zip");
    }

    public static String getSaveDataPath(int id) {
            return getSaveFilePath("/mstudy/course/data/" + id + ".zip");
    }

    /**
     * Returns the absolute path without checking that a file exists there, after creating the
     * directory it lies in; null only when storage is unmounted.
     */
    public static String getSaveFilePath(String path) {
        File sdcardRoot = getSDCardRoot();
        if (sdcardRoot == null) {
            return null;
        } else {
            File file = new File(sdcardRoot, path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * 临时文件目录(如拍照的原图)
     */
    public static File getTempDir() {
        // getSaveFilePath creates only the parent /mstudy, so the temp folder itself is made here.
        String path = getSaveFilePath("/mstudy/temp");
        if (path != null) {
            new File(path).mkdirs();
        }
        return path == null ? null : new File(path);
    }

    /**
     * 用户头像目录，saveUserPhoto保存到这里
     */
    public static File getPhotoFileDir() {
        String path = getSaveFilePath("/mstudy/photo");
        if (path != null) {
            new File(path).mkdirs();
        }
        return path == null ? null : new File(path);
    }

    /**
     * 把头像以JPEG保存为头像目录下的fileName
     */
    public static void saveUserPhoto(Bitmap bitmap, String fileName) throws IOException {
        // The stream is closed in finally so it is released even when compress throws; the JPEG is
        // written at quality 100.
        FileOutputStream out = new FileOutputStream(new File(getPhotoFileDir(), fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    public static File getSDCardRoot() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return  Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }

}
