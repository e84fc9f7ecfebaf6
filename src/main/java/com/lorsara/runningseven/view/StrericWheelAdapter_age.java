/*
 * Serves a list of strings to a wheel by index and reports a fixed maximum label length. Each
 * in-range lookup also resets DatePopuWindow.tempDay to zero.
 */
package com.lorsara.runningseven.view;

import java.util.ArrayList;

public class StrericWheelAdapter_age implements WheelAdapter_age {
    // The values to return
    private ArrayList<String> strContents;

    public StrericWheelAdapter_age(ArrayList<String> strContents) {
        // Keeps the caller's list reference, so later changes to that list show up in the wheel.
        this.strContents = strContents;
    }

    /**
     * 获取所有的集合
     */
    public ArrayList<String> getStrContents() {
        return strContents;
    }

    /**
     * 为adapter赋值
     */
    public void setStrContents(ArrayList<String> strContents) {
        this.strContents = strContents;
    }

    @Override
    public String getItem(int index) {

        // A negative or too-large index returns null and leaves tempDay untouched.
        if (index >= 0 && index < getItemsCount()) {
        	DatePopuWindow.tempDay = 0;
            return strContents.get(index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return strContents.size();
    }

    @Override
    public int getMaximumLength() {

        // Fixed at 5 whatever the contents are; "65岁" is only 3 characters.
        return  5;
    }
}
