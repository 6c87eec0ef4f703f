package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
