// Stand-in for the Like Button library (not the real library): told when a LikeButton is toggled by a click.
package com.like;

public interface OnLikeListener {

    void unLiked(LikeButton button);

    void liked(LikeButton button);
}
