/*
 * Positions its first child, the camera view, centered inside its own bounds at a chosen
 * width-to-height ratio, shrinking either the width or the height and leaving equal bars on the
 * other sides. setAspectRatio stores the ratio and requests a layout. onLayout then reads the
 * ratio and calls layout on the child directly with the computed box. Without a child, layout
 * falls back to the FrameLayout behavior.
 */
package io.gartarex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

class AspectFrameLayout extends FrameLayout {

    private static final String TAG = AspectFrameLayout.class.getSimpleName();

    private double aspectRatio = 1;
    private boolean needToUpdate;

    /**
     * Bounds from the last pass that laid out the child.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null when the layout has no children, which sends onLayout to the FrameLayout path.
     */
    public View getCameraView() {
        return getChildAt(0);
    }

    /**
     * The ratio is width divided by height, -1 fills the view, and other negative values throw.
     * Setting a ratio forces a new layout pass.
     */
    public void setAspectRatio(double aspectRatio) {

        if (aspectRatio < 0 && aspectRatio != -1) {
            throw new IllegalArgumentException();
        }

        FKLogger.verbose(TAG, "Set aspect ratio to " + aspectRatio + " (was " + this.aspectRatio
                + ", 1/X=" + (1 / aspectRatio));

        needToUpdate = true;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final View child = getCameraView();

        if (l != left || r != right || t != top || b != bottom) {
            needToUpdate = true;
        }

        needToUpdate = true;

        FKLogger.verbose(TAG, "onLayout child: " + (child != null)
                + ", mNeedToUpdate: " + needToUpdate + ", targetAspect: " + aspectRatio);

        // needToUpdate is forced true just above, so every pass that has a child repositions it.
        if (child != null && needToUpdate) {

            // Sizes come from parent coordinates, but the box computed below is relative to this
            // layout and starts at 0.
            final int width = r - l;
            final int height = b - t;

            FKLogger.verbose(TAG, "Camera container layout changed ? " + changed
                    + ", size: " + width + "x" + height + ", l:" + l + ", t:" + t + ", r:" + r + ", b:" + b);

            left = l;
            top = t;
            right = r;
            bottom = b;
            needToUpdate = false;

            int previewWidth = width, previewHeight = height;

            double viewAspectRatio = (double)width / height;

            double dresultWidth, dresultHeight;

            // -1 means "fill the view", i.e. keep the view's own aspect ratio
            double targetAspect = aspectRatio == -1 ? viewAspectRatio : aspectRatio;

            // A view wider than the target keeps full height and narrows the child; otherwise it
            // keeps full width and shortens it. For example, 1080x1920 with ratio 0.75 gives
            // height 1440, t = 240, b = 1680.
            if (viewAspectRatio > targetAspect) {
                // A ratio of 0 gives width 0, so l and r both land on the horizontal center.
                dresultWidth = previewHeight * targetAspect;
                l = (int) ((0.5 * (previewWidth - dresultWidth)));
                r = (int) ((0.5 * (previewWidth + dresultWidth)));
                t = 0;
                b = height;
            } else {
                dresultHeight = previewWidth / targetAspect;
                t = (int) ((0.5 * (previewHeight - dresultHeight)));
                b = (int) ((0.5 * (previewHeight + dresultHeight)));
                l = 0;
                r = width;
            }

            FKLogger.verbose(TAG, "Scale camera view @ " + (r - l) + "x" + (b - t));
            child.layout(l, t, r, b);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Takes the spec size for EXACTLY, the smaller of the suggested minimum and the limit for
     * AT_MOST, and the minimum for UNSPECIFIED; the children are not measured here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        FKLogger.verbose(TAG, "onMeasure: " + width + "x" + height);
        setMeasuredDimension(width, height);
    }
}
