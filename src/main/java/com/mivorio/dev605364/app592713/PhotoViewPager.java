/*
 * ViewPager subclass keeping both standard constructors, so it can be created in code or inflated
 * from a layout with attributes.
 */
package com.mivorio.dev605364.app592713;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo screen.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * Cleared by the photo screen whenever a page is selected.
     */
    Object d;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
