/*
 * Serializable holder for the three string fields of a service reply: code, error and data. Data
 * stays a raw string for the caller to parse, and nothing here checks the fields.
 */
package cn.brirador.gydyej.entry;

import java.io.Serializable;

/**
 * 服务请求的返回结果：Code、Error、Data
 */
public class GydyejRequestEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String error;
	private String data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
