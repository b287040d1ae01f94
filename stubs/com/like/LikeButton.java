package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for com.github.jd-alexander:LikeButton, which no registry serves: an image that shows
 * liked (red) or unliked (grey); a click toggles it.
 */
public class LikeButton extends ImageView {
    private boolean liked;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
            }
        });
        setLiked(false);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setColorFilter(liked ? Color.RED : Color.GRAY);
    }
}
