/*
 * Draws a row of equal-width tabs, each an icon above a title, and switches fragments inside a
 * container when a tab is tapped. Callers chain the setters and addTab, then call loadTabs, which
 * decodes each tab's two bitmaps, creates one fragment per class and shows the default tab. Every
 * onDraw first recomputes the geometry through layoutTabs from the current size, state and
 * selected index, then paints icons and titles. onTouchEvent maps the x of a press and of its
 * release to a tab index, and when both match it runs selectTab, notifies the listener and
 * redraws. One tab can be marked as the center tab; its icon rect and bitmaps depend on state and
 * on whether it is selected.
 */
package com.ixvoro.fstorenew.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BottomBar extends View {

    /**
     * Used for resources and cast to AppCompatActivity in selectTab, so the view must be hosted by
     * an AppCompatActivity.
     */
    private Context context;

    /**
     * View id that selectTab passes to FragmentTransaction.add; set it before loadTabs, because
     * loadTabs already selects a tab.
     */
    private int containerId;
    /**
     * The fragment shown last; selectTab hides it before showing the next one.
     */
    private Fragment currentFragment;
    private OnTabClickListener tabClickListener;

    /**
     * These lists run in parallel, indexed by tab position in the order addTab was called;
     * fragments is filled later by loadTabs.
     */
    private List<Class> fragmentClasses = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Integer> normalIconIds = new ArrayList<>();
    private List<Integer> selectedIconIds = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private Paint paint = new Paint();

    /**
     * Set from fragmentClasses in loadTabs; while it is zero, layoutTabs and onDraw do nothing.
     */
    private int tabCount;
    /**
     * Same indices as the tab lists; layoutTabs rewrites every rect on each draw pass.
     */
    private List<Bitmap> normalBitmaps = new ArrayList<>();
    private List<Bitmap> selectedBitmaps = new ArrayList<>();
    private List<Rect> iconRects = new ArrayList<>();

    private int currentIndex;
    private int defaultIndex;

    private int normalTextColor = Color.parseColor("#999999");
    private int selectedTextColor = Color.parseColor("#ff5d5e");

    /**
     * Sizes in dp; layoutTabs converts them to pixels on each pass, so setter changes apply at the
     * next draw.
     */
    private int textSize = 10;

    private int iconWidth = 20;
    private int iconHeight = 20;

    private int textGap = 5;

    //富文本和普通布局item顶部凸起的宽高大小和偏移值
    private int bulgeWidth = 20;
    /**
     * Set in pixels by setClipChildren; the default 20 is used as raw pixels.
     */
    private int bulgeOffset = 20;

    //富文本布局文字底部item宽高大小和偏移值
    private int activeWidth = 20;
    /**
     * Set in pixels by setCenterTabConfig; the default 20 is used as raw pixels.
     */
    private int activeOffset = 20;

    //普通布局中间按钮点选状态和未选中状态的宽度高度
    private int activeSelectedWidth = 20;
    private int activeSelectedHeight = 20;

    /**
     * Y of the title baseline, shared by all tabs.
     */
    private int textBaselineY;

    /**
     * Integer division, so leftover pixels fall at the right edge; indexForX clamps them into the
     * last tab. Example: width 1081 with 4 tabs gives 270, and x = 1080 gives 4, clamped to 3.
     */
    private int tabWidth;
    private int state = 0;          //当前是中部按钮的哪种状态（0：普通凸起布局 1：中间按钮普通+文字布局）
    private int secondaryState = 0; //中部按钮的点选状态和普通状态
    private int defaultState = 1;   //哪种布局为该中部按钮的默认显示
    private List<Integer> textXPositions = new ArrayList<>();

    /**
     * Tab under the finger at ACTION_DOWN; reset to -1 after a release inside the view.
     */
    int pressedTabIndex = -1;
    /**
     * -1 means no center tab, so layoutTabs treats every tab alike.
     */
    private int centerIndex = -1; //中间Tab
    private Integer pressedIconResId; //中间Tab点击状态
    private Integer selectedIconResId; //中间Tab选中状态
    private Bitmap centerSelectedBitmap; //中间Tab选中状态
    private Bitmap centerIconBitmap; //中间Tab正常状态

    /**
     * Only the XML inflation constructor exists.
     */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BottomBar setContainerId(int id) {
        containerId = id;
        return this;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public BottomBar setTextColors(String normalColor, String selectedColor) {
        this.normalTextColor = Color.parseColor(normalColor);
        this.selectedTextColor = Color.parseColor(selectedColor);
        return this;
    }

    /**
     * Converted with dpToPx in layoutTabs, so the value is scaled by density only, not by the
     * user's font scale.
     */
    public BottomBar setTextSize(int sp) {
        textSize = sp;
        return this;
    }

    public BottomBar setIconWidth(int width) {
        iconWidth = width;
        return this;
    }

    public BottomBar setIconHeight(int height) {
        iconHeight = height;
        return this;
    }

    /**
     * The class needs a public no-argument constructor, because loadTabs creates it with
     * newInstance.
     */
    public BottomBar addTab(Class clazz, String title, int normalIconId, int selectedIconId) {
        fragmentClasses.add(clazz);
        tabTitles.add(title);
        normalIconIds.add(normalIconId);
        selectedIconIds.add(selectedIconId);
        return this;
    }

    /**
     * Not range-checked; it must be below the tab count when loadTabs runs, or fragments.get
     * throws.
     */
    public BottomBar setDefaultIndex(int index) {
        this.defaultIndex = index;
        return this;
    }

    /**
     * 设置中间按钮点选布局
     *
     * @param index                 按钮index
     * @param activeOffset          富文本布局文字下方Item高度
     * @param activeWidth           富文本布局文字下方Item长度
     * @param pressedIconResId      富文本布局Item的logo图标
     * @param activeSelectedHeight  普通凸起布局图标高度
     * @param activeSelectedWidth   普通凸起布局图标长度
     * @param selectedIconResId     普通凸起布局logo图标
     * @return this
     */
    public BottomBar setCenterTabConfig(int index, int activeOffset, int activeWidth, int pressedIconResId,
                                        int activeSelectedHeight, int activeSelectedWidth, int selectedIconResId) {
        // Unlike the icon size, these are converted to pixels here, once; giving pressedIconResId
        // also makes hasCenterIcon true.
        this.centerIndex = index;
        this.activeOffset = dpToPx(activeOffset);
        this.activeWidth = dpToPx(activeWidth);
        this.activeSelectedHeight = dpToPx(activeSelectedHeight);
        this.activeSelectedWidth = dpToPx(activeSelectedWidth);
        this.pressedIconResId = pressedIconResId;
        this.selectedIconResId = selectedIconResId;
        return this;
    }

    /**
     * 设置中间按钮布局状态
     * 在外部设置完中间按钮配置并loadTabs之后使用
     * @param state 需要设置的中间按钮状态
     */
    public void setState(int state){
        // invalidate leads to onDraw, which reruns layoutTabs with the new state.
        this.state = state;
        invalidate();
    }

    /**
     * 动态获取中间按钮布局状态
     * @return 当前中间按钮的状态
     */
    public int getState(){
        return this.state;
    }

    public int getPosition() {
        return centerIndex;
    }

    /**
     * 动态获取底部bar按钮的当前checked状态
     * @return 当前按钮index
     */
    public int getCurrentCheckedIndex(){return currentIndex;}

    /**
     * 加载BottomBar下方的Tab标签栏
     */
    public void loadTabs() {
        // For the center tab the original bitmaps are also kept, so state 0 can put them back
        // after state 1 has swapped list entries.
        tabCount = fragmentClasses.size();
        for (int i = 0; i < tabCount; i++) {
            Bitmap bitmap = loadBitmap(normalIconIds.get(i));
            if (hasCenterIcon() && i == centerIndex) {
                centerIconBitmap = bitmap;
            }
            normalBitmaps.add(bitmap);

            Bitmap selectedbitmap = loadBitmap(selectedIconIds.get(i));
            if (hasCenterIcon() && i == centerIndex) {
                centerSelectedBitmap = selectedbitmap;
            }
            selectedBitmaps.add(selectedbitmap);

            iconRects.add(new Rect());

            Class clazz = fragmentClasses.get(i);
            try {
                // If instantiation fails, the exception is printed and no fragment is added for
                // that tab.
                Fragment fragment = (Fragment) clazz.newInstance();
                fragments.add(fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Shows the default tab's fragment before the first draw.
        currentIndex = defaultIndex;
        selectTab(currentIndex);
        invalidate();
    }

    private Bitmap loadBitmap(int resId) {
        // The cast needs a bitmap-backed drawable; a vector or shape drawable throws
        // ClassCastException.
        Drawable drawable = context.getResources().getDrawable(resId);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Does nothing beyond the superclass; tab geometry is computed in onDraw through layoutTabs
     * instead.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Example with height 100 px at density 2: icon 40, text size 20, gap 5 (2.5 dp), text height
     * 15 gives margin (100-40-5-15)/2 = 20, baseline 80 and icon rect top 20, bottom 60.
     */
    private void layoutTabs() {
        if (tabCount == 0) return;

        int width = getWidth();
        tabWidth = width / tabCount;
        int height = getHeight();

        int iconWidth = dpToPx(this.iconWidth);
        int iconHeight = dpToPx(this.iconHeight);
        int textSize = dpToPx(this.textSize);
        int textGap = dpToPx(this.textGap / (float) 2);

        paint.setTextSize(textSize);

        Rect bounds = new Rect();
        // The text height for every tab is measured from the first title only.
        paint.getTextBounds(tabTitles.get(0), 0, tabTitles.get(0).length(), bounds);

        int textHeight = bounds.height();
        int margin = (height - iconHeight - textGap - textHeight) / 2;

        textBaselineY = height - margin;

        // Centers the icon in its tab: tabWidth 270 and icon 40 give 115.
        int offsetHorizontal = (tabWidth - iconWidth) / 2;
        int top = margin;

        for (int i = 0; i < tabCount; i++) {
            int l = i * tabWidth + offsetHorizontal;
            Rect rect = iconRects.get(i);
            // The center tab's rect depends on state and selection; every other tab gets the plain
            // centered icon rect.
            if (centerIndex != -1 && i == centerIndex) {
                if (state == 0) {
                    if (hasCenterIcon()) {
                        top = (height - iconHeight - textGap - textHeight) / 2;
                        rect.bottom = top + iconHeight;
                        rect.right = l + iconWidth;
                        // Restores the bitmaps that state 1 may have replaced.
                        normalBitmaps.set(centerIndex, centerIconBitmap);
                        selectedBitmaps.set(centerIndex, centerSelectedBitmap);
                    } else {
                        l = i * tabWidth + (tabWidth - bulgeWidth) / 2;
                        // Without a center icon, the bulge rect sits directly above the text and
                        // gap and is bulgeOffset tall.
                        top = height - bulgeOffset - textGap - textHeight;
                        rect.bottom = top + bulgeOffset;
                        rect.right = l + bulgeWidth;
                    }
                } else if (state == 1) {
                    if(currentIndex != centerIndex) {
                        l = i * tabWidth + (tabWidth - activeWidth) / 2;
                        top = (height - activeOffset - textGap - textHeight) / 2;
                        rect.bottom = top + activeOffset;
                        rect.right = l + activeWidth;
                        // The unselected center tab draws the pressed icon in the activeWidth by
                        // activeOffset rect, centered like the other icons; the bitmap is decoded
                        // again on every draw.
                        normalBitmaps.set(centerIndex, loadBitmap(pressedIconResId));
                    }else{
                        l = i * tabWidth + (tabWidth - activeSelectedWidth) / 2;
                        // Negative top makes the selected center icon stick half its height above
                        // the view; that part is visible only where ancestors do not clip
                        // children.
                        top = -activeSelectedHeight / 2;
                        rect.bottom = top + activeSelectedHeight;
                        rect.right = l + activeSelectedWidth;
                        selectedBitmaps.set(centerIndex, loadBitmap(selectedIconResId));
                    }
                }
            }else {
                top = (height - iconHeight - textGap - textHeight) / 2;
                rect.bottom = top + iconHeight;
                rect.right = l + iconWidth;
            }
            rect.left = l;
            rect.top = top;
        }

        // Cleared first, because this runs on every draw; each title is centered in its tab by its
        // measured width.
        textXPositions.clear();
        for (int i = 0; i < tabCount; i++) {
            String title = tabTitles.get(i);
            paint.getTextBounds(title, 0, title.length(), bounds);
            int realLength = bounds.width();
            textXPositions.add(i * tabWidth + (tabWidth - realLength) / 2);
        }
    }

    /** 判断中间是否有图标 */
    private boolean hasCenterIcon() {
        // True once setCenterTabConfig has run.
        return pressedIconResId != null;
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 2.5 dp at density 3 gives 7.5 +
     * 0.5, which is 8.
     */
    private int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout runs before painting, so rects always match the current size, state and
        // selection.
        layoutTabs();
        if (tabCount == 0) return;
        // Anti-aliasing is off for bitmaps and back on for the titles.
        paint.setAntiAlias(false);
        for (int i = 0; i < tabCount; i++) {
            Bitmap bitmap;
            if (i == currentIndex) {
                bitmap = selectedBitmaps.get(i);
            } else {
                bitmap = normalBitmaps.get(i);
            }
            Rect rect = iconRects.get(i);
            canvas.drawBitmap(bitmap, null, rect, paint);

            //画中间按钮的红色圆点样式(小红点)
            if(i == centerIndex && state == 1 && currentIndex != centerIndex) {
                drawBadge(canvas, rect);
            }
        }
        paint.setAntiAlias(true);

        for (int i = 0; i < tabCount; i++) {
            String title = tabTitles.get(i);
            if (i == currentIndex) {
                paint.setColor(selectedTextColor);
            } else {
                paint.setColor(normalTextColor);
            }
            canvas.drawText(title, textXPositions.get(i), textBaselineY, paint);
        }
    }

    /** 绘制红点样式 */
    private void drawBadge(Canvas canvas, Rect rect) {
        // Draws a circle of radius 2 dp centered on the icon rect's top edge, 2 dp in from its
        // right, so half of it rises above the icon.
        Paint paintBadge = new Paint();
        paintBadge.setColor(getResources().getColor(R.color.colorDefaultRed));
        canvas.drawCircle(rect.right - dpToPx(2), rect.top, dpToPx(2), paintBadge);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so this view keeps receiving the rest of the gesture; a tab
        // is chosen only if the press and the release land on the same one.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedTabIndex = indexForX((int) event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                // A release above the view's top edge selects nothing.
                if (event.getY() < 0) {
                    break;
                }
                int index = indexForX((int) event.getX());
                if (pressedTabIndex == index) {
                    selectTab(pressedTabIndex);
                    if (tabClickListener != null) {
                        // The listener is called even when the tapped tab was already current.
                        tabClickListener.onTabClick(fragments.get(pressedTabIndex));
                    }
                    // Updated after selectTab so the redraw sees the new selection, which the
                    // center tab's state-1 layout depends on.
                    currentIndex = pressedTabIndex;
                    invalidate();
                }
                pressedTabIndex = -1;
                break;
        }
        return true;
    }

    private int indexForX(int x) {
        // tabWidth is set by layoutTabs during onDraw, so this relies on the view having drawn at
        // least once.
        return Math.min(x / tabWidth, tabCount - 1);
    }

    /**
     * Until a fragment has been added, its tag is empty and it is added under its simple class
     * name; on later visits that tag is present and the fragment is only hidden or shown.
     */
    protected void selectTab(int position) {
        Fragment fragment = fragments.get(position);
        int id = containerId;
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();

            if (hasTabTitle(fragment)) {
                if (currentFragment != null) {
                    if (fragment == currentFragment) {
                        // Selecting the current fragment again leaves without committing the
                        // transaction.
                        return;
                    }
                    fragmentTransaction.hide(currentFragment).show(fragment);
                } else {
                    fragmentTransaction.show(fragment);
                }
            } else {
                if (currentFragment != null) {
                    fragmentTransaction.hide(currentFragment).add(id, fragment, fragment.getClass().getSimpleName());
                } else {
                    fragmentTransaction.add(id, fragment, fragment.getClass().getSimpleName());
                }
            }

            currentFragment = fragment;
            // commit is asynchronous; the fragment change runs later on the main thread.
            fragmentTransaction.commit();
        }
    }

    /**
     * Marks the center tab and sets the bulge size in pixels, which is used in state 0 when no
     * center icon is set.
     */
    public void setClipChildren(int position, int height, int width) {
            centerIndex = position;
            this.bulgeOffset = dpToPx(height);
            this.bulgeWidth = dpToPx(width);
    }

    public int getClipChildren() {
        return centerIndex;
    }

    public void setTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public interface OnTabClickListener {
        void onTabClick(Fragment currentFragment);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Matches the exact runtime class, not subclasses; gives the first match, or null if there is
     * none or the list is empty.
     */
    public Fragment findFragmentByClass(Class clazz) {
        if (!CommonTools.isListEmpty(fragments)) {
            for (Fragment f : fragments) {
                if (f.getClass() == clazz) {
                    return f;
                }
            }
        }
        return null;
    }

    //判断当前的fragment是否存在
    public boolean hasTabTitle(Fragment fragment){
        // Chooses the branch in selectTab. A null or empty tag counts as false.
        return !TextUtils.isEmpty(fragment.getTag());
    }
}
