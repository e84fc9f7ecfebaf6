/*
 * Plain holder for two strings, pic and link, read and written through getters and setters.
 */
package com.lorsara.runningseven.bean;

public class HomepageAdvert {
	private String pic;
	private String link;
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
