/*
 * Watches touches and scroll-state changes on a RecyclerView once attach registers it as both an
 * item touch listener and a scroll listener. Each event that reaches onInterceptTouchEvent or
 * onTouchEvent is fed to a GestureDetector, whose handler keeps a scrolled flag that decides
 * whether the gesture is intercepted. When a gesture ends with up or cancel, the current child
 * views are walked and the parent may intercept again. A scroll-state change also walks the
 * children. detach removes both registrations.
 */
package app.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchHandler extends RecyclerView.OnScrollListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private GestureHandler gestureListener;
    private RecyclerView recyclerView;
    /**
     * Scaled per display density by ViewConfiguration when attach runs.
     */
    private int touchSlop;

    public static interface TouchListener {
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private boolean notifyIfBothPresent(MotionEvent e1, MotionEvent e) {
            if (e1 != null && e != null) {
                getClass();
            }
            return false;
        }

        /**
         * Read by onInterceptTouchEvent after every event to decide interception.
         */
        boolean isScrolled() {
            return scrolled;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Clears the flag at the start of each gesture, so interception is decided anew for
            // every touch sequence.
            scrolled = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e0, MotionEvent e1, float velocityX, float velocityY) {
            if (notifyIfBothPresent(e0, e1)) {
                getClass();
                throw null;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e0, MotionEvent e1, float distanceX, float distanceY) {
            if (e0 != null && e1 != null) {
                getClass();
            }
            return false;
        }

        private boolean scrolled;

        private GestureHandler() {
            super();
        }
    }

    public RecyclerTouchHandler(Context context, RecyclerTouchHandler.TouchListener touchListener) {
        // Kept in a field so onInterceptTouchEvent can read its scrolled flag after each event.
        gestureListener = new GestureHandler();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    private void handleTouch(RecyclerView recyclerView, MotionEvent e) {
        // The detector sees every event, including the down, before the action checks below, so
        // onDown resets the flag first.
        gestureDetector.onTouchEvent(e);
        int action = e.getAction();
        // getAction keeps the pointer index bits, so only exact codes match.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scanChildren(null);
                // Uses the attached field rather than the parameter, so attach must have run;
                // passing false lets ancestors intercept touches again once the gesture ends.
                this.recyclerView.requestDisallowInterceptTouchEvent(false);
            }
        } else {
            recyclerView.findChildViewUnder(e.getX(), e.getY());
        }
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        handleTouch(recyclerView, e);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        handleTouch(recyclerView, e);
        // Returning true makes RecyclerView send the rest of the gesture to onTouchEvent instead
        // of its children.
        return gestureListener.isScrolled();
    }

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(this);
        this.recyclerView.addOnScrollListener(this);
        // Must run before events arrive, because handleTouch and scanChildren read the stored
        // recyclerView.
        touchSlop = ViewConfiguration.get(this.recyclerView.getContext()).getScaledTouchSlop();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void detach() {
        // A second call finds recyclerView null, so nothing is removed twice.
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(this);
            recyclerView.removeOnScrollListener(this);
        }
        recyclerView = null;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recView, int newState) {
        scanChildren(null);
    }

    public void scanChildren(View view) {
        // Bounds come from getChildCount, so only views currently laid out are visited.
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            recyclerView.getChildAt(i);
        }
    }

    public void setListener(RecyclerTouchHandler.TouchListener listener) {
    }
}
