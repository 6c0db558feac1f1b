/*
 * Vertical LinearLayout that puts a pull-down header and a pull-up footer around a ListView or
 * RecyclerView child and drives both through one value, the header's top margin. At -headerHeight
 * the header is hidden above. Raising the margin toward 0 slides the header in, and lowering it
 * toward -(headerHeight + footerHeight) shifts every child up to expose the footer.
 * onInterceptTouchEvent asks canPull whether a drag starts at a list edge and records
 * pullDirection. onTouchEvent then moves the margin and, on release, starts a refresh or load that
 * notifies RefreshListener until finishHeaderRefresh or finishFooterLoading puts the margin back.
 */
package com.ixvoro.fstorenew.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新layout
 */
public class PullToRefreshLayout extends LinearLayout {
    // 松开刷新
    private static final int RELEASE_TO_REFRESH = 3;
    // 下拉
    private static final int PULL_TO_REFRESH = 2;
    // 刷新中
    private static final int REFRESHING = 4;
    private LayoutInflater inflater; // 布局填充器
    private View headerView; // 刷新View
    private View footerView;
    private ViewGroup pullTarget; // 滑动目标View
    private int headerHeight; // 刷新View的高度
    private int footerHeight;
    /**
     * Holds PULL_TO_REFRESH, RELEASE_TO_REFRESH or REFRESHING, as does footerState; both start at
     * 0, which is none of these, until a drag or refresh sets them. While either is REFRESHING,
     * every touch is intercepted and canPull refuses new drags.
     */
    private int headerState; // 刷新状态
    private int footerState;
    // 箭头图片
    private ImageView headerArrow, footerArrow;
    // 进度条
    private ProgressBar headerProgress, footerProgress;
    // 标题文本
    private TextView headerTitle, footerTitle;
    private TextView headerTime;// 刷新时间

    /**
     * Both rotations turn about the arrow's centre over 250 ms and keep their end angle, so the
     * arrow stays flipped until the opposite rotation runs; rotateUp goes from 0 to -180 and
     * rotateDown from -180 back to 0.
     */
    private RotateAnimation rotateUp,
            rotateDown;// 添加向上(逆时针关键帧)向下(顺时针关键帧)动画，用于箭头向上和向下的切换

    // 上次触摸的Y坐标
    private int touchDownY;

    // 刷新回调接口
    private RefreshListener refreshListener;
    // 刷新或者加载的滑动锁定
    private boolean touchLocked;
    // 滑动距离监听
    private RefreshScrollListener scrollListener;
    // header部分是否启用刷新
    private boolean headerRefreshEnabled = true;
    private boolean footerRefreshEnabled = true; // footer部分是否启用加载
    /**
     * Set only inside canPull, to 1 when a drag starts at the top of the list and 0 at the bottom;
     * nothing resets it between gestures, so onTouchEvent acts on the last direction canPull
     * chose.
     */
    private int pullDirection; // 下拉方向：0向上拉，1向下拉
    /**
     * Formatted with the pattern yyyy-MM-dd HH:mm by finishHeaderRefresh; it stays null until the
     * first refresh finishes, and while it is null the pull text leaves headerTime as it is.
     */
    private String lastUpdatedTime = null;

    public PullToRefreshLayout(Context context) {
        super(context);
        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setHeaderRefresh(boolean enabled) {
        headerRefreshEnabled = enabled;
    }

    public void setFooterRefresh(boolean enabled) {
        footerRefreshEnabled = enabled;
    }

    /**
     * Runs from every constructor, so the header is already child 0 when the XML children are
     * inflated after it; the footer waits for onFinishInflate so that it lands after them.
     */
    private void init() {
        // 初始化动画
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateUp.setDuration(250);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(new LinearInterpolator());
        rotateDown.setDuration(250);
        rotateDown.setFillAfter(true);
        inflater = LayoutInflater.from(getContext());
        initHeader();
    }

    /**
     * Colours both header and footer, so it needs onFinishInflate to have run first, because
     * footerView is only created there.
     */
    public void setHeaderColor(int color) {
        headerView.setBackgroundColor(color);
        footerView.setBackgroundColor(color);
    }

    private void initHeader() {
        headerView = inflater.inflate(R.layout.view_pull_to_refresh_header,
                this, false);
        headerArrow = (ImageView) headerView
                .findViewById(R.id.view_pull_to_refresh_header_arrow_image);
        headerTitle = (TextView) headerView
                .findViewById(R.id.view_pull_to_refresh_header_title_text);
        headerTime = (TextView) headerView
                .findViewById(R.id.view_pull_to_refresh_footer_time_text);
        headerProgress = (ProgressBar) headerView
                .findViewById(R.id.view_pull_to_refresh_header_progress_bar);
        // The view has not been laid out yet, so it is measured by hand to learn its natural
        // height; that height is the unit for every margin threshold in this class.
        measureView(headerView);

        // 根据具体实际高度填充
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                headerHeight);
        // 设置topMargin的值为负的header View高度,即将其隐藏在最上方
        params.topMargin = -(headerHeight);
        // Added during construction, before any inflated child, so its top margin moves everything
        // below it.
        addView(headerView, params);
    }

    private void initFooter() {
        footerView = inflater.inflate(R.layout.view_pull_to_refresh_footer, this, false);
        footerArrow = (ImageView) footerView.findViewById(R.id.view_pull_to_refresh_footer_arrow_image);
        footerTitle = (TextView) footerView.findViewById(R.id.view_pull_to_refresh_footer_title_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.view_pull_to_refresh_footer_progress_bar);
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, footerHeight);
        // Appended after the inflated children, so it sits below the list and only comes into view
        // once the header margin drops under -headerHeight.
        addView(footerView, params);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        initFooter();
        findScrollableView();
    }

    /**
     * Takes the first ListView or RecyclerView in child order as pullTarget; other scrollable
     * views such as a ScrollView are skipped, and if neither type is found, inflation fails with
     * IllegalArgumentException.
     */
    private void findScrollableView() {
        int childCount = getChildCount();
        if (childCount < 2) {
            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }
        View scrollableView = null;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                scrollableView = (ListView) child;
                break;
            } else if (child instanceof RecyclerView) {
                scrollableView = (RecyclerView) child;
                break;
            }
        }
        if (scrollableView == null) {
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
        }
        pullTarget = (ViewGroup) scrollableView;
    }

    /**
     * Builds measure specs with no parent size: the width comes from the child's own layout params
     * against a zero, unspecified parent, and the height is exact for a fixed positive height and
     * unspecified otherwise, so a WRAP_CONTENT view reports the height its content needs.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int parentWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width); // 根据父容器的信息，和子view的layoutParams来创建子view的measureSpec
        int parentHeightSpec;
        if (params.height > 0) {
            parentHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            parentHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(parentWidthSpec, parentHeightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 刷新或加载中时拦截所有触摸事件
        if (headerState == REFRESHING || footerState == REFRESHING) {
            return true;
        }
        int absMoveY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the press point; later moves are measured from here until onTouchEvent
                // takes over and rebases it on each move.
                touchDownY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Total offset since the press, positive downward. Once canPull agrees, returning
                // true takes the rest of the gesture from the list and sends it to onTouchEvent.
                // Example: a press at 500 and a move to 515 give 15, which is over canPull's 10 px
                // limit, so at the top of the list a header pull begins.
                absMoveY = (int) event.getRawY() - touchDownY;
                if (scrollListener != null) {
                    scrollListener.onScroll(absMoveY);
                }
                if (canPull(absMoveY))
                    return true;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchLocked) {
            return true;
        }
        int absMoveY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                absMoveY = (int) event.getRawY() - touchDownY; // 滑动距离，正表示下拉，负表示上拉
                if (pullDirection == 1) {
                    updateHeaderPull(absMoveY);
                } else if (pullDirection == 0) {
                    updateFooterPull(absMoveY);
                }
                // Rebasing after each move makes the next delta incremental; the first move
                // handled here is still measured from the press, so the distance that passed
                // canPull is applied at once.
                touchDownY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 还原
                int topMargin = getHeaderTopMargin();
                if (pullDirection == 1) {
                    if (topMargin >= 0) {
                        // 开始刷新
                        startHeaderRefreshing();
                    } else {
                        // 还原
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == 0) {
                    if (Math.abs(topMargin) >= headerHeight + footerHeight) {
                        // 开始加载
                        startFooterLoading();
                    } else {
                        // 还原
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 是否应该到了父view,即到了最顶部(listView滑到顶部时返回true)
     */
    private boolean canPull(int objectY) {
        // objectY is the offset from press to now, positive downward, and pullDirection is stored
        // only when a pull is allowed. An offset of exactly 0 passes these enable checks but
        // matches neither branch below, so it returns false.
        if (objectY >= 0 && !headerRefreshEnabled) {
            return false;
        } else if (objectY <= 0 && !footerRefreshEnabled) {
            return false;
        } else if (headerState == REFRESHING || footerState == REFRESHING) {
            return false;
        }
        if (pullTarget != null) {
            // Downward drags need more than 10 px, so a small jitter still scrolls the list;
            // upward drags count from any negative offset.
            if (objectY > 10) { // header向下拉
                View child = pullTarget.getChildAt(0);
                if (child == null) {
                    // 如果first view为空,表示pullTarget为空,也应该允许下拉
                    pullDirection = 1;
                    return true;
                } else if (pullTarget instanceof RecyclerView && ((RecyclerView) pullTarget).getChildAdapterPosition(child) != 0) {
                    // 如果第一个显示的view的position不为0是一定不能拉下来刷新
                    return false;
                } else if (pullTarget instanceof ListView && ((ListView) pullTarget).getFirstVisiblePosition() != 0) {
                    // 如果第一个显示的view的position不为0是一定不能拉下来刷新
                    return false;
                } else if (child.getTop() == 0) {
                    // 如果first view的top值为0，表示pullTarget已经滚到了最顶部
                    pullDirection = 1;
                    return true;
                } else if (Math.abs(child.getTop() - pullTarget.getPaddingTop()) <= 10) {
                    // 如果第一个view的top值正好等于pullTarget的paddingTop,也表示滚到了最顶部,有10个像素的误差
                    pullDirection = 1;
                    return true;
                }
            } else if (objectY < 0) { // footer向上拉
                // With no children the index is -1, and getChildAt returns null for it, so an
                // empty list never starts a footer pull.
                View lastChild = pullTarget.getChildAt(pullTarget.getChildCount() - 1);
                // Beyond being non-empty, a footer pull needs the last child's bottom within this
                // layout's height and the last adapter item visible; for a RecyclerView, the
                // layout manager is cast to LinearLayoutManager, so any other kind fails with
                // ClassCastException.
                if (lastChild == null) {
                    // 如果last view为空,表示pullTarget为空,不应该允许上拉
                    return false;
                } else if (lastChild.getBottom() <= getHeight()) {
                    // 如果最后一个view的bottom小于父view的高度，说明pullTarget的内容未填满整个pullTarget,这里也应该允许上拉
                    if (pullTarget instanceof ListView && ((ListView) pullTarget).getLastVisiblePosition() == ((ListView) pullTarget).getCount() - 1) {
                        pullDirection = 0;
                        return true;
                    } else if (pullTarget instanceof RecyclerView && ((LinearLayoutManager) ((RecyclerView) pullTarget).getLayoutManager()).findLastVisibleItemPosition() == ((RecyclerView) pullTarget).getAdapter().getItemCount() - 1) {
                        pullDirection = 0;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 更新下拉时header View高度
     */
    private void updateHeaderPull(int moveY) {
        // Switches to RELEASE_TO_REFRESH only once per crossing of 0, so the arrow turns once.
        // Between -headerHeight and 0, the pull text is set again on every move, and the arrow
        // turns back only when leaving RELEASE_TO_REFRESH.
        int topMargin = applyPullOffset(moveY);
        if (topMargin >= 0 && headerState != RELEASE_TO_REFRESH) {
            // 改变状态，将下拉箭头反过来
            headerTitle.setText("松开刷新");
            headerTime.setVisibility(VISIBLE);
            headerArrow.clearAnimation();
            headerArrow.startAnimation(rotateUp);
            headerState = RELEASE_TO_REFRESH;
        } else if (topMargin < 0 && topMargin > -headerHeight) { // 拖动时没有释放
            if (headerState == RELEASE_TO_REFRESH) {
                headerArrow.clearAnimation();
                headerArrow.startAnimation(rotateDown);
            }
            headerTitle.setText("下拉刷新");
            // lastUpdatedTime is set only by finishHeaderRefresh, so before the first refresh the
            // time line keeps whatever text it already had.
            if (lastUpdatedTime != null) {
                headerTime.setText("最后更新：" + CommonTools.formatRelativeTime(lastUpdatedTime, "yyyy-MM-dd HH:mm"));
            }
            headerState = PULL_TO_REFRESH;
        }
    }

    /**
     * 更新上拉时header View高度
     */
    private void updateFooterPull(int moveY) {
        int topMargin = applyPullOffset(moveY);
        // Mirrors the header logic against the footer threshold |margin| >= headerHeight +
        // footerHeight; the lower branch runs again on every move short of that threshold,
        // resetting the text and state each time.
        if (Math.abs(topMargin) >= headerHeight + footerHeight && footerState != RELEASE_TO_REFRESH) {
            // 改变状态，将下拉箭头反过来
            footerTitle.setVisibility(VISIBLE);
            footerTitle.setText("松开后加载");
            footerArrow.clearAnimation();
            footerArrow.startAnimation(rotateUp);
            footerState = RELEASE_TO_REFRESH;
        } else if (Math.abs(topMargin) < headerHeight + footerHeight) { // 拖动时没有释放
            footerArrow.clearAnimation();
            footerArrow.startAnimation(rotateUp);
            footerTitle.setVisibility(VISIBLE);
            footerTitle.setText("上拉加载更多");
            footerState = PULL_TO_REFRESH;
        }
    }

    /**
     * Moves the header margin by 30% of the finger travel and returns the new margin. Example:
     * margin -60 and moveY 3 give -60 + 0.9 = -59.1, cast to -59. Two guards keep a drag on its
     * own side: a footer drag moving down stops once the current margin is at or above
     * -headerHeight, and a header drag moving up stops once it is at or below -headerHeight; in
     * both cases the margin comes back unchanged.
     */
    private int applyPullOffset(int moveY) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        float pullOffset;
        pullOffset = params.topMargin + moveY * 0.3f;
        // 拖到最大高度后只能向刷新或加载方向滑动,即topMargin增大,否则listView无法上下滑动
        if (moveY > 0 && pullDirection == 0 && Math.abs(params.topMargin) <= headerHeight) {
            return params.topMargin; // 加载时下拉
        } else if (moveY < 0 && pullDirection == 1 && Math.abs(params.topMargin) >= headerHeight) {
            return params.topMargin; // 刷新时上拉
        }
        params.topMargin = (int) pullOffset;
        this.headerView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }

    // 刷新
    private void startHeaderRefreshing() {
        // The state is set before the callback, so touches are intercepted and no new pull starts
        // while the listener works. Margin 0 pins the header fully open, and the arrow image
        // dropped here is restored by finishHeaderRefresh.
        headerState = REFRESHING;
        setHeaderTopMargin(0);
        headerArrow.setVisibility(View.GONE);
        headerArrow.clearAnimation();
        headerArrow.setImageDrawable(null);
        headerProgress.setVisibility(View.VISIBLE);
        headerTitle.setText("正在刷新");
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    // 加载
    private void startFooterLoading() {
        footerState = REFRESHING;
        // Pins the margin exactly at the footer threshold, so the footer stays fully visible
        // during the load.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerArrow.setVisibility(View.GONE);
        footerArrow.clearAnimation();
        footerArrow.setImageDrawable(null);
        footerProgress.setVisibility(View.VISIBLE);
        footerTitle.setVisibility(View.VISIBLE);
        footerTitle.setText("加载中......");
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();
    }

    /**
     * 刷新完成
     */
    @SuppressLint("SimpleDateFormat")
    public void finishHeaderRefresh() {
        // Hides the header again, restores the arrow that startHeaderRefreshing removed, and
        // stores the current time in the same pattern that is later handed to formatRelativeTime.
        setHeaderTopMargin(-headerHeight);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.mipmap.ic_pulltorefresh_arrow);
        headerTitle.setText("下拉刷新");
        headerProgress.setVisibility(View.GONE);
        final Date date = new Date();
        lastUpdatedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        headerTime.setText("最后更新：" + CommonTools.formatRelativeTime(lastUpdatedTime, "yyyy-MM-dd HH:mm"));
        headerState = PULL_TO_REFRESH;
    }

    /**
     * 加载完毕
     */
    public void finishFooterLoading() {
        // Returns to the resting margin -headerHeight, which drops the footer back below the
        // visible area and restores the arrow that startFooterLoading removed.
        setHeaderTopMargin(-headerHeight);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.mipmap.ic_pulltorefresh_arrow_up);
        footerTitle.setVisibility(View.VISIBLE);
        footerTitle.setText("上拉加载更多");
        footerProgress.setVisibility(View.GONE);
        footerState = PULL_TO_REFRESH;
    }

    /**
     * Shows the given text as is or, for null, hides the time line; a later pull overwrites this
     * text once lastUpdatedTime is set, and updateHeaderPull makes the line visible again when a
     * pull passes the release point.
     */
    public void setLastUpdated(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            headerTime.setVisibility(View.VISIBLE);
            headerTime.setText(lastUpdated);
        } else {
            headerTime.setVisibility(View.GONE);
        }
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * 设置刷新监听
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 设置刷新滚动监听
     */
    public void setRefreshScrollListener(RefreshScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 刷新和加载接口
     */
    public interface RefreshListener {
        /**
         * onRefresh follows a header release and onLoadMore a footer release; each receives this
         * layout and needs the matching finish call, or every touch stays intercepted.
         */
        void onLoadMore(View view);

        void onRefresh(View view);
    }

    /**
     * Resets both ends whichever one was active; both finish methods set the same resting margin.
     */
    public void finishRefresh() {
        finishHeaderRefresh();
        finishFooterLoading();
    }

    public interface RefreshScrollListener {
        /**
         * Receives the raw offset since the press on each intercepted move, positive downward,
         * before canPull decides; once a pull takes over, later moves go to onTouchEvent and no
         * longer reach it.
         */
        void onScroll(int moveY);
    }
}
