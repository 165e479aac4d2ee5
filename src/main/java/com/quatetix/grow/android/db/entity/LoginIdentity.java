/*
 * Records which identity an account last used and resolves it on demand. lastLoginType selects one
 * of three DB services, and lastLoginId is handed to that service's lookup. The Identity is
 * therefore fetched on every getIdentity call and never held by this object.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.PrincipalDBService;
import com.quatetix.grow.android.dbservice.TeacherClassRelationDBService;

public class LoginIdentity {

    private Long id;
    private Long accountId;
    private Long lastLoginId;
    private Integer lastLoginType;

    public LoginIdentity() {
    }

    public LoginIdentity(Long id, Long accountId, Long lastLoginId, Integer lastLoginType) {
        this.id = id;
        this.accountId = accountId;
        this.lastLoginId = lastLoginId;
        this.lastLoginType = lastLoginType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getLastLoginId() {
        return lastLoginId;
    }

    public void setLastLoginId(Long lastLoginId) {
        this.lastLoginId = lastLoginId;
    }

    public Integer getLastLoginType() {
        return lastLoginType;
    }

    public void setLastLoginType(Integer lastLoginType) {
        this.lastLoginType = lastLoginType;
    }

    /** The identity last logged in: type 1 a teacher, 2 a principal, 3 a child. */
    public Identity getIdentity() {
        // Switching on the Integer unboxes it, so a null lastLoginType throws
        // NullPointerException, while any value other than 1, 2 or 3 returns null.
        switch (lastLoginType) {
            case 1:
                return TeacherClassRelationDBService.getInstance().findByTeacherId(lastLoginId);
            case 2:
                // The type 2 branch passes lastLoginId to a method named findByTeacherId, so the
                // id stored for this type must be the one that lookup expects.
                return PrincipalDBService.getInstance().findByTeacherId(lastLoginId);
            case 3:
                return ChildDBService.getInstance().findById(lastLoginId);
            default:
                return null;
        }
    }
}
