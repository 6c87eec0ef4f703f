package com.pili.pldroid.player;

/**
 * The player's public name; MediaPlayer uses it as its wake lock's tag.
 */
public class PLMediaPlayer {
}
