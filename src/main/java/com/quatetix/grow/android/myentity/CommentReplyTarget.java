package com.quatetix.grow.android.myentity;

/**
 * The person a comment answers: role id, role type and the name shown in "回复xxx：".
 */
public class CommentReplyTarget {
	private long roleId;
	private int roleType;
	private String roleName;

	public static CommentReplyTarget getInstance(long roleId, Integer roleType, String roleName) {
		CommentReplyTarget crt = new CommentReplyTarget();
		crt.roleId = roleId;
		crt.roleType = roleType;
		crt.roleName = roleName;
		return crt;
	}

	public long getRoleId() {
		return roleId;
	}

	public int getRoleType() {
		return roleType;
	}

	public String getRoleName() {
		return roleName;
	}
}
