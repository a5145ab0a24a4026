package com.teltazo.android.ux.world;

import android.support.v4.app.Fragment;

/**
 * Landing page of the world tab bar's tab 1. It has no content yet.
 */
public class LandingFragment extends Fragment {
}
