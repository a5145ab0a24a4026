package com.teltazo.cloud.vo.biz;

/**
 * A business card entry: its title, content and type (1 to 7, which picks the card's label,
 * icon and colour).
 */
public class BizEntity {

	private String title;

	private String content;

	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
