/*
 * Wraps one collected news item, read from the info field and returned by getNewsInfo.
 */
package cc.mstudy.mspfm.model;

/**
 * 收藏的新闻资讯，由收藏列表的JSON填充（info：收藏的资讯）
 */
public class CollectNewsInfo {

	private News info;

	public News getNewsInfo() {
		return info;
	}
}
