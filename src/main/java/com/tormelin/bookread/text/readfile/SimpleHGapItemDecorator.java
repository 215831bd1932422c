/*
 * Sets the spacing around each item of a RecyclerView: a start gap before the first item, a middle
 * gap after each item in between, and an end gap after the last. The edges used depend on the
 * layout manager. Grid, linear (either orientation, normal or reversed) and FlowLayoutManager
 * layouts are each handled in their own branch. For any other layout manager, no branch runs and
 * no offsets are set.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

/**
 * 通用横向间隔装饰器
 */
public class SimpleHGapItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * Pixel gaps, fixed at construction: startGap goes before the head item, middleGap after each
     * non-last item, endGap after the tail item.
     */
    private final int startGap;
    private final int middleGap;
    private final int endGap;

    public SimpleHGapItemDecorator(int startGap,
                                   int middleGap,
                                   int endGap) {
        this.startGap = startGap;
        this.middleGap = middleGap;
        this.endGap = endGap;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {

        // Adapter position of this child, compared below against 0, itemCount - 1 and spanCount
        // multiples.
        final int itemPosition = parent.getChildAdapterPosition(view);
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        final int itemCount = parent.getAdapter().getItemCount();

        // GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested first; the
        // return below keeps it out of the linear branch.
        if (layoutManager instanceof GridLayoutManager) {// GridLayoutManager：处理网格布局
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            //获取当前列表有几列
            final int spanCount = glm.getSpanCount();
            //获得当前列表行数
            final int rowCount = (itemCount - 1)/spanCount + 1;
            //判断是否为第一列
            final boolean isFistColum = itemPosition/spanCount == 0;
            //判断是否为最后一行
            final boolean isEndRow = itemPosition/spanCount + 1 == rowCount;
            // itemPosition / spanCount is 0 for positions 0 to spanCount - 1. With 7 items and 3
            // spans, rowCount = 6 / 3 + 1 = 3, so positions 0 to 2 get startGap on the left.
            // Position 6 gives 6 / 3 + 1 = 3, so it gets endGap on the right. Position 4 gives row
            // 2 and gets middleGap.
            if (isFistColum) {//确保是第一列
                outRect.left = startGap;
            } else {
                outRect.left = 0;
            }
            if (isEndRow) {//确保是最后一行
                outRect.right = endGap;
            } else {
                outRect.right = middleGap;
            }
            return;
        }

        if (layoutManager instanceof LinearLayoutManager) {// LinearLayoutManager：处理线性布局（包括水平和垂直方向）
            final LinearLayoutManager lm = (LinearLayoutManager) layoutManager;

            final boolean isVertical = lm.getOrientation() == RecyclerView.VERTICAL;
            final boolean isHead = itemPosition == 0;
            final boolean isTail = itemPosition == itemCount - 1;
            // In a reversed layout, item 0 sits at the bottom or right edge, so the start gap
            // moves to that side.
            final boolean isRevert = lm.getReverseLayout();

            // isVertical --> true;false 判断是否是垂直方向排列

            //反转布局的右左，正常布局的左右
            if (isVertical) {//垂直请况下
                if (isRevert){//从下往上
                    outRect.bottom = isHead ? startGap : 0;
                    outRect.top = isTail ? endGap : middleGap;
                }else{//从上往下
                    // With 3 items, top to bottom: item 0 gets top = startGap and bottom =
                    // middleGap, item 1 gets top = 0 and bottom = middleGap, and item 2 gets top =
                    // 0 and bottom = endGap. A lone item is both head and tail, so it gets
                    // startGap and endGap.
                    outRect.top = isHead ? startGap : 0;
                    outRect.bottom = isTail ? endGap : middleGap;
                }
            } else {//水平请况下
                if (isRevert){//从最右往左
                    outRect.right = isHead ? startGap : 0;
                    outRect.left = isTail ? endGap : middleGap;
                } else {//从左往右
                    outRect.left = isHead ? startGap : 0;
                    outRect.right = isTail ? endGap : middleGap;
                }
            }

        }
        // Only left and right are set here, chosen by adapter position alone. Items that wrap onto
        // a new flow line still get 0 on the left.
        if (layoutManager instanceof FlowLayoutManager){
            boolean isEnd = itemPosition == itemCount - 1;
            outRect.left =  (itemPosition == 0) ? startGap : 0;
            outRect.right = isEnd ? endGap : middleGap;
        }
    }
}
