package com.cynerex.steinsgate.otherclass;

import org.kd.layers.KDView;

// Paged scroll view named by TTScrollViewDataSource.
public class TTScrollView extends KDView {
}
