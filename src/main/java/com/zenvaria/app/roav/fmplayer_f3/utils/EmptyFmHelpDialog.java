/*
 * Help dialog that shows a hint built from a frequency range and closes when OK is tapped.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;

public class EmptyFmHelpDialog extends Dialog {

    public EmptyFmHelpDialog(Context context) {
        // The one-argument form passes 0 for both frequencies, so the hint shows zero values,
        // along with the default theme.
        this(context, 0, 0, 0);
    }

    public EmptyFmHelpDialog(final Context context, float minFrequency, float maxFrequency, int themeResId) {
        super(context, themeResId);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.f3_layout_empty_fm_help, null);
        TextView ok = (TextView) layout.findViewById(R.id.tv_ok);
        TextView frequencyTv = (TextView) layout.findViewById(R.id.frequency_tv);
        String str = context.getResources().getString(R.string.f3_fm_get_hint2);
        // The resource string is formatted with the default locale, with min first and max second,
        // so its placeholders must take two floats in that order.
        frequencyTv.setText(String.format(str,minFrequency,maxFrequency));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
