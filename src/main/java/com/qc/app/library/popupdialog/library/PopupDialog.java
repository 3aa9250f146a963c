package com.qc.app.library.popupdialog.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qc.app.library.R;

import java.util.List;

/**
 * A choice list sliding up from the bottom of the screen with a cancel row. Picking an entry
 * closes the list and reports the entry's position.
 */
public class PopupDialog extends Dialog {

    /** Told which entry was picked. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<String> items;
    private OnItemClickListener onItemClickListener;

    public PopupDialog(Context context, List<String> items) {
        super(context);
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes ahead of
        // setContentView; without it the dialog keeps a title area.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();

        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list closes on every pick, even with no listener set; the listener runs
                // after dismiss has been asked for.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });

        TextView cancel = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        cancel.setText(R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gap of 8 dp between the list and the cancel row, truncated to whole pixels: at density
        // 2.625 it is 21 px.
        cancelParams.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        root.addView(cancel, cancelParams);
        setContentView(root);

        Window window = getWindow();
        // Transparent so the gap above the cancel row shows what lies behind, not the dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Full screen width; the height follows the content, so a long list decides how tall the
        // sheet grows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
