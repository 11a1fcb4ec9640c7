/*
 * Serializable holder for one video series. ShowGydyejGridViewAdapter renders each instance as a
 * grid cell and reads only the series name, the published date and the image path from it.
 */
package cn.brirador.gydyej.entry;

import java.io.Serializable;

/**
 * 视频系列
 * */
public class ShowVideoEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String SeriesName;
	/**
	 * The grid adapter shows only the text before the first space, so this must be non-null; a
	 * value with no space is shown whole.
	 */
	private String PublishedDate;
	private String newid;
	/**
	 * A path relative to the portal host; the grid adapter prefixes the host before loading, and
	 * an empty value makes it show the default picture instead.
	 */
	private String imgurl;
	private String contents;
	private String coun;
	private String videourl;
	private String PartId;
	
	public String getPublishedDate() {
		return PublishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		PublishedDate = publishedDate;
	}

	public String getSeriesName() {
		return SeriesName;
	}

	public void setSeriesName(String seriesName) {
		SeriesName = seriesName;
	}

	public String getNewid() {
		return newid;
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getCoun() {
		return coun;
	}

	public void setCoun(String coun) {
		this.coun = coun;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getPartId() {
		return PartId;
	}

	public void setPartId(String partId) {
		PartId = partId;
	}

	
	
}
