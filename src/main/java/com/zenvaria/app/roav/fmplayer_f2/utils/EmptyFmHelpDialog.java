/*
 * Help dialog for an empty FM frequency search. It fills the f2_fm_get_hint2 format string with a
 * start and an end frequency, and the OK text closes it.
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
public class EmptyFmHelpDialog extends Dialog {

    public EmptyFmHelpDialog(Context context) {
        // Passes 0 for both frequencies and theme 0, which is the default dialog theme.
        this(context,0,0,0);
    }

    public EmptyFmHelpDialog(Context context,float start,float end, int themeResId) {
        super(context, themeResId);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.f2_layout_empty_fm_help, null);
        TextView okTv = v.findViewById(R.id.tv_ok);
        TextView frequencyTv=v.findViewById(R.id.frequency_tv);
        String str = context.getResources().getString(R.string.f2_fm_get_hint2);
        // start and end are passed to the format string as floats, and String.format uses the
        // default locale.
        String content =String.format(str, start, end);
        frequencyTv.setText(content);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addContentView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
