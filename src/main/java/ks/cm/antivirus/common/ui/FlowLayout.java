/*
 * Arranges visible children left to right and wraps to a new row when the next child would pass
 * the available width. onMeasure measures each child against the padded width and walks the
 * wrapping rule to find the total height. It stores the row step in a field, which onLayout reuses
 * when it repeats the same walk with the measured sizes, so onLayout depends on a prior onMeasure.
 * Spacing comes from each child's FlowLayoutParams, and children without them get the 1px default.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    
    /**
     * Row step shared from onMeasure to onLayout. It is the largest child height plus vertical
     * spacing seen across all children, not per row, so every row advances by the same amount.
     */
    private int lineHeight;
    
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Ignore Unspecified measure mode.
        assert(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);
        
        // Content area with padding removed; these sizes bound the children and the final measured
        // size.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int height = 0;
        int width = 0;
        
        int lineHeight = 0;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childHeightMeasureSpec;
        int childWidthRequestedMeasurespec;
        
        // An AT_MOST height passes its limit down to the children. EXACTLY and UNSPECIFIED let
        // each child choose any height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // Each child may take up to the whole content width, so a child wider than that is
                // capped at it.
                childWidthRequestedMeasurespec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
                child.measure(childWidthRequestedMeasurespec, childHeightMeasureSpec);
                int childw = child.getMeasuredWidth();
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);

                // Wrap before placing: with widthSize 300, xpos 250 and childw 80, 330 > 300, so
                // the child starts a new row at the left padding and ypos grows by lineHeight.
                if (xpos + childw > widthSize) {
                    xpos = getPaddingLeft();
                    ypos += lineHeight;
                }

                xpos += childw + lp.horizontalSpacing;
            }
        }
        
        this.lineHeight = lineHeight;
        
        // Height reaches the bottom of the last row (for example, ypos 40 + lineHeight 20 = 60).
        // AT_MOST caps that at heightSize, and EXACTLY always uses heightSize.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = ypos + lineHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (ypos + lineHeight < heightSize) {
                height = ypos + lineHeight;
            } else {
                height = heightSize;
            }
        } else {
            height = heightSize;
        }
        
        // Width always fills the content width, whatever the children need.
        width = widthSize;
        setMeasuredDimension(width, height);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(1, 1); // default of 1px spacing
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only FlowLayoutParams pass this check, so other params are replaced through
        // generateLayoutParams and the casts in onMeasure and onLayout hold.
        return p instanceof FlowLayoutParams;
    }

    // Children inflated from XML or added with plain params get the default spacing.
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return generateDefaultLayoutParams();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        // Wrapping here measures against the full view width, and placement starts from the left
        // and top padding.
        int width = r - l;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // Same wrap rule as onMeasure, using the stored lineHeight so the rows match the
                // measured height.
                if (xpos + childw > width) {
                    xpos = getPaddingLeft();
                    ypos += lineHeight;
                }

                // Children are placed at their measured size, and vertical spacing shows only
                // through the row step.
                child.layout(xpos, ypos, (xpos + childw), (ypos + childh));

                xpos += childw + lp.horizontalSpacing;
            }
        }
    }
}
