package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int elapsedMs);
}
