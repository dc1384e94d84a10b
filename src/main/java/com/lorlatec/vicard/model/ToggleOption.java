/*
 * A serializable label with a checked flag, starting as "" and false. The fields have package
 * access, so classes in this package can read them directly.
 */
package com.lorlatec.vicard.model;

import java.io.Serializable;

public class ToggleOption implements Serializable{
    String label="";
    boolean checked=false;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked(){

        return checked;
    }

    public String getLabel() {

        return label;
    }
}
