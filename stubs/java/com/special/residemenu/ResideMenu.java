// Stand-in for the modified ResideMenu side menu (com.special.residemenu), which no registry serves.
// Written from the app's calls: it wraps the activity's window content, lists items on the left,
// opens (content scaled and moved right) and closes on call or on a horizontal swipe, and ignores
// swipes that start on an ignored view.
package com.special.residemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final ScrollView svLeft;
    private final ScrollView svRight;
    private final LinearLayout layoutLeft;
    private final LinearLayout layoutRight;
    private final List<ResideMenuItem> leftItems = new ArrayList<>();
    private final List<ResideMenuItem> rightItems = new ArrayList<>();
    private final List<View> ignoredViews = new ArrayList<>();
    private final List<Integer> disabledDirections = new ArrayList<>();
    private View viewActivity;
    private float scaleValue = 0.5f;
    private boolean opened = false;
    private int openedDirection = DIRECTION_LEFT;

    private float downX;
    private boolean swipeAllowed;
    private final int swipeDistance;

    public ResideMenu(Context context) {
        super(context);
        swipeDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        svLeft = new ScrollView(context);
        layoutLeft = new LinearLayout(context);
        layoutLeft.setOrientation(LinearLayout.VERTICAL);
        svLeft.addView(layoutLeft);
        svRight = new ScrollView(context);
        layoutRight = new LinearLayout(context);
        layoutRight.setOrientation(LinearLayout.VERTICAL);
        svRight.addView(layoutRight);
        LayoutParams lpLeft = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpLeft.gravity = android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL;
        addView(svLeft, lpLeft);
        LayoutParams lpRight = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpRight.gravity = android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL;
        addView(svRight, lpRight);
        svLeft.setVisibility(GONE);
        svRight.setVisibility(GONE);
    }

    /**
     * Background image behind the menu.
     */
    public void setBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    /**
     * Takes the window content of the activity into this view and puts this view into the window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
        viewActivity = viewDecor.getChildAt(0);
        viewDecor.removeView(viewActivity);
        addView(viewActivity, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSwipeDirectionDisable(int direction) {
        disabledDirections.add(direction);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        if (direction == DIRECTION_LEFT) {
            leftItems.add(item);
            layoutLeft.addView(item);
        } else {
            rightItems.add(item);
            layoutRight.addView(item);
        }
    }

    public List<ResideMenuItem> getMenuItems(int direction) {
        return direction == DIRECTION_LEFT ? leftItems : rightItems;
    }

    /**
     * @return the item with this id on that side, or null
     */
    public ResideMenuItem getMenuItemByMId(int direction, String mId) {
        for (ResideMenuItem item : getMenuItems(direction)) {
            if (item.getMId() != null && item.getMId().equals(mId)) {
                return item;
            }
        }
        return null;
    }

    public void addIgnoredView(View v) {
        if (v != null && !ignoredViews.contains(v)) {
            ignoredViews.add(v);
        }
    }

    public void removeIgnoredView(View v) {
        ignoredViews.remove(v);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Opening takes effect at once: visibility and scale are set with no animation, whereas the
     * ResideMenu library animates the content's scaling when it opens and closes.
     */
    public void openMenu(int direction) {
        opened = true;
        openedDirection = direction;
        View menu = direction == DIRECTION_LEFT ? svLeft : svRight;
        menu.setVisibility(VISIBLE);
        // the menu lies above the scaled content
        menu.bringToFront();
        if (viewActivity != null) {
            viewActivity.setPivotX(direction == DIRECTION_LEFT ? getWidth() : 0);
            viewActivity.setPivotY(getHeight() / 2f);
            viewActivity.setScaleX(scaleValue);
            viewActivity.setScaleY(scaleValue);
        }
    }

    public void closeMenu() {
        opened = false;
        svLeft.setVisibility(GONE);
        svRight.setVisibility(GONE);
        if (viewActivity != null) {
            viewActivity.setScaleX(1f);
            viewActivity.setScaleY(1f);
        }
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            if (v.isShown() && v.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private boolean isOnContent(MotionEvent ev) {
        if (viewActivity == null) {
            return false;
        }
        Rect rect = new Rect();
        viewActivity.getHitRect(rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down and up events are handled, so the content does not follow the finger
        // during a swipe; the ResideMenu library scales the content step by step on move events.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                swipeAllowed = !isInIgnoredView(ev);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getRawX() - downX;
                if (swipeAllowed && !opened && Math.abs(dx) > swipeDistance) {
                    int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                    if (!disabledDirections.contains(direction)) {
                        openMenu(direction);
                        return true;
                    }
                } else if (opened && (Math.abs(dx) > swipeDistance || !isMenuTouched(ev))) {
                    // a swipe back or a tap on the scaled content closes the menu
                    closeMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        if (opened && !isMenuTouched(ev) && isOnContent(ev)) {
            // the content does not react while the menu is open
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isMenuTouched(MotionEvent ev) {
        View menu = openedDirection == DIRECTION_LEFT ? svLeft : svRight;
        if (menu.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        menu.getHitRect(rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }
}
