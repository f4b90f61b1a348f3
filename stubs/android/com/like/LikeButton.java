// Stand-in for the unserved com.like "LikeButton" library: a clickable image that a tap
// toggles between liked and not liked, telling its OnLikeListener. It shows its state as one
// solid oval drawn in code: red when liked, light grey with a darker ring when not.
package com.like;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LikeButton extends AppCompatImageView {
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    private void showState() {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        if (liked) {
            oval.setColor(0xFFE53935);
        } else {
            oval.setColor(0xFFBDBDBD);
            oval.setStroke(Math.max(1, Math.round(2 * getResources().getDisplayMetrics().density)), 0xFF616161);
        }
        setImageDrawable(oval);
    }
}
