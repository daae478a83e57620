// Stand-in for the menu item of the modified ResideMenu side menu (com.special.residemenu), which no
// registry serves. Written from the app's calls: an optional icon and a title, found by its module id.
package com.special.residemenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

    private final String mId;
    private final TextView tvTitle;

    /**
     * @param icon drawable resource, 0 = no icon
     * @param mId  id the item is found by (getMenuItemByMId)
     */
    public ResideMenuItem(Context context, int icon, String title, String mId) {
        super(context);
        this.mId = mId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        if (icon != 0) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(icon);
            addView(iv);
        }
        tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(20);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setPadding(pad, 0, 0, 0);
        addView(tvTitle);
    }

    public String getMId() {
        return mId;
    }

    public CharSequence getTitle() {
        return tvTitle.getText();
    }

    public void setTitleTextColor(int color) {
        tvTitle.setTextColor(color);
    }

    public int getTitleTextColor() {
        return tvTitle.getCurrentTextColor();
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        tvTitle.setShadowLayer(radius, dx, dy, color);
    }
}
