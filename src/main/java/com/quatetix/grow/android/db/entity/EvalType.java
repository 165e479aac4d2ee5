/*
 * Plain id-and-name value holder with no DAO link. Both fields are nullable and start null under
 * the no-argument constructor.
 */
package com.quatetix.grow.android.db.entity;

public class EvalType {

    private Long id;
    private String name;

    public EvalType() {
    }

    public EvalType(Long id, String name) {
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
