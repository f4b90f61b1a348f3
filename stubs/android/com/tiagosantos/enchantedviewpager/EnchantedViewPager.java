// Stand-in for the unserved "enchanted view pager" library: a ViewPager with one page
// transformer whose two effects can be switched on. scaleSidePages() shrinks pages away from
// the centre to 0.85, fadeSidePages() fades them to alpha 0.5; the centred page stays at 1.0.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private boolean scale;
    private boolean fade;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new SidePageTransformer());
    }

    public void scaleSidePages() {
        scale = true;
    }

    public void fadeSidePages() {
        fade = true;
    }

    private class SidePageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // ViewPager measures position from its left padding edge; make 0 the centred page.
            int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            if (clientWidth > 0) {
                position -= (float) getPaddingLeft() / clientWidth;
            }
            float offCentre = Math.min(1f, Math.abs(position));
            float size = scale ? 1f - 0.15f * offCentre : 1f;
            page.setScaleX(size);
            page.setScaleY(size);
            page.setAlpha(fade ? 1f - 0.5f * offCentre : 1f);
        }
    }
}
