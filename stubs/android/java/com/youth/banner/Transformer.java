// Stand-in for Banner 1.4 Transformer: only the Default constant, which the stand-in Banner ignores.
package com.youth.banner;

import androidx.viewpager.widget.ViewPager;

public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> Default = ViewPager.PageTransformer.class;
}
