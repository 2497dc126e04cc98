/*
 * Moves files and directory trees by renaming, replacing any file of the same name at the
 * destination.
 */
package cc.mstudy.mspfm.tools;

import java.io.File;

/**
 * 文件移动
 */
public class FileTools {

	/**
	 * 把文件移到目录destDirPath下（目录不存在时创建），文件名不变，已有的同名文件被替换
	 */
	public static boolean moveFile(String srcFilePath, String destDirPath) {
		File srcFile = new File(srcFilePath);
		if (!srcFile.isFile()) {
			return false;
		}
		File destDir = new File(destDirPath);
		destDir.mkdirs();
		File destFile = new File(destDir, srcFile.getName());
		if (destFile.exists()) {
			// The old file is deleted first because renameTo onto an existing file can fail on
			// some platforms.
			destFile.delete();
		}
		// Nothing is copied: renameTo returns false when a rename is not possible, for example
		// across file systems.
		return srcFile.renameTo(destFile);
	}

	/**
	 * 把目录srcDirPath中的内容（含子目录）移到目录destDirPath下；srcDirPath不存在时返回false
	 */
	public static boolean moveDirectory(String srcDirPath, String destDirPath) {
		File srcDir = new File(srcDirPath);
		if (!srcDir.isDirectory()) {
			return false;
		}
		new File(destDirPath).mkdirs();
		boolean success = true;
		// Each entry is moved on its own and its result is and-ed in, so one failure does not stop
		// the rest; the emptied source directories stay in place.
		for (File file : srcDir.listFiles()) {
			if (file.isDirectory()) {
				success &= moveDirectory(file.getPath(), destDirPath + "/" + file.getName());
			} else {
				success &= moveFile(file.getPath(), destDirPath);
			}
		}
		return success;
	}
}
