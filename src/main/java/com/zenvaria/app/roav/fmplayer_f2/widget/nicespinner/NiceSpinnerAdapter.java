package com.zenvaria.app.roav.fmplayer_f2.widget.nicespinner;

import android.content.Context;

import java.util.List;

/**
 * Adapter for the spinner.
 * <br>Based on a simple list, but with the selected item filtered out.
 *
 */
public class NiceSpinnerAdapter<T> extends NiceSpinnerBaseAdapter {

  private final List<T> items;

  public NiceSpinnerAdapter(Context context, List<T> items, int textColor,
                            SpinnerTextFormatter spinnerTextFormatter) {
    super(context, textColor, spinnerTextFormatter);
    this.items = items;
  }

  @Override
  public int getCount() {
    // One row fewer than the data, because the row at selectedIndex is shown in the closed spinner
    // and left out of the dropdown. An empty list gives -1 here.
    return items.size() - 1; // -1 to allow the newly selected item to be displayed in the TextView.
  }

  @Override
  public T getItem(int position) {
    // Dropdown positions from selectedIndex onward skip the selected row. For example, with 4
    // items and selectedIndex 1, positions 0,1,2 map to items 0,2,3.
    if (position >= selectedIndex) {
      return items.get(position + 1);
    }
    return items.get(position);
  }

  @Override
  public T getItemInDataset(int position) {
    return items.get(position);
  }
}
