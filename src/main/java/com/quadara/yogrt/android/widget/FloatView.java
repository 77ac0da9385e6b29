/*
 * Floating image button that the six-argument constructor adds straight to the WindowManager. It
 * can be dragged, snaps to the nearer side edge on release, and after 2.5 s idle slides half off
 * that edge and dims to 0.4 alpha. Drag moves and the snap steps from the background thread in
 * autoMoveToSide all go as MSG_UPDATE_POS messages to mHandler, which calls updateWindowPos;
 * mHideHandler on the main looper runs the hide timer. A touch cancels the timer and brings the
 * view back, and onDestroy stops the timer and the snap thread and removes the view.
 */
package com.quadara.yogrt.android.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class FloatView extends AppCompatImageView {



    private View.OnClickListener onClickListener;
    private WindowManager mWm;
    private WindowManager.LayoutParams mParam;
    /**
     * Set by each snap; picks which side the hide animation slides toward.
     */
    private boolean isOnLeft = true;
    private int screenWidth;
    private int screenHeight;
    /**
     * Status-bar height when the host activity is not fullscreen, otherwise 0; it is subtracted
     * from raw screen y to get the window y.
     */
    public int mTitleHeight;
    /**
     * False while a finger is down, so waitToHideWindow schedules nothing during a drag.
     */
    private boolean canHide;

    private static final int MSG_UPDATE_POS = 1;
    private static final int SPEED = 100;
    private static final int MSG_WINDOW_HIDE = 2;
    /**
     * Delay in ms before the view slides half off the edge.
     */
    private static final int WAIT_TIME = 2500;
    private boolean moveable;
    /**
     * The latest snap thread; it is interrupted before a new snap starts and in onDestroy.
     */
    private Thread mSnapThread;
    /**
     * Hidden state as last requested, set as soon as an animation starts.
     */
    private boolean isHide;
    /**
     * True when ACTION_DOWN revealed a hidden view, so that release does not count as a click.
     */
    boolean isFistShow = false;
    float lastX;
    float lastY;


    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setWindowHide(true);
        }
    };


    /**
     * The no-arg Handler binds to the constructing thread's looper, so the constructor must run on
     * a looper thread. Moves posted from autoMoveToSide's thread reach updateViewLayout through
     * here, while the view is still in the window.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_POS:
                    if (getParent() != null)
                        updateWindowPos(msg.arg1, msg.arg2);

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Bound to the main looper whatever thread builds the view, and used only for the hide timer.
     */
    private Handler mHideHandler = new Handler(Looper.getMainLooper());

    public FloatView(Context context, int imageResourceId, int x, int y, boolean moveable, View.OnClickListener onClickListener) {
        super(context);
        init();
        this.onClickListener = onClickListener;
        this.moveable = moveable;
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParam = new WindowManager.LayoutParams();
        mParam.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app; FLAG_LAYOUT_NO_LIMITS lets the window
        // reach past the screen edge.
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParam.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        mParam.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mParam.alpha = 1.0F;
        // With TOP|LEFT gravity, mParam.x and y are the window's top-left corner.
        mParam.gravity = Gravity.TOP | Gravity.LEFT;
        mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setImageResource(imageResourceId);
        screenWidth = mWm.getDefaultDisplay().getWidth();
        screenHeight = mWm.getDefaultDisplay().getHeight();
        Log.i("dai", "screenWidth : " + screenWidth);
        Log.i("dai", "screenHeight : " + screenHeight);

        // A context that is not an Activity counts as fullscreen, so mTitleHeight stays 0.
        boolean isFullSceen = true;
        if( context instanceof Activity){
            if( (((Activity)context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN){
                isFullSceen = true;
            }else{
                isFullSceen = false;
            }
        }

        if( !isFullSceen ) {
            // status bar height is read from the internal dimen resources
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = Integer.parseInt(field.get(obj).toString());
                mTitleHeight = getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Log.i("dai", "window heigth : " + screenHeight);
        mParam.x = x;
        mParam.y = y;
        setOnClickListener(onClickListener);
        // The hide timer starts right away, so an untouched view hides after 2.5 s wherever it was
        // placed.
        canHide = true;
        waitToHideWindow();
        // The view is added last, after every layout parameter is set.
        mWm.addView(this, mParam);
    }

    public FloatView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    public float x;
    public float y;
    public float startX;
    public float startY;

    private float mTouchStartX;
    private float mTouchStartY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels any pending hide; setWindowHide(false) returns true only if the view was
                // hidden.
                mHideHandler.removeCallbacksAndMessages(null);
                if (setWindowHide(false)) {
                    isFistShow = true;
                }
                handleAlpha();
                mDownTime = System.currentTimeMillis();
                canHide = false;
                xInView = event.getX();
                yInView = event.getY();

                xDown = event.getRawX();
                yDown = event.getRawY();
                setAlpha(1.0f);
                break;

            case MotionEvent.ACTION_MOVE:


                // Moving starts only once the finger drifts more than 10 px from the down point in
                // view coordinates.
                if (Math.abs(xInView - event.getX()) > 10 || Math.abs(yInView - event.getY()) > 10) {
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_POS;
                    // x keeps the finger at the same horizontal offset inside the view and is
                    // clamped to 0..screenWidth-width.
                    int x = (int) (event.getRawX() - xInView);
                    if (x <= 0) {
                        x = 0;
                    }
                    if (x >= screenWidth - getWidth()) {
                        x = screenWidth - getWidth();
                    }
                    msg.arg1 = x;
                    // y centres the view on the finger: rawY 500, status bar 60 and height 120
                    // give 500-60-60 = 380.
                    int y = (int) (event.getRawY() - mTitleHeight - getHeight() / 2);
                    if (y <= 0) {
                        y = 0;
                    }
                    if (y >= screenHeight - mTitleHeight - getHeight()) {
                        y = screenHeight - mTitleHeight - getHeight();
                    }
                    msg.arg2 = y;
                    mHandler.sendMessage(msg);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            // Cancel and up both let the view hide again and snap to an edge.
            case MotionEvent.ACTION_UP:
                long current = System.currentTimeMillis();

                    // A click needs a release (not a cancel) under 800 ms, under 10 px of movement
                    // on the screen, and a release within width+10 px of a screen edge. For
                    // example, rawX < 130 or > 950 with width 120 on a 1080 px screen.
                    if (event.getAction() == MotionEvent.ACTION_UP && current - mDownTime < 800
                            && Math.abs(xDown - event.getRawX()) < 10
                            && Math.abs(yDown - event.getRawY()) < 10) {
                        if((event.getRawX() < getWidth() +10 || event.getRawX() > screenWidth - getWidth() - 10) && !isFistShow){
                            // click event
                            performClick();
                        }

                    }


                // canHide is set before the snap so that updateWindowPos at the edge can schedule
                // the hide.
                canHide = true;
                isFistShow = false;
                autoMoveToSide();
                break;
            default:
                break;
        }
        // Every event is consumed so the whole gesture arrives here; clicks reach the listener
        // only through performClick.
        return true;
    }

    public void onDestroy() {
        mHideHandler.removeCallbacksAndMessages(null);
        if (mSnapThread != null) {
            mSnapThread.interrupt();
        }
        mWm.removeView(this);
    }

    /**
     * The hide timer restarts only when the new x is on an edge; positions in the middle leave it
     * alone.
     */
    private void updateWindowPos(float x, float y) {
        mParam.x = (int) (x);
        mParam.y = (int) (y);

        if (x <= 0) {
            waitToHideWindow();
        } else if (x >= screenWidth - getWidth()) {
            waitToHideWindow();
        }

        mWm.updateViewLayout(this, mParam);
    }


    /**
     * Runs on a background thread and moves 10 px per step about every 1 ms. The side is chosen by
     * comparing the view's centre with the screen centre, on the UI thread before it starts. y
     * stays fixed, and the last message lands exactly on the edge. A newer snap stops an older one.
     */
    private void autoMoveToSide() {
        if (mSnapThread != null) {
            mSnapThread.interrupt();
        }
        // The location array is shared with the thread and changed only by it after start.
        final int[] location = new int[2];
        getLocationOnScreen(location);
        // Width 120 at x 400 on a 1080 px screen: centre 460 < 540, so it steps left 390, 380, and
        // so on to 0.
        isOnLeft = location[0] + getWidth() / 2 < screenWidth / 2;
        final int speed = isOnLeft ? -10 : 10;
        mSnapThread = new Thread() {

            @Override
            public void run() {
                while (true) {
                    location[0] += speed;
                    int x = location[0];
                    // Screen y minus the status bar gives back the window y, keeping the height
                    // unchanged.
                    int y = location[1] - mTitleHeight;
                    if( speed < 0 && x <= 0){
                        x = 0;
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_POS;
                        msg.arg1 = x;
                        msg.arg2 = y;
                        mHandler.sendMessage(msg);

                        break;
                    }

                    if( speed > 0 && x >= screenWidth- getWidth()){
                        x = screenWidth - getWidth();
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_POS;
                        msg.arg1 = x;
                        msg.arg2 = y;
                        mHandler.sendMessage(msg);
                        break;
                    }


                    Message msg = new Message();
                    msg.what = MSG_UPDATE_POS;
                    msg.arg1 = x;
                    msg.arg2 = y;
                    mHandler.sendMessage(msg);
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        // An interrupt is seen at the next sleep and ends the thread without
                        // sending an edge message.
                        return;
                    }
                }
            }
        };
        mSnapThread.start();
    }

    /**
     * Restarts the 2.5 s timer, or does nothing while a finger is down or the view is already
     * hidden.
     */
    private void waitToHideWindow() {
        if (!canHide || isHide) {
            return;
        }
        mHideHandler.removeCallbacksAndMessages(null);
        mHideHandler.postDelayed(mHideRunnable, WAIT_TIME);
    }

    private void handleAlpha() {
        if (isHide) {
            setAlpha(0.4f);

        } else {
            setAlpha(1.0f);
        }
    }

    private long mDownTime;
    private float xInView;
    private float yInView;
    private float xDown;
    private float yDown;



    /**
     * Returns true only when the state changes and an animation starts.
     */
    private boolean setWindowHide(boolean hide) {

        if (isHide == hide) {
            return false;
        }

        return setWindow(hide);

    }

    /**
     * Hiding moves translationX from 0 to width*side and back to width/2*side over 500 ms; width
     * 120 on the right gives 0, 120, 60. Showing goes from half back to 0 in 200 ms.
     */
    private boolean setWindow(final boolean hide) {

        isHide = hide;
        int side = isOnLeft ? -1 : 1;
        ObjectAnimator animator;
        if (hide) {
            animator = ObjectAnimator.ofFloat(this, "translationX", 0, getWidth() * side, getWidth() / 2 * side);
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alpha follows the state once the slide ends, and if a touch changed isHide
                    // meanwhile, the current state is animated again.
                    handleAlpha();
                    if (isHide != hide)
                        setWindow(isHide);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            animator = ObjectAnimator.ofFloat(this, "translationX", getWidth() / 2 * side, 0);
            animator.setDuration(200);
        }
        animator.start();
        return true;

    }

}
