/*
 * Serializable holder for one news item: title, id, publication time, section id, body, source and
 * a colour value, each set and read as a string. Getters carrying @JavascriptInterface can be
 * called from a WebView page when an instance is registered with addJavascriptInterface. The other
 * getters and all setters are meant for Java code.
 */
package cn.brirador.gydyej.entry;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

/**
 * 新闻内容
 * */
public class ShowNewsEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String newid;
	private String publisheddate;
	private String PartId;
	private String contents;
	private String infoSource;
	private String ncolor;
	public String getNcolor() {
		return ncolor;
	}

	public void setNcolor(String ncolor) {
		this.ncolor = ncolor;
	}

	/**
	 * Title, published date, contents and source are the four values a page script can read.
	 */
	@JavascriptInterface
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewid() {
		return newid;
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

	@JavascriptInterface
	public String getPublisheddate() {
		return publisheddate;
	}

	public void setPublisheddate(String publisheddate) {
		this.publisheddate = publisheddate;
	}

	public String getPartId() {
		return PartId;
	}

	public void setPartId(String partId) {
		PartId = partId;
	}
	
	@JavascriptInterface
	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	@JavascriptInterface
	public String getInfoSource() {
		return infoSource;
	}

	public void setInfoSource(String infoSource) {
		this.infoSource = infoSource;
	}

}
