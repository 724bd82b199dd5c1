/*
 * Adds nothing to ViewPager; the two constructors let it be built in code or inflated from XML.
 */
package com.priredor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the species gallery.
 */
public class WTViewPager extends ViewPager {

    public WTViewPager(Context context) {
        super(context);
    }

    public WTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
