/*
 * Pairs a text label with an icon, loading the Drawable from the context's resources once in the
 * constructor and keeping the resource id too. An unknown id makes that lookup throw.
 */
package com.lorlatec.vicard.model;

import android.content.Context;
import android.graphics.drawable.Drawable;


public class NamedIcon {
    private Drawable icon;
    private String label;
    private int iconResId;
    public NamedIcon(Context context, String label, int imgId){
        this.label = label;
        this.icon = context.getResources().getDrawable(imgId);
        this.iconResId = imgId;
    }
    public String getLabel() {
        return label;
    }
    public Drawable getIcon(){
        return icon;
    }
    public int getIconResId(){
        return iconResId;
    }
}
