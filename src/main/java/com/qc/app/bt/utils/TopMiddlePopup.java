/*
 * Full-width drop-down popup that lists stored devices through DeviceConnectedAdapter and reports
 * which row the user taps. The constructor sets the adapter colours and builds the window, show
 * anchors it below a view, and a tap goes to the registered callback before the popup closes.
 */
package com.qc.app.bt.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qc.app.bt.adapter.DeviceConnectedAdapter;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.library.R;
import com.qc.app.library.popupdialog.util.DpUtils;

import java.util.List;

public class TopMiddlePopup extends PopupWindow implements ListView.OnItemClickListener {

    private Context context;
    private ListView listView;
    private DeviceConnectedAdapter adapter;
    private OnItemClickListener listener;
    private LayoutInflater inflater;

    /**
     * status is a colour resource used for the window background, while color and color2 go to the
     * adapter as the selected and unselected colours.
     */
    public TopMiddlePopup(Context context, int status, int color, int color2, List<CommonBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        adapter = new DeviceConnectedAdapter(context, list);
        adapter.setSelectColor(color);
        adapter.setNoSelectColor(color2);
        initPopupWindow(status);
    }

    /**
     * Takes a drawable resource id and applies it to the list view. This is separate from the
     * window background set at construction.
     */
    public void setBackground(int status) {
        Drawable drawable = context.getResources().getDrawable(status);
        listView.setBackground(drawable);
    }

    private void initPopupWindow(int color) {
        //设置contentView
        View contentView = inflater.inflate(R.layout.layout_popup_window, null);
        listView = contentView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is fixed at 55 dp per row when the popup is built; for example, 3 items give
        // 165 dp before conversion to pixels. Later changes to the list do not resize the window.
        setHeight(DpUtils.dpToPx(context, adapter.getCount() * 55));
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(color)));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        update();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, a tap is ignored and the popup stays open.
        if (listener != null) {
            listener.onItemClick(view, position);
            dismiss();
        }
    }

    public void show(View view) {
        if (view != null) {
            showAsDropDown(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.listener = li;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
