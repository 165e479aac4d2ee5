/*
 * Supplies a wheel's item count, item strings and maximum item length.
 */
package com.quatetix.grow.android.WheelView;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    public int getItemsCount();

    public String getItem(int index);

    public int getMaximumLength();
}
