// Stand-in for the Like Button library (not the real library): told when a LikeButton is toggled by a click.
package com.like;

public interface OnLikeListener {

    /** The button became unliked. */
    void a(LikeButton button);

    /** The button became liked. */
    void b(LikeButton button);
}
