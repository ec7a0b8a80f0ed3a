/*
 * Keeps the cursor position, current direction and step length, and drives movement with one
 * self-reposting task on the main looper. A direction key starts it. Each step moves, clamps,
 * reports, lengthens the step and schedules the next. Key release or release() cancels it, and
 * setPosition jumps the cursor directly.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.KeyEvent;

/**
 * Moves the virtual cursor while D-pad keys are held, faster the longer they are held, and keeps
 * it inside the content. Each position goes to the listener with the part of the step the content
 * edge cut off, which a client may use to scroll.
 */
class VirtualCursorPositionController {
    /** Time between two steps while a key is held, about one frame. */
    private static final int STEP_INTERVAL_MS = 16;
    /** The first step in pixels; each following step is one pixel longer, up to MAX_STEP. */
    private static final int MIN_STEP = 2;
    /**
     * Starting at 2, the step reaches this cap after 22 steps, about 350 ms of holding.
     */
    private static final int MAX_STEP = 24;

    private final VirtualCursor.Client listener;
    private final Handler handler;
    /**
     * Held by reference, so a later change to this Point applies from the next clamp on.
     */
    private final Point contentSize;
    private final Point position = new Point();
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the posted step.
     */
    private final Runnable stepTask = this::step;
    private int directionX;
    private int directionY;
    /** Length of the next step; 0 while no key is held. */
    private int stepLength;

    VirtualCursorPositionController(VirtualCursor.Client listener, Context context,
            Point contentSize) {
        this.listener = listener;
        this.handler = new Handler(context.getMainLooper());
        this.contentSize = contentSize;
    }

    /**
     * A second direction key held with the first moves the cursor diagonally. Other keys are
     * ignored.
     */
    void onButtonDown(KeyEvent event) {
        // Left then right sets directionX to 1, so the last key pressed on an axis wins.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                directionX = -1;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                directionX = 1;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                directionY = -1;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                directionY = 1;
                break;
            default:
                return;
        }
        // Key repeats while moving only keep the direction; the running steps go on.
        if (stepLength == 0) {
            stepLength = MIN_STEP;
            step();
        }
    }

    void onButtonUp() {
        // Any key up ends all movement, so releasing one of two keys held for a diagonal stops the
        // cursor too.
        handler.removeCallbacks(stepTask);
        directionX = 0;
        directionY = 0;
        stepLength = 0;
    }

    void setPosition(Point point) {
        position.set(clamp(point.x, contentSize.x), clamp(point.y, contentSize.y));
        // Reported with zero overflow, even when the point was clamped.
        listener.onPositionUpdate(position.x, position.y, 0, 0);
    }

    void release() {
        onButtonUp();
    }

    private void step() {
        // Example: x at 5 moving left with step 9 gives a target of -4, clamped to 0, so -4
        // reaches the listener as the cut-off part.
        final int targetX = position.x + directionX * stepLength;
        final int targetY = position.y + directionY * stepLength;
        position.set(clamp(targetX, contentSize.x), clamp(targetY, contentSize.y));
        listener.onPositionUpdate(position.x, position.y, targetX - position.x,
                targetY - position.y);
        // The step keeps growing even while the cursor is stuck at an edge.
        stepLength = Math.min(stepLength + 1, MAX_STEP);
        handler.postDelayed(stepTask, STEP_INTERVAL_MS);
    }

    private static int clamp(int value, int size) {
        // Limits value to 0..size-1; with a size of 0 the upper bound is -1 and max then gives 0.
        return Math.max(0, Math.min(value, size - 1));
    }
}
