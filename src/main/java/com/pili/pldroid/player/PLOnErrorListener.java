package com.pili.pldroid.player;

public interface PLOnErrorListener {
    void onError(int code);
}
