/*
 * Binds LoginWithEmailActivity's views and click handlers by looking up each id under the window's
 * decor view. Utils fails when a required view is absent or has the wrong type. Each clickable
 * view gets a DebouncingOnClickListener that calls the matching activity method, and the view is
 * kept in a field so unbind can remove that listener later. unbind clears the activity's view
 * fields and every listener, and it may run only once: a second call throws IllegalStateException.
 */
package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;

public class LoginWithEmailActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null target means the bindings were already cleared.
     */
    private LoginWithEmailActivity target;

    /**
     * Clickable views kept only so that unbind can remove their listeners.
     */
    private View linearLayoutView;
    private View loginButtonView;
    private View forgetPasswordView;
    private View backView;
    private View passwordClearView;

    /**
     * Uses the activity's decor view as the root for every lookup.
     */
    public LoginWithEmailActivity_ViewBinding(LoginWithEmailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoginWithEmailActivity_ViewBinding(final LoginWithEmailActivity target, View source) {
        this.target = target;

        // The description string names both the field and the method, so the error for a missing
        // view says which binding failed.
        View view = Utils.findRequiredView(source, R.id.linear_layout, "field 'linearLayout' and method 'linearLayout'");
        target.linearLayout = Utils.castView(view, R.id.linear_layout, "field 'linearLayout'", LinearLayout.class);
        linearLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.linearLayout();
            }
        });
        // The email input, password input and error tip are bound without click handlers.
        target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.login_email_input, "field 'mEmailInput'", AutoClearEditText.class);
        target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.login_password_input, "field 'mPasswordInput'", AutoPwdEditText.class);
        view = Utils.findRequiredView(source, R.id.login_password_delete, "field 'mPasswordClearIcon' and method 'clearPassword'");
        target.mPasswordClearIcon = Utils.castView(view, R.id.login_password_delete, "field 'mPasswordClearIcon'", ImageView.class);
        passwordClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearPassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_submit, "field 'mLoginButton' and method 'loginEmail'");
        target.mLoginButton = Utils.castView(view, R.id.login_submit, "field 'mLoginButton'", Button.class);
        loginButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginEmail();
            }
        });
        target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.login_error_msg, "field 'mErrorTip'", TextView.class);
        // The forget-password and back views have no field on the activity, only a click method.
        view = Utils.findRequiredView(source, R.id.login_forget_password, "method 'forgetPwd'");
        forgetPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.forgetPwd();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_back_iv, "method 'backLoginEmail'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backLoginEmail();
            }
        });
    }

    /**
     * Clears the activity's view fields first, then removes each listener so the views no longer
     * call into the activity.
     */
    @Override
    public void unbind() {
        LoginWithEmailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before any other step, so a repeated call hits the check above.
        this.target = null;

        target.linearLayout = null;
        target.mEmailInput = null;
        target.mPasswordInput = null;
        target.mPasswordClearIcon = null;
        target.mLoginButton = null;
        target.mErrorTip = null;

        linearLayoutView.setOnClickListener(null);
        linearLayoutView = null;
        passwordClearView.setOnClickListener(null);
        passwordClearView = null;
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
        forgetPasswordView.setOnClickListener(null);
        forgetPasswordView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
