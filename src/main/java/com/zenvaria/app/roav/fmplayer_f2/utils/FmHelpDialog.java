/*
 * Plain FM help dialog: it inflates its layout, adds it at full width, and dismisses itself when
 * the OK text is tapped.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;

/**
 * Dialog类，一个自定义dialog继承于dialog
 */
public class FmHelpDialog extends Dialog {

    public FmHelpDialog(Context context) {
        // Theme 0 means the default dialog theme from the context.
        this(context,0);
    }

    public FmHelpDialog(Context context, int themeResId) {
        super(context, themeResId);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.f2_layout_fm_help, null);
        TextView okTv = v.findViewById(R.id.tv_ok);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addContentView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
