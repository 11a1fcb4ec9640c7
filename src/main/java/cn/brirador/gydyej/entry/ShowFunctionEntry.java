/*
 * Immutable channel item holding a drawable resource id, a display name and a column id, all fixed
 * by the constructor; ShowGydyejFunctionAdapter passes the id to setImageResource.
 */
package cn.brirador.gydyej.entry;

import java.io.Serializable;

/**
 * 频道功能项：图片、名称、栏目ID
 */
public class ShowFunctionEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private int image;
	private String funName;
	private String funId;

	public ShowFunctionEntry(int image, String funName, String funId) {
		this.image = image;
		this.funName = funName;
		this.funId = funId;
	}

	public int getImage() {
		return image;
	}

	public String getFunName() {
		return funName;
	}

	public String getFunId() {
		return funId;
	}
}
