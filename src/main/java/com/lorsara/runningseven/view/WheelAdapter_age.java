/*
 * The contract a wheel uses to read the item count, an item by index and the maximum label length.
 */
package com.lorsara.runningseven.view;

public interface WheelAdapter_age {

    public int getItemsCount();

    public String getItem(int index);

    public int getMaximumLength();
}
