/*
 * Email sign-in screen that passes user input to EmaiLoginPresenter and shows what comes back.
 * Views are bound to ButterKnife fields and click methods. initView then adds text watchers: the
 * login button is enabled only when both fields hold text, any shown error hides on the next edit,
 * and the password clear icon shows only while that field has focus and text. Login and forgotten
 * password go to the presenter, the back arrow finishes, and a tap on the layout hides the soft
 * keyboard. onDestroy asks the presenter to release its data.
 */
package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;
import com.nortetia.roav.widget.edittext.TextWatcherAdapter;

public class LoginWithEmailActivity extends BaseRoavVivaMVPActivity<IEmailLoginPresenter> implements IEmailLoginView {

    @BindView(R.id.linear_layout)
    LinearLayout linearLayout;
    @BindView(R.id.login_email_input)
    AutoClearEditText mEmailInput;
    @BindView(R.id.login_password_input)
    AutoPwdEditText mPasswordInput;
    @BindView(R.id.login_password_delete)
    ImageView mPasswordClearIcon;
    @BindView(R.id.login_submit)
    Button mLoginButton;
    @BindView(R.id.login_error_msg)
    TextView mErrorTip;

    private boolean isActive;

    @Override
    protected int getLayout() {
        return R.layout.activity_login_with_email;
    }

    private TextWatcher mLoginStateWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            mLoginButton.setEnabled(!getEmail().isEmpty() && !getPassword().isEmpty());
            hideError();
        }
    };

    /**
     * Refreshes the clear icon after each password edit; focus changes are handled by the listener
     * set in initView.
     */
    private TextWatcher mPasswordWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            updatePasswordClearIconState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When presenter is null, destroyData is skipped.
        if (presenter == null) {
            return;
        }
        presenter.destroyData();
    }

    private void initView() {
        mEmailInput.setIcon(R.drawable.delete);
        mEmailInput.addTextChangedListener(mLoginStateWatcher);

        mPasswordInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mPasswordInput.setPlainIcon(R.drawable.no_visible);
        mPasswordInput.setCipherIcon(R.drawable.visible);
        mPasswordInput.addTextChangedListener(mLoginStateWatcher);
        mPasswordInput.addTextChangedListener(mPasswordWatcher);
        // Focus changes also toggle the clear icon, because the text watcher fires only on edits.
        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> updatePasswordClearIconState());
    }

    @OnClick(R.id.login_submit)
    void loginEmail() {
        presenter.loginEmail(getEmail(), getPassword());
    }

    @OnClick(R.id.login_forget_password)
    void forgetPwd() {
        presenter.forgetPwd();
    }

    @OnClick(R.id.login_password_delete)
    void clearPassword() {
        mPasswordInput.setText(null);
    }

    @OnClick(R.id.login_back_iv)
    void backLoginEmail() {
        finish();
    }

    /**
     * Hides the soft keyboard on a tap on the layout. When nothing has focus, a new View is
     * created so the call still has a view to take a window token from.
     */
    @OnClick(R.id.linear_layout)
    void linearLayout() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public IEmailLoginPresenter createPresenter() {
        return new EmaiLoginPresenter(this);
    }

    /**
     * Moves focus to the password field only when a non-empty email was filled in; otherwise focus
     * is left as it is.
     */
    @Override
    public void fillRecentLoginEmail(String email) {
        mEmailInput.setText(email);

        if (!TextUtils.isEmpty(email)) {
            mPasswordInput.requestFocus();
        }
    }

    @Override
    public String getFillEmail() {
        return getEmail();
    }

    private void hideError() {
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    /**
     * Falls back to "" while the field is unbound, for example after unbind has set it to null.
     */
    private String getEmail() {
        if (mEmailInput == null) {
            return "";
        }
        return mEmailInput.getText().toString();
    }

    private String getPassword() {
        if (mPasswordInput == null) {
            return "";
        }
        return mPasswordInput.getText().toString();
    }

    @Override
    public void showError(String errorMsg) {
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(errorMsg);
    }

    /**
     * Shows the icon only when the field has both text and focus. For example, text "abc" with
     * focus on the email field hides it.
     */
    private void updatePasswordClearIconState() {
        boolean isVisible = !getPassword().isEmpty() && mPasswordInput.isFocused();
        mPasswordClearIcon.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
