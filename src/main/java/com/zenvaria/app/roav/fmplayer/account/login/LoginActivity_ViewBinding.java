/*
 * Wires the login screen's five buttons to LoginActivity's click methods and undoes that wiring.
 * The constructor finds each view under the given root, keeps it in a field and attaches a
 * debounced listener that calls the matching method on target. unbind clears every listener and
 * reference, so it may succeed only once after construction.
 */
package com.zenvaria.app.roav.fmplayer.account.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvaria.app.roav.fmplayer.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View loginFacebookView;
    private View skipView;
    private View loginGoogleView;
    private View openEmailLoginView;
    private View openSignUpView;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // With no root given, the search starts from the window's decor view, so the layout must
        // already be set or the lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent; the quoted text names the bound method in
        // that error message.
        view = Utils.findRequiredView(source, R.id.login_facebook, "method 'loginFacebook'");
        loginFacebookView = view;
        // The debouncing listener ignores repeat taps that arrive before the previous tap has been
        // processed, so a quick double tap calls loginFacebook once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginFacebook();
            }
        });
        view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
        skipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.skip();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_google, "method 'loginGoogle'");
        loginGoogleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginGoogle();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_with_email_tv, "method 'openEmailLoginActivity'");
        openEmailLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openEmailLoginActivity();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_sign_up, "method 'openSignUpActivity'");
        openSignUpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSignUpActivity();
            }
        });
    }

    @Override
    public void unbind() {
        // Any unbind after the first one throws instead of touching fields that are already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is nulled first so a second call fails fast; clearing listeners and fields then
        // lets go of the activity and its views.
        target = null;

        loginFacebookView.setOnClickListener(null);
        loginFacebookView = null;
        skipView.setOnClickListener(null);
        skipView = null;
        loginGoogleView.setOnClickListener(null);
        loginGoogleView = null;
        openEmailLoginView.setOnClickListener(null);
        openEmailLoginView = null;
        openSignUpView.setOnClickListener(null);
        openSignUpView = null;
    }
}
