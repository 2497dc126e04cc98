/*
 * Carries only the result code of a favorite request, read through getError_code.
 */
package cc.mstudy.mspfm.model;

/**
 * 收藏接口的返回：0成功/已收藏，10008未收藏，10002数据库错误；-1表示没有解析到结果
 */
public class FavoriteBean {
	private int error_code = -1;

	public int getError_code() {
		return error_code;
	}
}
