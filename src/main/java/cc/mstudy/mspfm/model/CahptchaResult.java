/*
 * Holds one JSON reply with an error code, account, type and code, built by Gson. Gson fills the
 * fields by matching JSON keys to the field names exactly, so the snake_case names must stay as
 * they are.
 */
package cc.mstudy.mspfm.model;

import com.google.gson.Gson;

public class CahptchaResult{

	private int error_code;
	private String account;
	private int type;
	private String code;
	
	/**
	 * Creates a new Gson on each call and maps the JSON text onto a fresh instance. A key absent
	 * from the JSON leaves its field at 0 or null.
	 */
	public static CahptchaResult objectFromData(String json) {

		return new Gson().fromJson(json, CahptchaResult.class);
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getError_code() {
		return error_code;
	}

	public String getAccount() {
		return account;
	}

	public int getType() {
		return type;
	}

	public String getCode() {
		return code;
	}
}
