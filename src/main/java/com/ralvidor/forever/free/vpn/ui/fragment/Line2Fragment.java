package com.ralvidor.forever.free.vpn.ui.fragment;

/** The line screen's tab of the free regions: the same list as Line1Fragment's. */
public class Line2Fragment extends Line1Fragment {
}
