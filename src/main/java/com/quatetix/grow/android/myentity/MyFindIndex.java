/*
 * Describes one menu entry: an id, icon link, name, type code, link, head image link and a
 * new-content flag. The id, icon, type and link are fixed at construction, while the name, head
 * image and flag have setters so the entry can be updated in place.
 */
package com.quatetix.grow.android.myentity;

/**
 * One menu entry of the find page. menuType 1 is the classmates entry, 2 an outside link.
 */
public class MyFindIndex {
	private long menuId;
	private String menuIconUrl;
	private String menuName;
	private int menuType;
	private String linkUrl;
	private String headUrl;
	private boolean hasNewFlag;

	public MyFindIndex(long menuId, String menuIconUrl, String menuName, int menuType, String linkUrl,
			String headUrl, boolean hasNewFlag) {
		this.menuId = menuId;
		this.menuIconUrl = menuIconUrl;
		this.menuName = menuName;
		this.menuType = menuType;
		this.linkUrl = linkUrl;
		this.headUrl = headUrl;
		this.hasNewFlag = hasNewFlag;
	}

	public long getMenuId() {
		return menuId;
	}

	public String getMenuIconUrl() {
		return menuIconUrl;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public int getMenuType() {
		return menuType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	/**
	 * Getter uses the isXxx form on the field hasNewFlag, which gives the doubled name
	 * isHasNewFlag.
	 */
	public boolean isHasNewFlag() {
		return hasNewFlag;
	}

	public void setHasNewFlag(boolean hasNewFlag) {
		this.hasNewFlag = hasNewFlag;
	}
}
