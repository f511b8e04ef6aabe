// Stand-in for the Like Button library (not the real library): a small working toggle. A click flips the state
// and tells the listener; the state shows as the background colour (red liked, grey not liked).
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LikeButton extends ImageView {

    private static final int COLOR_LIKED = 0xFFE53935;
    private static final int COLOR_NOT_LIKED = 0xFF9E9E9E;

    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        super(context);
        init();
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setBackgroundColor(COLOR_NOT_LIKED);
    }

    /** Sets the state without calling the listener. */
    public void setLiked(boolean liked) {
        this.liked = liked;
        setBackgroundColor(liked ? COLOR_LIKED : COLOR_NOT_LIKED);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        onLikeListener = listener;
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
        super.performClick();
        return true;
    }
}
