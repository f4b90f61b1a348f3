// Stand-in for the unserved "enchanted view pager" library: a PagerAdapter over a list of
// items, one page per item. enableCarousel() only records the wish: this stand-in pages
// without wrapping round from the last page to the first.
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class EnchantedViewPagerAdapter extends PagerAdapter {
    protected final List<?> items;
    protected boolean carousel;

    public EnchantedViewPagerAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void enableCarousel() {
        carousel = true;
    }
}
