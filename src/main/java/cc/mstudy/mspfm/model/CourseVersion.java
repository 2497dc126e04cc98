/*
 * Pairs a course id with its version number. The fields are package-private, so code in the same
 * package can read them without the accessors.
 */
package cc.mstudy.mspfm.model;

/**
 * 课程版本
 */
public class CourseVersion{

	int course_id;// 课程id
	int course_version;// 版本号

	public int getCourse_id(){
		return course_id;
	}

	public void setCourse_id(int course_id){
		this.course_id=course_id;
	}

	public int getCourse_version(){
		return course_version;
	}

	public void setCourse_version(int course_version){
		this.course_version=course_version;
	}
}
