/*
 * User record shared by the login response and tb_user; user_id is the primary key as given, not
 * generated. error_code is Transient, so it comes only from the login reply and is never stored; a
 * User built from the table leaves it at the int default 0. Phone and gold have getters only and
 * keep whatever the parser or the table supplied.
 */
package cc.mstudy.mspfm.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 用户信息，登录返回的JSON（字段名即JSON的键）和tb_user表共用
 */
@Table(name="tb_user")
public class User {

	@Id
	@NoAutoIncrement
	private int user_id;
	private String user_name;// 昵称
	private String photo_url;// 头像相对地址
	private String user_company;
	private String user_department;
	private int user_company_type;// 1学校，2企业
	private String user_phone;
	private int user_gold;
	private int user_level;
	@Transient
	private int error_code;// 登录失败时服务器返回的错误码，不存表

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getUser_company() {
		return user_company;
	}

	public void setUser_company(String user_company) {
		this.user_company = user_company;
	}

	public String getUser_department() {
		return user_department;
	}

	public void setUser_department(String user_department) {
		this.user_department = user_department;
	}

	public int getUser_company_type() {
		return user_company_type;
	}

	public void setUser_company_type(int user_company_type) {
		this.user_company_type = user_company_type;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public int getUser_gold() {
		return user_gold;
	}

	public int getUser_level() {
		return user_level;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	public int getError_code() {
		return error_code;
	}
}
