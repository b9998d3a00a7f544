/*
 * Declares an empty class holding only a private log tag constant.
 */
package com.dalterex.libs.player.texture;

public class GyyMediaPlayerTextureLib {
    private static final String TAG = "ExoMediaPlayerText";
}
