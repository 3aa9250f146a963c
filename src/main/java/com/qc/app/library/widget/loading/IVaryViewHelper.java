/*
 * Declares methods to inflate a layout id, show a given view, report the current layout and
 * restore.
 */
package com.qc.app.library.widget.loading;

import android.content.Context;
import android.view.View;

public interface IVaryViewHelper {

    View getView();

    Context getContext();


    View inflate(int layoutId);

    View getCurrentLayout();


    void restoreView();

    void showLayout(View view);
}
