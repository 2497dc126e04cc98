/*
 * Maps a user level number to its title from a fixed table of eight names.
 */
package cc.mstudy.mspfm.tools;

/**
 * 用户等级的名称
 */
public class LevelTools {
	private static final String[] LEVEL_NAMES = new String[]{"新手", "学童", "秀才", "举人", "进士", "探花", "榜眼", "状元"};

	/**
	 * 超过最高等级时用最高等级的名称
	 */
	public static String getLevelName(int level) {
		// Levels below 0 use the first name and above 7 the last, e.g. level 12 gives index 7.
		if (level < 0) {
			level = 0;
		}
		return LEVEL_NAMES[Math.min(level, LEVEL_NAMES.length - 1)];
	}
}
