/*
 * Serializable holder for one month of score statistics, with every value kept as a string;
 * ShowGydyejLearnScoreAdapter reads each field and works out the in-plus-out totals itself.
 */
package cn.brirador.gydyej.entry;

import java.io.Serializable;

public class ShowLearnScoreEntry implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The four count and point fields must parse as floats in the score adapter, which sums
	 * LineInCount with LineOutCount and LineInPoint with LineOutPoint.
	 */
	private String LineInCount;
	private String LineInPoint;
	private String LineOutCount;
	private String LineOutPoint;
	/**
	 * The score adapter turns slashes into dashes, splits on dashes and uses the first two parts
	 * as year and month, so the value needs at least one separator.
	 */
	private String TJMonth;
	
	public String getTJMonth() {
		return TJMonth;
	}
	public void setTJMonth(String tJMonth) {
		TJMonth = tJMonth;
	}
	public String getLineInCount() {
		return LineInCount;
	}
	public void setLineInCount(String lineInCount) {
		LineInCount = lineInCount;
	}
	public String getLineInPoint() {
		return LineInPoint;
	}
	public void setLineInPoint(String lineInPoint) {
		LineInPoint = lineInPoint;
	}
	public String getLineOutCount() {
		return LineOutCount;
	}
	public void setLineOutCount(String lineOutCount) {
		LineOutCount = lineOutCount;
	}
	public String getLineOutPoint() {
		return LineOutPoint;
	}
	public void setLineOutPoint(String lineOutPoint) {
		LineOutPoint = lineOutPoint;
	}
	
}
