package com.qc.app.bt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qc.app.bt.dao.CommonBean;
import com.qc.app.library.R;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import java.util.List;

/**
 * Rows of the title drop-down (TopMiddlePopup): one saved device per row, the device in use
 * (its name is the stored current device name) drawn in the select colour, the others in the
 * no-select colour. The colours are colour resource ids.
 */
public class DeviceConnectedAdapter extends BaseAdapter {

    private Context context;
    private List<CommonBean> list;
    private int selectColor;
    private int noSelectColor;

    public DeviceConnectedAdapter(Context context, List<CommonBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setNoSelectColor(int noSelectColor) {
        this.noSelectColor = noSelectColor;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_connected, parent, false);
        }
        TextView nameTv = convertView.findViewById(R.id.device_connected_name_tv);
        String name = list.get(position).getName();
        nameTv.setText(name);
        boolean current = name != null
                && name.equals(CommonPreferenceUtil.getIntance(context).getBluetoothDeviceName());
        nameTv.setTextColor(context.getResources().getColor(current ? selectColor : noSelectColor));
        return convertView;
    }
}
