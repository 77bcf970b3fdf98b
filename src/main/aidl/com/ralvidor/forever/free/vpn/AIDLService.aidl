package com.ralvidor.forever.free.vpn;

import com.ralvidor.forever.free.vpn.AIDLCallback;
import com.ralvidor.forever.free.vpn.AIDLProfile;

interface AIDLService {
    int getState();
    void registerCallback(AIDLCallback callback);
    void unregisterCallback(AIDLCallback callback);
    void start(in AIDLProfile profile);
    void stop();
}
