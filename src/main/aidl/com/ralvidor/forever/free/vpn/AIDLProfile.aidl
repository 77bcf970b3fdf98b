package com.ralvidor.forever.free.vpn;

parcelable AIDLProfile;
