package com.ralvidor.forever.free.vpn;

interface AIDLCallback {
    void stateChanged(int state, String msg);
    void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal);
}
