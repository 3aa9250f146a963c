/*
 * Connects the retrieve-password activity to its layout. Each view field is looked up by id and
 * assigned, and the background, submit and back views get click listeners that call the matching
 * activity methods. The clicked views are kept so unbind can detach their listeners and clear the
 * activity's view fields, and unbind may run only once.
 */
package com.zenvaria.app.roav.fmplayer.account.retrieve;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.widget.edittext.AutoClearEditText;

public class RetrievePasswordActivity_ViewBinding implements Unbinder {
  private RetrievePasswordActivity target;

  private View linearLayoutView;
  private View submitView;
  private View retrieveBackView;

  public RetrievePasswordActivity_ViewBinding(RetrievePasswordActivity target) {
    // Without an explicit root, the lookup searches the activity's whole window starting from its
    // decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RetrievePasswordActivity_ViewBinding(final RetrievePasswordActivity target, View source) {
    this.target = target;

    View view;
    // The lookup is required: a missing id fails binding with an error naming the field and method
    // given in this description.
    view = Utils.findRequiredView(source, R.id.linearLayout, "field 'linearLayout' and method 'linearLayoutRe'");
    target.linearLayout = Utils.castView(view, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    linearLayoutView = view;
    // Debouncing listeners drop rapid repeat clicks, so one quick double tap on submit sends a
    // single request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutRe();
      }
    });
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.retrieve_password_email_input, "field 'mEmailInput'", AutoClearEditText.class);
    view = Utils.findRequiredView(source, R.id.retrieve_password_submit, "field 'mNextButton' and method 'submitEmail'");
    target.mNextButton = Utils.castView(view, R.id.retrieve_password_submit, "field 'mNextButton'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitEmail();
      }
    });
    target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.retrieve_password_error_msg, "field 'mErrorTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.retrieve_back_iv, "method 'retrieveBack'");
    retrieveBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retrieveBack();
      }
    });
  }

  @Override
  public void unbind() {
    RetrievePasswordActivity target = this.target;
    // The nulled target marks the binding as cleared, so a second unbind throws instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayout = null;
    target.mEmailInput = null;
    target.mNextButton = null;
    target.mErrorTip = null;

    // Listeners are removed because each one holds the activity, which would otherwise stay
    // reachable through the views.
    linearLayoutView.setOnClickListener(null);
    linearLayoutView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    retrieveBackView.setOnClickListener(null);
    retrieveBackView = null;
  }
}
