package com.game.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Replaces Robolectric's TabHost stand-in so the real TabHost starts intent tabs.
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {}
