package com.qc.app.common.utils;

import android.content.Context;

import com.nortetia.roav.review.DialogTitle;
import com.nortetia.roav.review.ReviewTitles;
import com.qc.app.common.R;

/**
 * Texts of the review flow's dialogs (do you like the app, chat with us, rate the app, campaign
 * buttons) in the user's language.
 */
public class ReviewTitleFactory {

    /**
     * Built fresh on each call from resources, so the texts follow the current language. The
     * campaign dialog gets only button labels; no message is set.
     */
    public static ReviewTitles getReviewTitle(Context context) {
        return new ReviewTitles.Builder()
                .likeAppTitle(title(context, R.string.review_like_app_message,
                        R.string.review_like_app_positive, R.string.review_like_app_negative))
                .chatTitle(title(context, R.string.review_chat_message,
                        R.string.review_chat_positive, R.string.review_chat_negative))
                .appReviewTitle(title(context, R.string.review_rate_message,
                        R.string.review_rate_positive, R.string.review_rate_negative))
                .campaignTitle(new DialogTitle.Builder()
                        .positive(context.getString(R.string.review_campaign_positive))
                        .negative(context.getString(R.string.review_campaign_negative))
                        .build())
                .build();
    }

    /**
     * The arguments are string resource ids, in the order message, positive, negative.
     */
    private static DialogTitle title(Context context, int message, int positive, int negative) {
        return new DialogTitle.Builder()
                .message(context.getString(message))
                .positive(context.getString(positive))
                .negative(context.getString(negative))
                .build();
    }
}
