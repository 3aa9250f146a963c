/*
 * Screen where a user enters an email to request a password reset. Edits to the input toggle the
 * submit button and clear the error. A submit click hands the text to the presenter, which reports
 * problems back through showError. The email field can be prefilled from the launching intent's
 * "email" extra, and the presenter's data is released when the screen is destroyed.
 */
package com.zenvaria.app.roav.fmplayer.account.retrieve;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.TextWatcherAdapter;

public class RetrievePasswordActivity extends BaseRoavVivaMVPActivity<IRetrievePasswordPresenter> implements
        IRetrievePasswordView {

    public static final String EXTRA_FILL_EMAIL = "email";

    @BindView(R.id.retrieve_password_email_input)
    AutoClearEditText mEmailInput;

    @BindView(R.id.retrieve_password_submit)
    Button mNextButton;

    @BindView(R.id.retrieve_password_error_msg)
    TextView       mErrorTip;

    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;

    /**
     * Runs on every edit, including the programmatic prefill, so the button is enabled only while
     * the field holds at least one character and any shown error disappears once the text changes.
     */
    private TextWatcher mButtonStateWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            mNextButton.setEnabled(!getEmail().isEmpty());
            hideError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_title_retrieve_password_h);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release is skipped when no presenter is set instead of failing on a null reference.
        if (presenter == null) {
            return;
        }

        presenter.destroyData();
    }

    private void initView() {
        mEmailInput.setIcon(R.drawable.delete);
        mEmailInput.addTextChangedListener(mButtonStateWatcher);

        // The watcher is added first so this prefill also runs it; with no extra the field stays
        // empty and the button stays disabled.
        mEmailInput.setText(getIntent().getStringExtra(EXTRA_FILL_EMAIL));
    }

    @Override
    public IRetrievePasswordPresenter createPresenter() {
        return new RetrievePasswordPresenter(this);
    }

    @Override
    public void showError(String text) {
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(text);
    }

    @OnClick(R.id.retrieve_password_submit)
    void submitEmail() {
        presenter.submitEmail(getEmail());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_retrieve_password;
    }

    @OnClick(R.id.retrieve_back_iv)
    void retrieveBack() {
        finish();
    }

    @OnClick(R.id.linearLayout)
    void linearLayoutRe(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With nothing focused, a throwaway view stands in so the hide call still has an object to
        // take a token from; that view is not attached, so its token is null.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideError() {
        // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift as
        // the error appears and disappears.
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    private String getEmail() {
        return mEmailInput.getText().toString();
    }
}
