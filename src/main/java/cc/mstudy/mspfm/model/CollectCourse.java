/*
 * Plain holder that pairs a favorite record's id and its user's id with the Course it refers to.
 * The setter keeps the Course reference it is given.
 */
package cc.mstudy.mspfm.model;

/**
 * 收藏的课程信息
 * 包含用户id,收藏id,课程
 */
public class CollectCourse{

	private int mFavoriteId;
	private int mUserId;
	private Course mCourse;

	public int getFavoriteId(){
		return mFavoriteId;
	}

	public void setFavoriteId(int favoriteId){
		mFavoriteId = favoriteId;
	}

	public int getUserId(){
		return mUserId;
	}

	public void setUserId(int userId){
		mUserId = userId;
	}

	public Course getCourse(){
		return mCourse;
	}

	public void setCourse(Course course){
		mCourse = course;
	}
}
