/*
 * Draws a focus frame over whichever descendant of a content view holds focus. attachTo adds a
 * single border view to the window's content frame, or to the content's parent, at size zero. It
 * then registers focus, scroll, layout and touch-mode listeners on the content's view tree, and
 * each listener ends in moveTo. moveTo sizes the border to the focused view and translates it to
 * that view's window position, measured relative to the host. The border is hidden whenever no
 * child inside content has focus or the window is in touch mode.
 */
package com.zenribex.airdiskhdd.metro;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * TV focus border: a view drawn over whichever child of the attached view has focus. It lives in
 * the window's content frame and follows focus, scroll and layout changes; it hides in touch mode.
 */
public class MetroViewBorderImpl implements IMetroViewBorder {

    /**
     * The one overlay view this class moves and resizes. It is shared by every listener that
     * attachTo registers.
     */
    private final View mBorder;

    public MetroViewBorderImpl(Context context) {
        // The border can take neither focus nor clicks, so it never steals them from the views it
        // covers. It starts invisible until moveTo finds a focused child.
        mBorder = new View(context);
        mBorder.setFocusable(false);
        mBorder.setClickable(false);
        mBorder.setVisibility(View.INVISIBLE);
    }

    public void setBackgroundResource(int resId) {
        mBorder.setBackgroundResource(resId);
    }

    /** Starts following the focus inside content. */
    public void attachTo(final View content) {
        // android.R.id.content is the frame that holds the activity layout. If the lookup finds no
        // ViewGroup, the content's own parent is used as host.
        View frame = content.getRootView().findViewById(android.R.id.content);
        final ViewGroup host = frame instanceof ViewGroup ? (ViewGroup) frame : (ViewGroup) content.getParent();
        onAttach(host, content);

        ViewTreeObserver observer = content.getViewTreeObserver();
        observer.addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                onFocusChanged(host, content, newFocus);
            }
        });
        observer.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                MetroViewBorderImpl.this.onScrollChanged(host, content);
            }
        });
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayout(host, content);
            }
        });
        observer.addOnTouchModeChangeListener(new ViewTreeObserver.OnTouchModeChangeListener() {
            @Override
            public void onTouchModeChanged(boolean isInTouchMode) {
                MetroViewBorderImpl.this.onTouchModeChanged(host, content, isInTouchMode);
            }
        });
    }

    @Override
    public void onAttach(View host, View content) {
        // The border is added only when it has no parent, so a second attachTo does not add it
        // twice. It starts at size 0, top-left, and moveTo gives it its real size.
        if (mBorder.getParent() == null) {
            ((ViewGroup) host).addView(mBorder, new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.LEFT));
        }
    }

    @Override
    public void OnDetach(View host, View content) {
        ((ViewGroup) host).removeView(mBorder);
    }

    @Override
    public void onLayout(View host, View content) {
        // A layout pass can move or resize the focused view without any focus change, so the
        // border is placed again.
        moveTo(host, content, content.findFocus());
    }

    @Override
    public void onScrollChanged(View host, View content) {
        moveTo(host, content, content.findFocus());
    }

    @Override
    public void onFocusChanged(View host, View content, View view) {
        moveTo(host, content, view);
    }

    @Override
    public void onTouchModeChanged(View host, View content, boolean touchable) {
        // Entering touch mode hides the border. Leaving it shows the border again over the current
        // focus.
        if (touchable) {
            mBorder.setVisibility(View.INVISIBLE);
        } else {
            moveTo(host, content, content.findFocus());
        }
    }

    /** Puts the border over view, when view is a focused child inside content. */
    private void moveTo(View host, View content, View view) {
        // view == content means content itself has focus rather than one of its children. Focus
        // outside content, or touch mode, also hides the border.
        if (view == null || view == content || !isInside(content, view) || content.isInTouchMode()) {
            mBorder.setVisibility(View.INVISIBLE);
            return;
        }
        // Both positions are window coordinates, so their difference is the offset inside host.
        // Example: host at (0, 80) and view at (120, 300) give a translation of (120, 220).
        int[] hostLoc = new int[2];
        int[] viewLoc = new int[2];
        host.getLocationInWindow(hostLoc);
        view.getLocationInWindow(viewLoc);
        ViewGroup.LayoutParams lp = mBorder.getLayoutParams();
        // setLayoutParams requests a layout, and that fires onLayout and moveTo again. Changing
        // the params only when the size differs makes the second pass find them equal, so no loop
        // forms.
        if (lp.width != view.getWidth() || lp.height != view.getHeight()) {
            lp.width = view.getWidth();
            lp.height = view.getHeight();
            mBorder.setLayoutParams(lp);
        }
        mBorder.setTranslationX(viewLoc[0] - hostLoc[0]);
        mBorder.setTranslationY(viewLoc[1] - hostLoc[1]);
        mBorder.setVisibility(View.VISIBLE);
    }

    private static boolean isInside(View content, View view) {
        // The walk stops at the first parent that is not a View, which is the view root above the
        // top view.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == content) return true;
        }
        return false;
    }
}
