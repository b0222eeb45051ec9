/*
 * Maps a club uid to the drawable of its avatar. Every uid, 0 included, yields the same bundled
 * drawable, so no picture is loaded over the network.
 */
package com.qq.reader.module.sns.officialclub.utils;

import com.ixlefen.fangtang.R;

/** The pictures of the official clubs, which the app holds itself. */
public class ClubImageResolver {

    /** The avatar of the club clubUid (every club shows the official club's avatar). */
    public static int getClubAvatarResId(long clubUid) {
        return R.drawable.official_club_avatar;
    }
}
