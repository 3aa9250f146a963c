/*
 * Hosts the account-creation form: an email field, a password field with show/hide and clear
 * icons, a submit button and an error line. Watchers re-evaluate the submit button and hide the
 * error after every edit. Submitting hands the raw field text to the presenter, which validates it
 * and reports problems through showError. When the screen is destroyed, the presenter is asked to
 * release its data.
 */
package com.zenvaria.app.roav.fmplayer.account.register;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;
import com.nortetia.roav.widget.edittext.TextWatcherAdapter;

public class SignUpActivity extends BaseRoavVivaMVPActivity<ISignUpPresenter> implements ISignUpView {

    private static final int REQUEST_CODE_ACCOUNTS_PERMISSION = 100;

    @BindView(R.id.sign_up_email_input)
    AutoClearEditText mEmailInput;
    @BindView(R.id.sign_up_password_input)
    AutoPwdEditText mPasswordInput;
    @BindView(R.id.sign_up_password_delete)
    ImageView mPasswordClearIcon;
    @BindView(R.id.sign_up_submit)
    Button mSignUpButton;
    @BindView(R.id.sign_up_error_msg)
    TextView mErrorTip;
    @BindView(R.id.relative_layout)
    RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView dereferences the bound view fields, so it runs only after the base onCreate has
        // returned.
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_create_h);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard avoids a null dereference if no presenter was ever created.
        if (presenter == null) return;
        presenter.destroyData();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_sign_up;
    }

    /**
     * Both inputs feed mSignUpStateWatcher so the button follows every edit. The password also has
     * its own watcher and a focus listener, both of which refresh the clear icon.
     */
    private void initView() {
        mEmailInput.setIcon(R.drawable.delete);
        mEmailInput.addTextChangedListener(mSignUpStateWatcher);
        mPasswordInput.setPlainIcon(R.drawable.no_visible);
        mPasswordInput.setCipherIcon(R.drawable.visible);
        mPasswordInput.addTextChangedListener(mSignUpStateWatcher);
        mPasswordInput.addTextChangedListener(mPasswordWatcher);
        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> updatePasswordClearIconState());
        // This replaces the whole input type with the no-suggestions flag.
        mPasswordInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    public ISignUpPresenter createPresenter() {
        return new SignUpPresenter(this);
    }

    @Override
    public void showError(String errorMsg) {
        // hideError later switches this view to INVISIBLE rather than GONE, so the layout keeps
        // its space.
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(errorMsg);
    }

    /**
     * After any edit, the button is enabled only when neither field is empty; for example, an
     * email with a blank password leaves it disabled. Any shown error stays visible only until the
     * next edit.
     */
    private TextWatcher mSignUpStateWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            mSignUpButton.setEnabled(!getEmail().isEmpty() && !getPassword().isEmpty());
            hideError();
        }
    };

    /**
     * Restores the normal color after showPasswordTip's warning color, then rechecks the clear
     * icon.
     */
    private TextWatcher mPasswordWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            mPasswordInput.setTextColor(getResources().getColor(R.color.account_input));
            updatePasswordClearIconState();
        }
    };

    @OnClick(R.id.account_back_iv)
    void accountBack() {
        finish();
    }

    @OnClick(R.id.sign_up_submit)
    void signUp() {
        // Passes untrimmed text and a null token; all validation happens in the presenter.
        presenter.signUp(getEmail(), getPassword(), null);
    }

    @OnClick(R.id.sign_up_password_delete)
    void clearPassword() {
        // Clearing the field fires both password watchers, which disable the button and hide the
        // clear icon.
        mPasswordInput.setText(null);
    }

    @OnClick(R.id.relative_layout)
    void relativeLayout(){
        //获取InputMethodManager，隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With nothing focused, a new unattached view is used so view is never null below.
        if (view == null) {
            view = new View(SignUpActivity.this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideError() {
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    private String getEmail() {
        return mEmailInput.getText().toString();
    }

    private String getPassword() {
        return mPasswordInput.getText().toString();
    }

    private void updatePasswordClearIconState() {
        // The icon is visible only while the password is non-empty and focused; leaving the field
        // with text in it hides the icon through the focus listener.
        mPasswordClearIcon.setVisibility(!getPassword().isEmpty() && mPasswordInput.isFocused() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showPasswordTip() {
        mPasswordInput.setTextColor(getResources().getColor(R.color.account_warning));
    }
}
