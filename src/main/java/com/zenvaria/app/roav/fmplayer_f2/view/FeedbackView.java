/*
 * MVP view callbacks reporting empty content, commit success or commit failure.
 */
package com.zenvaria.app.roav.fmplayer_f2.view;

import com.qc.app.library.view.MvpView;

public interface FeedbackView extends MvpView{
    void onContentEmpty();
    void onCommitSuccess();
    void onCommitFailed();
}
