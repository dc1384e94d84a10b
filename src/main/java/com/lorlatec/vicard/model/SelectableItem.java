/*
 * A serializable, mutable list entry holding an index, a string value and a selected flag. value
 * starts as "", selected as false, and index at 0 until setIndex runs.
 */
package com.lorlatec.vicard.model;

import java.io.Serializable;


public class SelectableItem implements Serializable {
    private int index;
    private String value="";
    private boolean selected=false;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {

        return selected;
    }

    public int getIndex() {

        return index;
    }

    public String getValue() {
        return value;
    }
}
