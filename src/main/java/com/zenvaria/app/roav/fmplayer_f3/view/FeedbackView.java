/*
 * View callbacks for empty feedback content and for commit success or failure.
 */
package com.zenvaria.app.roav.fmplayer_f3.view;

import com.qc.app.library.view.MvpView;

public interface FeedbackView extends MvpView {
    void onContentEmpty();

    void onCommitSuccess();

    void onCommitFailed();
}
