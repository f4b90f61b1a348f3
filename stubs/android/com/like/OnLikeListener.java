// Stand-in for the unserved com.like "LikeButton" library: the callback a LikeButton
// calls when a tap turns it on (liked) or off (unLiked).
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
