/*
 * Plain stand-in for YouTubeInitializationResult of the YouTube Android Player API
 * (com.google.android.youtube.player), which no registry serves. The stand-in player always
 * initialises, so no result is ever reported.
 */
package com.google.android.youtube.player;

/**
 * Has none of the library's result constants.
 */
public enum YouTubeInitializationResult {
}
