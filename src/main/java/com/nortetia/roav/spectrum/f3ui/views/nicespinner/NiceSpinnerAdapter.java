/*
 * Adapts a list to the spinner dropdown while hiding the currently selected item: the count is one
 * less than the list, and positions from the inherited selectedIndex onward read one slot further
 * on.
 */
package com.nortetia.roav.spectrum.f3ui.views.nicespinner;

import android.content.Context;

import java.util.List;

/**
 * A custom {@link BaseAdapter} to the spinner
 */
public class NiceSpinnerAdapter<T> extends NiceSpinnerBaseAdapter {

  private final List<T> items;

  public NiceSpinnerAdapter(Context context, List<T> items, int textColor, SpinnerTextFormatter spinnerTextFormatter) {
    super(context, textColor, spinnerTextFormatter);
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.size() - 1;
  }

  @Override
  public T getItem(int position) {
    // With items [a, b, c] and selectedIndex 1, position 0 gives a and position 1 gives c.
    return position >= selectedIndex ? items.get(position + 1) : items.get(position);
  }
  
  @Override
  public T getItemInDataset(int position) {
    return items.get(position);
  }
  
}
