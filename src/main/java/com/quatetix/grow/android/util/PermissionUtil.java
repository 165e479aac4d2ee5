package com.quatetix.grow.android.util;

import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Principal;

import java.util.HashMap;
import java.util.Map;

/**
 * Principal permissions are one int bit mask. Login sends the names of the granted permissions,
 * which map turns into bits.
 */
public class PermissionUtil {

	public static class Permission {
		public static final int PERMISSION_SCHOOL_DATA = 1;
		public static final int PERMISSION_SCHOOL_DATA_EDIT = 2;
		public static final int PERMISSION_COOK_BOOK = 4;
		public static final int PERMISSION_NOTICE = 8;
		public static final int PERMISSION_COMMENT_BLOCK = 16;
	}

	public static final Map<String, Integer> map = new HashMap<String, Integer>();
	static {
		map.put("schoolData", Permission.PERMISSION_SCHOOL_DATA);
		map.put("schoolDataEdit", Permission.PERMISSION_SCHOOL_DATA_EDIT);
		map.put("cookBook", Permission.PERMISSION_COOK_BOOK);
		map.put("notice", Permission.PERMISSION_NOTICE);
		map.put("commentBlock", Permission.PERMISSION_COMMENT_BLOCK);
	}

	/** Only principals hold these permissions. */
	public static boolean getPermission(Identity identity, int permission) {
		return identity instanceof Principal
				&& (((Principal) identity).getPermissions() & permission) != 0;
	}
}
