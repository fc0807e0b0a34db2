/*
 * Snaps a horizontally scrolling RecyclerView so the chosen item sits at the viewport center,
 * shifting the first and last items by half of edgePadding. RecyclerView's SnapHelper machinery
 * calls findSnapView and then calculateDistanceToFinalSnap when scrolling settles, and calls
 * findTargetSnapPosition on a fling. All three measure through one cached horizontal
 * OrientationHelper. The EdgeCallback supplied by the owner decides when the list counts as being
 * at its start or end, and that overrides the center search in findSnapView.
 */
package com.my.target.nativeads.views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public final class CenterSnapHelper extends SnapHelper {

    /**
     * Queried on every findSnapView call; while it reports an edge, the first or last laid-out
     * child is chosen without measuring any child.
     */
    @NonNull
    private final EdgeCallback edgeCallback;
    /**
     * Extra offset in pixels; half of it is taken off the first item's snap distance and added to
     * the last item's.
     */
    public final int edgePadding;

    /**
     * Built lazily and reused across calls; it is replaced whenever a different layout manager is
     * passed in.
     */
    @Nullable
    private OrientationHelper horizontalHelper;

    public CenterSnapHelper(int edgePadding, @NonNull CenterSnapHelper.EdgeCallback edgeCallback) {
        this.edgePadding = edgePadding;
        this.edgeCallback = edgeCallback;
    }

    /**
     * A positive result means the child's center lies past the viewport center. Example: padding
     * start 0 and total space 1000 give a parent center of 500; a child starting at 600 with width
     * 200 has center 700, so the distance is 200; at position 0 with edgePadding 40 it becomes 200
     * - 20 = 180. A one-item list only takes the position-0 branch.
     */
    private int computeDistanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager,
                                        @NonNull View targetView, @NonNull OrientationHelper helper) {
        int leftPosition = helper.getDecoratedStart(targetView);
        int width = helper.getDecoratedMeasurement(targetView);
        int childCenter = leftPosition + width / 2;
        int parentCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        int distanceToCenter = childCenter - parentCenter;
        int position = layoutManager.getPosition(targetView);
        if (position == 0) {
            distanceToCenter -= edgePadding / 2;
        } else if (layoutManager.getItemCount() - 1 == layoutManager.getPosition(targetView)) {
            distanceToCenter += edgePadding / 2;
        }
        return distanceToCenter;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Comparing layout managers stops a helper built for an earlier RecyclerView from
        // measuring a different one.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private boolean isForwardFling(@NonNull RecyclerView.LayoutManager layoutManager,
                                   int velocityX, int velocityY) {
        // A velocity of exactly zero counts as a backward fling.
        if (layoutManager.canScrollHorizontally()) {
            return velocityX > 0;
        } else {
            return velocityY > 0;
        }
    }

    @NonNull
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        // Only the x entry is ever filled; y stays 0, and a layout manager that cannot scroll
        // horizontally gets {0, 0}.
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            out[0] = computeDistanceToCenter(layoutManager, targetView,
                    getHorizontalHelper(layoutManager));
        }

        return out;
    }

    @Nullable
    @Override
    public View findSnapView(@NonNull RecyclerView.LayoutManager layoutManager) {
        View closestChild = null;
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            // nothing laid out yet
            return null;
        }

        // Start is checked first, so if the callback reports both edges the first child is chosen.
        if (edgeCallback.isAtStart()) {
            // at start position
            closestChild = layoutManager.getChildAt(0);
        } else if (edgeCallback.isAtEnd()) {
            // at end position
            closestChild = layoutManager.getChildAt(childCount - 1);
        } else {
            // inside carousel
            int distanceToCenter;
            final OrientationHelper helper = getHorizontalHelper(layoutManager);
            // The target is one pixel past the center; with total space 1000 and no padding it is
            // 501.
            int target = helper.getStartAfterPadding() + helper.getTotalSpace() / 2 + 1;
            int absDistanceToCenter = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; i++) {
                final View child = layoutManager.getChildAt(i);
                int childCenter = helper.getDecoratedStart(child) +
                        (helper.getDecoratedMeasurement(child) / 2);
                distanceToCenter = Math.abs(childCenter - target);

                // The strict comparison keeps the earlier child when two are equally close.
                if (distanceToCenter < absDistanceToCenter) {
                    absDistanceToCenter = distanceToCenter;
                    closestChild = child;
                }
            }
        }
        return closestChild;
    }

    @Override
    public int findTargetSnapPosition(@NonNull RecyclerView.LayoutManager layoutManager,
                                      int velocityX, int velocityY) {
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        final OrientationHelper helper = getHorizontalHelper(layoutManager);

        View closestBefore = null;
        View closestAfter = null;
        // These sentinels let the first child on each side replace them; a child at distance 0
        // qualifies as both before and after.
        int distanceBefore = Integer.MIN_VALUE;
        int distanceAfter = Integer.MAX_VALUE;

        // Find child immediately before or after viewport center
        final int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }

            // Distances include the edgePadding shift, so the first and last items are judged at
            // their padded snap points.
            final int distance = computeDistanceToCenter(layoutManager, child, helper);
            if (distance <= 0 && distance > distanceBefore) {
                // Child is before target but closer than previous child
                closestBefore = child;
                distanceBefore = distance;
            }

            if (distance >= 0 && distance < distanceAfter) {
                // Child is after but closer than previous child
                closestAfter = child;
                distanceAfter = distance;
            }
        }

        final boolean forwardDirection = isForwardFling(layoutManager, velocityX, velocityY);
        if (forwardDirection && closestAfter != null) {
            return layoutManager.getPosition(closestAfter);
        }
        if (!forwardDirection && closestBefore != null) {
            return layoutManager.getPosition(closestBefore);
        }
        // No child on the fling side: step one item from the nearest child on the other side
        View targetView = forwardDirection ? closestBefore : closestAfter;
        if (targetView == null) {
            return RecyclerView.NO_POSITION;
        }

        // Example: on a forward fling with no child at or past the center, if the closest earlier
        // child is at position 4, this gives 5, which is returned only if 5 < itemCount.
        int targetViewPos = layoutManager.getPosition(targetView) + (forwardDirection ? 1 : -1);
        if (targetViewPos >= 0 && targetViewPos < itemCount) {
            return targetViewPos;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Implemented by the owner of the carousel; both methods are consulted only in findSnapView.
     */
    public interface EdgeCallback {
        boolean isAtStart();
        boolean isAtEnd();
    }

}
