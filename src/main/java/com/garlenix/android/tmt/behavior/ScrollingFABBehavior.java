/*
 * Slides a floating action button down off the screen in proportion to how far an AppBarLayout has
 * scrolled up. CoordinatorLayout first asks layoutDependsOn which sibling views the button tracks,
 * then calls onDependentViewChanged each time one of them moves or resizes.
 */
package com.garlenix.android.tmt.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.android.tmt.utils.UIHelper;

/**
 * Moves the FAB out of view in step with the scrolling app bar.
 */
public class ScrollingFABBehavior extends FloatingActionButton.Behavior {

    /**
     * Read once at construction and used as the divisor for the app bar offset, so a zero height
     * would make the ratio infinite or NaN.
     */
    private int toolbarHeight;

    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        this.toolbarHeight = UIHelper.getToolbarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Keeps the base class's dependencies and adds any AppBarLayout, which is what makes the
        // layout call onDependentViewChanged when the bar moves.
        return super.layoutDependsOn(parent, child, dependency) || (dependency instanceof AppBarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {

        boolean retVal = super.onDependentViewChanged(parent, child, dependency);

        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            // The app bar's Y is zero or negative as it scrolls up. With a height of 56, a margin
            // of 16, a toolbar of 56 and Y = -28, the result is -(72) * (-0.5) = 36 px down. At Y
            // = 0 the translation is 0, and at Y = -56 the button moves by its full height plus
            // margin.
            float fabTranslationY = -(child.getHeight() + fabBottomMargin)
                    * (dependency.getY() / (float)toolbarHeight);
            child.setTranslationY(fabTranslationY);
        }
        return retVal;
    }
}
