/*
 * Serializable holder for one learning-record row, filled through its setters and read back by
 * ShowGydyejLearnRecordAdapter, which shows each field in one column of a list row.
 */
package cn.brirador.gydyej.entry;

import java.io.Serializable;

public class ShowLearnRecordEntry implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String NewsTitle;
	private String PartName;
	private String LongTime;
	private String ltType;
	/**
	 * The record adapter keeps only the text before the first space and puts a line break after
	 * each 年, so the year shows on its own line; this value must not be null.
	 */
	private String DTime;
	public String getNewsTitle() {
		return NewsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		NewsTitle = newsTitle;
	}
	public String getPartName() {
		return PartName;
	}
	public void setPartName(String partName) {
		PartName = partName;
	}
	public String getLongTime() {
		return LongTime;
	}
	public void setLongTime(String longTime) {
		LongTime = longTime;
	}
	public String getLtType() {
		return ltType;
	}
	public void setLtType(String ltType) {
		this.ltType = ltType;
	}
	public String getDTime() {
		return DTime;
	}
	public void setDTime(String dTime) {
		DTime = dTime;
	}
	
	
}
