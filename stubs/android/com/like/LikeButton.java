// Stand-in for the unserved com.like "LikeButton" library: a clickable word that a tap toggles
// between liked and not liked, telling its OnLikeListener. The word is the content description
// its layout gives it; the layout's text colour is its own colour: a pill filled with that colour
// and a white word when liked, a light pill with a ring and word in that colour when not.
package com.like;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class LikeButton extends AppCompatTextView {
    private final int color;
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getCurrentTextColor();
        int padding = dp(8);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setText(getContentDescription());
        setClickable(true);
        setFocusable(true);
        showState();
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        showState();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.onLikeListener = listener;
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
        // Runs an OnClickListener the app may also have set.
        return super.performClick();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void showState() {
        GradientDrawable pill = new GradientDrawable();
        pill.setCornerRadius(dp(16));
        pill.setStroke(Math.max(1, dp(2)), color);
        pill.setColor(liked ? color : 0xFFF5F5F5);
        setTextColor(liked ? 0xFFFFFFFF : color);
        setBackground(pill);
    }
}
