/*
 * Holds four DialogTitle values, one each for the like-app, chat, app-review and campaign dialogs,
 * with getters and no setters. The nested Builder collects the values through chained setters, and
 * build copies them into a new ReviewTitles, so later builder changes don't affect an instance
 * already built. Any title that is never set stays null, and its getter returns null.
 */
package com.nortetia.roav.review;

public class ReviewTitles {
    private DialogTitle likeAppTitle;
    private DialogTitle chatTitle;
    private DialogTitle appReviewTitle;
    private DialogTitle campaignTitle;

    /**
     * Copies references only, so changes made to a DialogTitle object that is shared still show
     * through the built instance.
     */
    private ReviewTitles(Builder builder) {
        likeAppTitle = builder.likeAppTitle;
        chatTitle = builder.chatTitle;
        appReviewTitle = builder.appReviewTitle;
        campaignTitle = builder.campaignTitle;
    }

    public DialogTitle getLikeAppTitle() {
        return likeAppTitle;
    }

    public DialogTitle getChatTitle() {
        return chatTitle;
    }

    public DialogTitle getAppReviewTitle() {
        return appReviewTitle;
    }

    public DialogTitle getCampaignTitle() {
        return campaignTitle;
    }

    public static final class Builder {
        private DialogTitle likeAppTitle;
        private DialogTitle chatTitle;
        private DialogTitle appReviewTitle;
        private DialogTitle campaignTitle;

        public Builder likeAppTitle(DialogTitle likeAppTitle) {
            this.likeAppTitle = likeAppTitle;
            return this;
        }

        public Builder chatTitle(DialogTitle chatTitle) {
            this.chatTitle = chatTitle;
            return this;
        }

        public Builder appReviewTitle(DialogTitle appReviewTitle) {
            this.appReviewTitle = appReviewTitle;
            return this;
        }

        public Builder campaignTitle(DialogTitle campaignTitle) {
            this.campaignTitle = campaignTitle;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new instance from the builder's current
         * values.
         */
        public ReviewTitles build() {
            return new ReviewTitles(this);
        }

    }
}
