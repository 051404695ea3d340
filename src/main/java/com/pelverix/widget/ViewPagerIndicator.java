/*
 * Lays out equal-width tab TextViews in a horizontal LinearLayout and draws an indicator line
 * under them that follows a ViewPager. setTabTitles builds one TextView per title and wires click
 * handlers. setViewPager registers a page listener that moves the line through scroll, recolors
 * tabs on selection and forwards each event to an OnTabPageChangeListener. The line's x is
 * mInitTranslationX, which centres it in the first tab, plus mTranslationX from scroll. onScroll,
 * from OnPagerScrolled, scales the size and alpha of the first two tabs. Tab clicks and
 * setTextHighlightColor use mViewPager, so setViewPager must come first.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.OnPagerScrolled;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends LinearLayout implements OnPagerScrolled
{
    

    private static final int COLOR_TEXT_NORMAL = 0xFF999999;//文本正常颜色

    private static final int COLOR_TEXT_HIGHLIGHT_COLOR = 0xFF18B0F4;/*文本高亮颜色*/


    private static final int DEFAULT_TEXT_SIZE = 16;

    private static final int DEFAULT_INDICATOR_BACKGROUND =0xFFEEEEEE;

    private static final int DEFAULT_BOTTOM_PADDING = 0;

    /**
     * Static and shared by all instances; each constructor overwrites it, and createTabViews uses
     * it to size the indicator.
     */
    private static int screenWidth;


    /**
     * Static; set once from the first generated TextView, so later instances keep that first
     * value.
     */
    private static float  INIT_TEXT_SIZE=0;

    /**
     * Static cache of 3dp in pixels, computed lazily on the first onScroll.
     */
    private static float  SIZE_DP_3=0;

    /*是否渐变文本颜色*/
    private boolean mChangeTextColor = true;
    /*是否渐变文本大小*/
    private boolean mChangeTextSize = false;
    /*tab标签数量*/
    private int mTabVisibleCount;
    /*移动block的宽度*/
    private int mIndicatorWidth;
    /*移动block的颜色*/
    private int mIndicatorColor;
    /*移动block的高度*/
    private int mIndicatorHeight;
    /*高亮文本的颜色*/
    private int mTextHighlightColor;
    /*正常文本的颜色*/
    private int mTextNormalColor;
    /*文本大小*/
    private int mTextSize;
    /*指示器背景颜色*/
    private int backgroundColor;
    /*指示器是否设置背景*/
    private boolean isBackground;
    /*指示器背景底部padding*/
    private int bottomPadding;

    /*绘制block的画笔*/
    private Paint mPaint;
    /*初始的x坐标,用于布局第一次 偏移*/
    private int mInitTranslationX;
    /*移动block的偏移量*/
    private float mTranslationX;

    /*Tab 标题*/
    private List<String> tabTitles;

    /*tab tile views*/
    private List<TextView> tabTitleViews;

    /*viewpager*/
    private ViewPager mViewPager;

    private OnTabPageChangeListener onPageChangeListener;
    
    /**
     * -5 means no previous value because it lies outside the accepted -1..1 range; onScroll skips
     * a call whose scrollA is within 0.01 of this value.
     */
    private float lastTabAScale=-5f;

    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    public void setIndicatorColor(int mIndicatorColor) {
        this.mIndicatorColor = mIndicatorColor;
        // The paint holds the color that dispatchDraw uses, so it is updated here as well.
        mPaint.setColor(mIndicatorColor);
        postInvalidate();
    }

    public int getTextNormalColor() {
        return mTextNormalColor;
    }

    public void setTextNormalColor(int mTextNormalColor) {
        this.mTextNormalColor = mTextNormalColor;
        resetTextViewColor();
    }

    public int getTextHighlightColor() {
        return mTextHighlightColor;
    }

    public void setTextHighlightColor(int mTextHighlightColor) {
        this.mTextHighlightColor = mTextHighlightColor;
        // Re-highlights the current page, which needs mViewPager to be set already.
        highLightTextView(mViewPager.getCurrentItem());
    }

    public ViewPagerIndicator(Context context) {
        this(context, null);

    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        getScreenWidth();

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        /*显示tab 标签数*/
        mTabVisibleCount = a.getInt(R.styleable.ViewPagerIndicator_setShowTabs, 3);
        // Zero passes this check; createTabViews later replaces the count with the number of
        // titles.
        if (mTabVisibleCount < 0) {
            throw new IllegalArgumentException("show tabs is negative");
        }
        /*是否渐变 文字大小*/
        mChangeTextSize=a.getBoolean(R.styleable.ViewPagerIndicator_indicatorChangeTextSize, false);
        /*是否渐变 文字颜色*/
        mChangeTextColor=a.getBoolean(R.styleable.ViewPagerIndicator_indicatorChangeTextColor, true);
        /*移动block的宽度*/
        mIndicatorWidth = a.getDimensionPixelOffset(R.styleable.ViewPagerIndicator_setIndicatorWidth, 0);
        /*移动block的高度*/
        mIndicatorHeight = a.getDimensionPixelOffset(R.styleable.ViewPagerIndicator_setIndicatorHeight, 6);
        /*移动block的颜色*/
        mIndicatorColor = a.getColor(R.styleable.ViewPagerIndicator_setIndicatorColor, COLOR_TEXT_HIGHLIGHT_COLOR);
        /*文本大小设置*/
        int defaultSize = ScreenUtil.dip2px(context, DEFAULT_TEXT_SIZE);
        // Falls back to 16dp in pixels when the attribute is missing or not positive.
        mTextSize = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_setTabTextSize, defaultSize);
        if(mTextSize<=0){
            mTextSize=defaultSize;
        }
        /*正常文本颜色*/
        mTextNormalColor = a.getColor(R.styleable.ViewPagerIndicator_setOffTabTextColor, COLOR_TEXT_NORMAL);
        /*高亮文本颜色*/
        if (mChangeTextColor) {
            // When color change is off, the highlight color stays 0 unless setTextHighlightColor
            // sets it.
            mTextHighlightColor = a.getColor(R.styleable.ViewPagerIndicator_setOnTabTextColor,COLOR_TEXT_HIGHLIGHT_COLOR);
        }
        /*指示器是否显示背景*/
        isBackground=a.getBoolean(R.styleable.ViewPagerIndicator_indicatorBackground,false);
        if (isBackground) {
            /*指示器背景颜色*/
            backgroundColor = a.getColor(R.styleable.ViewPagerIndicator_setIndicatorBackground, DEFAULT_INDICATOR_BACKGROUND);
        }
        /*底部padding值*/
        bottomPadding = (int) a.getDimension(R.styleable.ViewPagerIndicator_setIndicatorPaddingBottom, DEFAULT_BOTTOM_PADDING);
        if (bottomPadding < 0) {
            bottomPadding = DEFAULT_BOTTOM_PADDING;
        }
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mIndicatorColor);
        // The stroke width is the indicator height, so drawLine draws a bar of that thickness
        // centred on height - bottomPadding.
        mPaint.setStrokeWidth(mIndicatorHeight);
        mPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Drawn after the children, so the line sits above the tab text.
        super.dispatchDraw(canvas);
        /* 保存状态 */
        canvas.save();
        drawIndicatorBackground(canvas);
        /* 移动路径 */
        canvas.drawLine(mInitTranslationX + mTranslationX, getHeight() - bottomPadding, mInitTranslationX + mTranslationX + mIndicatorWidth, getHeight() - bottomPadding, mPaint);
        /* 恢复状态 */
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres the line in the first tab using integer math: width 1080 with 3 tabs and
        // indicator width 120 gives 1080/3/2 - 60 = 120.
        mInitTranslationX = getWidth() / mTabVisibleCount / 2 - mIndicatorWidth / 2;
    }

    /**
     * 画出指示器背景
     *
     * @param canvas
     */
    private void drawIndicatorBackground(Canvas canvas) {


        if (isBackground) {
            // Builds a new paint on each draw, with the background color and the indicator
            // thickness.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(backgroundColor);
            paint.setStrokeWidth(mIndicatorHeight);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawLine(0, getHeight() - bottomPadding, getWidth(), getHeight() - bottomPadding, paint);
        }

    }

    /**
     * 设置指示器宽度
     *
     * @param indicatorWidth
     */
    public void setIndicatorWidth(int indicatorWidth)
    {
        // Only stores the value; mInitTranslationX is recomputed in onSizeChanged, not here.
        this.mIndicatorWidth = indicatorWidth;
    }


    public void setVisibleTabCount(int count)
    {
        // createTabViews overwrites this with the title count.
        this.mTabVisibleCount = count;
    }

    /**
     * 创建 并添加tab view
     */
    private void createTabViews() {
        // A null or empty list leaves the existing children in place.
        if (tabTitles == null || tabTitles.size() == 0) {
            return;
        }
        removeAllViews();
        setVisibleTabCount(tabTitles.size());
        // Uses the screen width, not the view width: with screen 1080 and 4 tabs the slot is 270,
        // and an unset or wider indicator becomes 270.
        int marginWidth = screenWidth / mTabVisibleCount;
        if (mIndicatorWidth <= 0||mIndicatorWidth > marginWidth) {
            mIndicatorWidth = screenWidth / mTabVisibleCount;
        }
        if (tabTitleViews == null) {
            tabTitleViews = new ArrayList<TextView>();
        } else {
            tabTitleViews.clear();
        }
        for (String title : tabTitles) {
            TextView textView = generateTextView(title);
            addView(textView);
            tabTitleViews.add(textView);
        }
        // Click handlers are attached after all children exist, because setItemClickEvent iterates
        // the current children.
        setItemClickEvent();
    }

    public List<String> getTabTitles() {
        return tabTitles;
    }

    public void setTabTitles(List<String> tabTitles) {
        this.tabTitles = tabTitles;
        createTabViews();
    }

    /**
     * 设置tab 改变监听.
     *
     * @param onPageChangeListener
     */
    public void setOnPageChangeListener(OnTabPageChangeListener onPageChangeListener)
    {
        this.onPageChangeListener = onPageChangeListener;
    }




    /**
     * 设置viewpage 关联  数据.
     *
     * @param viewPage
     * @param pos
     */
    public void setViewPager(ViewPager viewPage, int pos) {
        this.mViewPager = viewPage;
        // Each call adds another listener to the pager.
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * page选中项.
             */
            @Override
            public void onPageSelected(int position) {

                // With color change off, selection does not recolor any tab.
                if (mChangeTextColor) {
                    resetTextViewColor();
                    highLightTextView(position);
                }

                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected2(position);
                }

            }

            /**
             * page滑动中....
             */
            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
                /* 滚动 */
                scroll(position, positionOffset);

                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
                }

            }
            /**
             * page滚动状态改变 ...
             */
            @Override
            public void onPageScrollStateChanged(int state)
            {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged2(state);
                }

            }
        });
        /* 设置当前页 */
        viewPage.setCurrentItem(pos);
        /*设置高亮*/
        if (mChangeTextColor) {
            // Highlights pos directly, since the listener was just registered.
            highLightTextView(pos);
        }
    }

    /**
     * 高亮文本
     *
     * @param position
     */
    protected void highLightTextView(int position) {
        // The child index is taken as the page position; getChildAt gives null when out of range,
        // which the instanceof check rejects.
        View view = getChildAt(position);
        if (view instanceof TextView)
        {
            ((TextView) view).setTextColor(mTextHighlightColor);
        }

    }

    /**
     * 重置文本颜色
     */
    private void resetTextViewColor()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            if (view instanceof TextView)
            {
                ((TextView) view).setTextColor(mTextNormalColor);
            }
        }
    }

    /**
     * 设置 外点击事件.
     *
     */
    public void setItemClickEvent()
    {
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            // A final copy of the index for the click handler.
            final int j = i;
            View view = getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(j,false);
                    if(mChangeTextSize){
                        // The first tab calls changeTabA and every other tab calls changeTabB, and
                        // both affect only the first two tabs.
                        if(v==tabTitleViews.get(0)){
                            changeTabA();
                        }else{
                            changeTabB();
                        }
                    }
                }
            });
        }
    }

    private TextView generateTextView(String tabTitle) {
        TextView tv = new TextView(getContext());
        // Width 0 with weight 1 gives each tab an equal share of the row.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(mTextNormalColor);
        tv.setText(tabTitle);

        tv.getPaint().setTextSize(mTextSize);

        if(INIT_TEXT_SIZE==0){
            INIT_TEXT_SIZE=tv.getPaint().getTextSize();
        }

        tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * 滚动 移动条.
     *
     * @param position
     * @param offset
     */
    public void scroll(int position, float offset) {
        // getWidth()/count is integer division: width 1080, 3 tabs, position 1 and offset 0.5 give
        // 360*1.5 = 540.
        mTranslationX = getWidth() / mTabVisibleCount * (position + offset);

        int tabWidth = getWidth() / mTabVisibleCount;
        // The layout scrolls only when there are more children than visible tabs. After
        // setTabTitles the two are equal, so this branch runs only if the count is lowered later
        // or children come from XML.
        if (offset > 0 && position >= (mTabVisibleCount - 2) && getChildCount() > mTabVisibleCount)
        {
            if (mTabVisibleCount != 1) {
                // With 3 visible tabs, tab width 360, position 2 and offset 0.5: 180 + (2-1)*360 =
                // 540.
                this.scrollTo((int) (tabWidth * offset) + (position - (mTabVisibleCount - 2)) * tabWidth, 0);
            } else {
                this.scrollTo((int) (tabWidth * offset) + position * tabWidth, 0);
            }

        }
        invalidate();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Children declared in XML get equal weights and click handlers, just as generated tabs
        // do.
        int cCount = getChildCount();

        if (cCount == 0)
        {
            return;
        }

        for (int i = 0; i < cCount; i++)
        {
            View view = getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            lp.weight = 1;
            lp.width = 0;
            lp.height = LayoutParams.MATCH_PARENT;
            view.setLayoutParams(lp);
        }
        setItemClickEvent();
    }

    /**
     * 获取屏幕宽度.
     *
     * @return
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Stored in the static field that all instances share.
        screenWidth = outMetrics.widthPixels;
        return screenWidth;
    }


    @Override
    public void onScroll(float scrollA, float scrollB) {

        // Ignored when there are fewer than two tabs, when either input is outside -1..1, or when
        // scrollA repeats the last value within 0.01.
        if(tabTitleViews==null
                ||tabTitleViews.size()<2
                ||(scrollA<-1f||scrollA>1f)
                ||(scrollB<-1f||scrollB>1f)
                ||(lastTabAScale>-5f?Math.abs(scrollA-lastTabAScale)<0.01f:false)
                ){return;}


        if(SIZE_DP_3==0){
            SIZE_DP_3=ScreenUtil.dip2px(getContext(), 3);
        }


        String normalColorHex="";

        try {
            // An opaque color gives 8 hex digits, and the alpha is stripped to 6: 0xFF999999
            // becomes "999999". A shorter string skips recoloring.
            normalColorHex = Integer.toHexString(mTextNormalColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(StringUtil.isNotEmpty(normalColorHex)&&normalColorHex.length()==8){
            normalColorHex=normalColorHex.substring(2);
        }

        // 255*0.45 = 114.75 rounds to 115, the lowest alpha a tab reaches.
        final int minTransposity=Math.round(255 * 0.45f);

        final TextView tLeft= tabTitleViews.get(0);
        final TextView tRight= tabTitleViews.get(1);



        // The size runs from this indicator's text size minus 3dp up to that text size.
        final float startTextSize=(mTextSize-SIZE_DP_3);

        // This is the span of 3dp that gets added, not an absolute size.
        final float maxSize=SIZE_DP_3;


        // scaleA = 1 + scrollA, so -1 gives startTextSize and values near 0 give full size. If 3dp
        // is 9 px and the text is 48 px, scrollA -0.5 gives 39 + 4.5 = 43.5.
        if(scrollA<0){
            float scaleA=1f+scrollA;
            float calAFontSize=startTextSize+scaleA*maxSize;
            tLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, calAFontSize);

            // Only this branch updates the repeat filter.
            this.lastTabAScale=scrollA;

            try {
                if(StringUtil.isNotEmpty(normalColorHex)&&normalColorHex.length()==6){
                    // alpha = 115 + fraction*140; a fraction of 0.5 gives 185, which is "b9".
                    // Since 115 is at least 0x73, the hex is always two digits.
                    int newTransposity=(int) ((calAFontSize-startTextSize) / maxSize * (255 - minTransposity));
                    newTransposity=minTransposity+newTransposity;
                    String transpostvHex=Integer.toHexString(newTransposity);
                    String newColorTx="#"+transpostvHex+normalColorHex;
                    tLeft.setTextColor(Color.parseColor(newColorTx));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(scrollB>0){
            // scrollB near 0 gives the right tab full size, and 1 gives startTextSize.
            float scaleB=1f-scrollB;
            float calAFontSize=startTextSize+scaleB*maxSize;
            tRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, calAFontSize);


            try {
                if(StringUtil.isNotEmpty(normalColorHex)&&normalColorHex.length()==6){
                    int newTransposity=(int) ((calAFontSize-startTextSize) / maxSize * (255 - minTransposity));
                    newTransposity=minTransposity+newTransposity;
                    String transpostvHex=Integer.toHexString(newTransposity);
                    String newColorTx="#"+transpostvHex+normalColorHex;
                    tRight.setTextColor(Color.parseColor(newColorTx));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }
    
    
    public void changeTabA(){
        // Resets the sentinel so the call is not filtered; this gives the left tab almost full
        // size and alpha, and the right tab the minimum.
        lastTabAScale=-5f;
        onScroll(-0.001f, 1f);
    }
    
    public void changeTabB(){
        // The mirror of changeTabA: the left tab goes to the minimum and the right tab to almost
        // full.
        lastTabAScale=-5f;
        onScroll(-1f, 0.001f);
    }


    /**
     * Tab page 自定义改变 回调接口 .
     */
    public interface OnTabPageChangeListener {

        /**
         * These mirror the ViewPager callbacks and are called after the indicator's own handling.
         */
        void onPageSelected2(int position);

        void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged2(int state);

    }


}
