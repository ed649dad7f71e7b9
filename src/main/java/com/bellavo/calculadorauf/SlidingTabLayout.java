package com.bellavo.calculadorauf;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Tab strip for the pager. CurrencyApp only declares a field of this type.
 */
public class SlidingTabLayout extends HorizontalScrollView {
  public SlidingTabLayout(Context context) {
    super(context);
  }
}
