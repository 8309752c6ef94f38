/*
 * Drops all bitmaps held in one Picasso instance's memory cache through a single static call that
 * takes that instance.
 */
package com.squareup.picasso;

/**
 * The app's own helper, not part of Picasso. It sits in Picasso's package because Picasso offers
 * no public call that empties its whole memory cache; the cache field is package-private.
 */
public class PicassoTools {

    /**
     * Empties the memory cache of the given instance only; other Picasso instances keep theirs.
     */
    public static void clearCache(Picasso picasso) {
        // A null picasso throws NullPointerException here.
        picasso.cache.clear();
    }
}
