package com.quatetix.grow.android.db.entity;

/**
 * A picture shown from its stored url with a rotation.
 */
public interface Resource {

    String getResourceUrl();

    Integer getRotate();
}
