/*
 * Help dialog that shows a fixed layout and closes when OK is tapped.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;

public class FmHelpDialog extends Dialog {

    public FmHelpDialog(Context context) {
        this(context, 0);
    }

    public FmHelpDialog(final Context context, int themeResId) {
        super(context, themeResId);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.f3_layout_fm_help, null);
        TextView ok = (TextView) layout.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The layout was inflated with no parent, so these params set it to full width and content
        // height.
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
