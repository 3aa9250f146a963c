/*
 * Connects DeleteAccountActivity's two click handlers to their views: the back icon calls
 * deleteBack and the delete button calls deleteAccount. Each goes through a
 * DebouncingOnClickListener, which ignores repeated taps arriving in quick succession. unbind
 * removes both listeners and may be called only once.
 */
package com.zenvaria.app.roav.fmplayer.account.delete;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvaria.app.roav.fmplayer.R;

public class DeleteAccountActivity_ViewBinding implements Unbinder {
    private DeleteAccountActivity target;

    private View deleteBackIvView;
    private View btnDeleteAccountView;

    public DeleteAccountActivity_ViewBinding(DeleteAccountActivity target) {
        // Uses the window's decor view as the root to search, so both ids must be in the
        // activity's own layout.
        this(target, target.getWindow().getDecorView());
    }

    public DeleteAccountActivity_ViewBinding(final DeleteAccountActivity target, View source) {
        this.target = target;
        View view;

        // findRequiredView throws if the id is missing, naming the bound method in the message.
        view = Utils.findRequiredView(source, R.id.delete_back_iv, "method 'deleteBack'");
        deleteBackIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_delete_account, "method 'deleteAccount'");
        btnDeleteAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteAccount();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        deleteBackIvView.setOnClickListener(null);
        deleteBackIvView = null;
        btnDeleteAccountView.setOnClickListener(null);
        btnDeleteAccountView = null;
    }
}
