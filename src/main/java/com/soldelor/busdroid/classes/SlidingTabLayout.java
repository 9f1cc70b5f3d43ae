/*
 * Draws a horizontally scrolling strip of equal-width text tabs, one for each page of a ViewPager,
 * and underlines the selected one. setViewPager builds the tabs from the adapter and listens for
 * page changes. Taps, page changes and selectTab all end in marcar, which stores the selected
 * index, recolours the tabs and asks for a redraw; dispatchDraw then paints the underline under
 * that tab. setViewPager must be called before selectTab or any tap, since both use the stored
 * pager.
 */
package com.soldelor.busdroid.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page with the adapter's page title. Tapping a tab shows
 * its page, paging moves the selection, and the selected tab is underlined by the indicator.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * White with alpha 0xB3 (179 of 255), about 70% opacity.
     */
    private static final int COR_NAO_SELECIONADA = 0xB3FFFFFF;

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    /**
     * Colours repeat by tab index in dispatchDraw: with two colours, tab 3 gets colors[1].
     */
    private int[] indicatorColors = {Color.WHITE};
    private ViewPager viewPager;
    private int selected;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to this view's width, so the weighted tabs share the full width
        // when they fit.
        setFillViewport(true);
        indicatorHeight = dp(3);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSelectedIndicatorColors(int... colors) {
        // The array must hold at least one colour, because dispatchDraw takes the index modulo its
        // length.
        indicatorColors = colors;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of the loop index, so each click listener keeps its own page.
            final int posicao = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setPadding(dp(8), dp(12), dp(8), dp(12));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(posicao);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                marcar(position);
            }
        });
        // Marks the page already shown, since the listener only reports later changes.
        marcar(pager.getCurrentItem());
    }

    public void selectTab(int index) {
        // Switches without animation; marcar is also called directly so the tab is marked even
        // when no page change is reported.
        viewPager.setCurrentItem(index, false);
        marcar(index);
    }

    private void marcar(int position) {
        selected = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : COR_NAO_SELECIONADA);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The underline is drawn after the children, so it lies over them.
        super.dispatchDraw(canvas);
        // getChildAt gives null when selected is outside the strip, for example before any tab
        // exists, and then nothing is drawn.
        View tab = tabStrip.getChildAt(selected);
        if (tab != null) {
            indicatorPaint.setColor(indicatorColors[selected % indicatorColors.length]);
            // The bar spans the selected tab's left and right edges and the bottom indicatorHeight
            // pixels of this view.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    private int dp(int valor) {
        // Converts dp to whole pixels, dropping any fraction: dp(3) at density 2.0 gives 6.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, getResources().getDisplayMetrics());
    }
}
