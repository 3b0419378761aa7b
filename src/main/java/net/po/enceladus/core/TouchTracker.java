/*
 * Static tracker of the first pointer's position: ACTION_DOWN sets the start and last points,
 * ACTION_MOVE updates only the start point, and every call then copies the start point into prev.
 * This state is shared by all callers.
 */
package net.po.enceladus.core;

import android.view.MotionEvent;

public final class TouchTracker {

    private static float startX;
    private static float startY;

    private static float lastX;
    private static float lastY;

    private static float prevX;
    private static float prevY;

    public static void track(MotionEvent ev) {
        // getAction() is compared whole, so actions such as ACTION_UP leave the start point as it
        // is.
        switch(ev.getAction()) {

            case MotionEvent.ACTION_MOVE:
                startX = ev.getX();
                startY = ev.getY();

                float xAdvance = startX - lastX;
                float yAdvance = startY - lastY;

                float gX = startX - prevX;
                float gY = startY - prevY;

                break;
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                lastX = startX;
                lastY = startY;

                // new tap
                break;
        }

        prevX = startX;
        prevY = startY;
    }
}
