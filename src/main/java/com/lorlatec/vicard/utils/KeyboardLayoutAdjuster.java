/*
 * Resizes a view so its height follows the bottom of the window's visible frame, which moves up
 * while the soft keyboard covers the screen. attach builds an instance, and the global layout
 * listener it registers keeps that instance alive. hasNavigationBar is a separate static check.
 */
package com.lorlatec.vicard.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;

public class KeyboardLayoutAdjuster {
    private int previousHeight;
    private View contentView;
    private ViewGroup.LayoutParams contentLayoutParams;

    private KeyboardLayoutAdjuster(View contentView){
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });

        contentLayoutParams = this.contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int height = computeVisibleHeight();
        // Comparing with the last height keeps requestLayout from re-triggering this listener
        // without end. previousHeight starts at 0, so the first pass with a nonzero bottom always
        // applies.
        if (height != previousHeight) {
            contentLayoutParams.height = height;
            contentView.requestLayout();
            previousHeight = height;
        }
    }

    public static void attach(View view){
        new KeyboardLayoutAdjuster(view);
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar value, then lets the
        // qemu.hw.mainkeys property override it: "1" means no bar, "0" means a bar, and anything
        // else keeps the resource value. Reflection errors are ignored.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    private int computeVisibleHeight(){
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
