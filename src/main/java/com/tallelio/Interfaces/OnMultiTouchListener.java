/*
 * Listener for touch gestures: plain touch, pinch and two-finger scroll, plus access to the
 * previous MotionEvent.
 */
package com.tallelio.Interfaces;

import android.view.MotionEvent;

import java.util.EventListener;

public interface OnMultiTouchListener extends EventListener {
        boolean onTouchEvent(MotionEvent event);
        boolean onPinch(MotionEvent event);
        boolean onTwoFingerScroll(MotionEvent event);
        public MotionEvent getPreviousEvent() ;
    }
