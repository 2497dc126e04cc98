/*
 * Formats a byte count as B, KB or MB text, cutting the value to at most two decimals rather than
 * rounding it.
 */
package cc.mstudy.mspfm.utils;

public class SizeUtils {

	public static String getSize(int size) {
		// Example: 1500 gives 1500/1024 = 1.4648, times 100 truncates to 146, which gives 1.46KB;
		// 1536 gives 1.5KB; a negative value falls into the B branch.
		if (size < 1024) {
			return size + "B";
		} else if (size >= 1024 && size < 1048576) {
			// 计算KB
			return (((int) ((size / 1024.0F) * 100)) / 100.0F) + "KB";
		} else {

			// 计算MB
			return (((int) ((size / 1048576.0F) * 100)) / 100.0F) + "MB";
		}
	}

	/**
	 * Same rules for long counts; any size at or above 1048576 is shown in MB, however large.
	 */
	public static String getSize(long size) {
		if (size < 1024L) {
			return size + "B";
		} else if (size >= 1024L && size < 1048576L) {
			// 计算KB
			return (((int) ((size / 1024.0F) * 100)) / 100.0F) + "KB";
		} else {

			// 计算MB
			return (((int) ((size / 1048576.0F) * 100)) / 100.0F) + "MB";
		}
	}
}
