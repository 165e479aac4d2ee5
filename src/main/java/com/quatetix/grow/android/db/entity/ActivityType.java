/*
 * Holds an activity type as a serializable pair of a nullable Long id and a name, created empty or
 * from both values and changed through plain setters.
 */
package com.quatetix.grow.android.db.entity;

import java.io.Serializable;

public class ActivityType implements Serializable {

    private Long id;
    private String name;

    public ActivityType() {
    }

    public ActivityType(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
