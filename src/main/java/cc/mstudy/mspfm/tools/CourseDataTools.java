/*
 * Builds the on-device paths of course data under an mstudy directory. That directory sits in the
 * app's external files directory, or in internal storage when no external directory is available.
 * Each directory getter creates its directory, with any missing parents, before returning it, so
 * callers can write into it at once.
 */
package cc.mstudy.mspfm.tools;

import android.content.Context;

import java.io.File;

/**
 * 课程数据在本机的位置（应用自己的存储目录下的mstudy目录）：
 * 下载的章节包  download/<课程id>/<章节id>.zip，解压后移入
 * course/<课程id>/xml/<章节id>、course/<课程id>/image/<章节id>/、course/<课程id>/voice/<章节id>/
 */
public class CourseDataTools {

	private static File getRoot(Context context) {
		File root = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
		// to internal files.
		if (root == null) {
			root = context.getFilesDir();
		}
		return new File(root, "mstudy");
	}

	private static File getDir(Context context, String name) {
		File dir = new File(getRoot(context), name);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 课程目录，每门课程一个以课程id命名的子目录
	 */
	public static File getCourseDir(Context context) {
		return getDir(context, "course");
	}

	/**
	 * 章节包的下载目录，每门课程一个以课程id命名的子目录
	 */
	public static File getDownLoadDir(Context context) {
		return getDir(context, "download");
	}

	/**
	 * 语音（章节包）下载的目录：语音随章节包下载，与下载目录相同
	 */
	public static File getVoiceDir(Context context) {
		return getDownLoadDir(context);
	}

	/**
	 * 章节的课程xml（加密）
	 */
	public static File getCourseXmlFile(Context context, int courseId, int chapterId) {
		// Only the top course directory is created here; the courseId/xml part must exist before
		// the file is written.
		return new File(getCourseDir(context), courseId + "/xml/" + chapterId);
	}

	/**
	 * 章节图片所在目录，以"/"结尾
	 */
	public static String getCourseImageFileRoot(Context context, int chapterId) {
		// The course segment is chapterId / 1000 in integer division, e.g. chapter 12005 gives
		// course/12/image/12005/.
		return getCourseDir(context) + "/" + chapterId / 1000 + "/image/" + chapterId + "/";
	}

	/**
	 * 章节一页的音频，sound为xml中该页sn给出的文件名
	 */
	public static File getCourseVoiceFile(Context context, int chapterId, String sound) {
		return new File(getCourseDir(context), chapterId / 1000 + "/voice/" + chapterId + "/" + sound);
	}
}
