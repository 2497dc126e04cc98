/*
 * Plain holder for one discussion post: its text, its submit time as a string and the User who
 * posted it. Each has a getter and a setter.
 */
package cc.mstudy.mspfm.model;

/**
 * 课程讨论：内容、提交时间和发言的用户
 */
public class Discuss {

	private String content;// 讨论内容
	private String dateTime;// 提交时间
	private User userInfo;// 发言用户

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}
}
