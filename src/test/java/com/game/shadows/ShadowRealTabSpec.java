package com.game.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

// Replaces Robolectric's TabSpec stand-in so tab specs keep their real content.
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {}
