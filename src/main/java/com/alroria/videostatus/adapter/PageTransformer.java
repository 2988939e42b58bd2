package com.alroria.videostatus.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Keeps the pages in place and cross-fades them by their offset.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        if (position <= -1.0f || position >= 1.0f) {
            page.setAlpha(0.0f);
        } else {
            page.setAlpha(1.0f - Math.abs(position));
        }
    }
}
