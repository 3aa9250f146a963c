/*
 * Binds SignUpActivity's annotated fields and click handlers to views found by id under a source
 * view, which defaults to the window's decor view. Every lookup is required, so a layout lacking
 * any id fails during construction. Clicks pass through DebouncingOnClickListener, which drops
 * rapid repeat clicks. The clicked views are kept so that unbind can detach their listeners and
 * clear the activity's fields.
 */
package com.zenvaria.app.roav.fmplayer.account.register;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;

public class SignUpActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private SignUpActivity target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  private View relativeLayoutClick;
  private View passwordClearClick;
  private View signUpClick;
  private View accountBackClick;

  public SignUpActivity_ViewBinding(SignUpActivity target) {
    // Searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    View view;
    // The view is fetched as a plain View because it serves both a field and a click handler;
    // castView then checks its type.
    view = Utils.findRequiredView(source, R.id.relative_layout, "field 'relativeLayout' and method 'relativeLayout'");
    target.relativeLayout = Utils.castView(view, R.id.relative_layout, "field 'relativeLayout'", RelativeLayout.class);
    relativeLayoutClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.relativeLayout();
      }
    });
    // Views without click handlers are found and type-checked in one call.
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.sign_up_email_input, "field 'mEmailInput'", AutoClearEditText.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.sign_up_password_input, "field 'mPasswordInput'", AutoPwdEditText.class);
    view = Utils.findRequiredView(source, R.id.sign_up_password_delete, "field 'mPasswordClearIcon' and method 'clearPassword'");
    target.mPasswordClearIcon = Utils.castView(view, R.id.sign_up_password_delete, "field 'mPasswordClearIcon'", ImageView.class);
    passwordClearClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up_submit, "field 'mSignUpButton' and method 'signUp'");
    target.mSignUpButton = Utils.castView(view, R.id.sign_up_submit, "field 'mSignUpButton'", Button.class);
    signUpClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signUp();
      }
    });
    target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.sign_up_error_msg, "field 'mErrorTip'", TextView.class);
    // The back icon has a click handler but no field, so it is neither cast nor stored.
    view = Utils.findRequiredView(source, R.id.account_back_iv, "method 'accountBack'");
    accountBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.accountBack();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpActivity target = this.target;
    // A second call throws instead of failing on the already-nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayout = null;
    target.mEmailInput = null;
    target.mPasswordInput = null;
    target.mPasswordClearIcon = null;
    target.mSignUpButton = null;
    target.mErrorTip = null;

    // Removing the listeners drops the anonymous handlers, which hold the activity.
    relativeLayoutClick.setOnClickListener(null);
    relativeLayoutClick = null;
    passwordClearClick.setOnClickListener(null);
    passwordClearClick = null;
    signUpClick.setOnClickListener(null);
    signUpClick = null;
    accountBackClick.setOnClickListener(null);
    accountBackClick = null;
  }
}
