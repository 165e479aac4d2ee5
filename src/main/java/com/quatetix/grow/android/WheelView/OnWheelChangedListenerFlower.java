package com.quatetix.grow.android.WheelView;

public interface OnWheelChangedListenerFlower {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the flower wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelViewFlower wheel, int oldValue, int newValue);
}
