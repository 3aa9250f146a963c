/*
 * Runs the in-app review and campaign prompts as a singleton: init stores a context, the gating
 * flags and dialog titles, and startReview then supplies the host activity and device info.
 * startReview sends an app-review check and a campaign check through ReviewNetCenter. Each
 * response can open a dialog on the activity, and the user's choices are recorded through the same
 * net center and handed to the AppReviewListener. The activity is held weakly, and each dialog
 * method gives up if it is gone, destroyed or finishing. The request domain lives in the static
 * ReviewConfig.DOMAIN_ROAV, which startReview and getCampaignListResult overwrite.
 */
package com.nortetia.roav.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortetia.roav.review.request.AppReviewCheckRequest;
import com.nortetia.roav.review.request.AppReviewRecordRequest;
import com.nortetia.roav.review.request.CampaignCheckRequest;
import com.nortetia.roav.review.request.CampaignGetListRequest;
import com.nortetia.roav.review.request.CampaignRecordRequest;
import com.nortetia.roav.review.response.AppReviewCheckResponse;
import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignCheckResponse;
import com.nortetia.roav.review.response.NetListener;

import java.lang.ref.WeakReference;

public class ReviewManager implements IReviewManager {

    /**
     * getContext() is read once, when the singleton is built, so the net center gets whatever
     * setContext stored before the first getInstance call; init cannot supply it, because calling
     * init needs the instance.
     */
    private final ReviewNetCenter reviewNetCenter = new ReviewNetCenter(getContext());
    private ReviewPreferenceUtil preferenceUtil;


    public static final String JUMP_AMAZON_APP = "AmazonApp";
    public static final String JUMP_INTERNAL_WEB = "InternalWebview";
    public static final String JUMP_OUTER_WEN = "ExternalWebview";

    private WeakReference<Activity> mainActivity;
    private ReviewCheckInfo info;
    private static final String TAG = "ReviewManager";
    /**
     * This field is static and shared: setContext and init both overwrite it, and getContext and
     * getString read it.
     */
    public static Context mContext;
    AppReviewListener listener;
    ReviewTitles reviewTitles;

    /**
     * Both flags are set by init and gate checkAppReview, which sends its request only when
     * hasUseFunction is true and hasShowAppReview is false.
     */
    boolean hasShowAppReview;
    boolean hasUseFunction;

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void reportCampaignResult(int result, boolean hasGetMail, String campaignName, String campaignUrl) {
        // Uses the info saved by the last startReview, so it belongs after that call; the record
        // is sent with no listener for the reply.
        CampaignRecordRequest bean = new CampaignRecordRequest(info, result, hasGetMail, campaignName, campaignUrl);
        reviewNetCenter.recordCampaign(bean, null);
    }

    public static void setContext(Context context) {
        ReviewManager.mContext = context;
    }

    public static ReviewManager getInstance() {
        // The holder class is loaded on the first call, so the instance is created lazily and only
        // once, guarded by JVM class initialization.
        return InnerClass.instance;
    }

    private ReviewManager() {
    }


    @Override
    public void startReview(Activity activity, String domain, ReviewCheckInfo info, AppReviewListener listener) {
        // The preference helper must be set before checkAppReview runs, because its response
        // callback reads it.
        preferenceUtil = ReviewPreferenceUtil.getIntance(mContext);
        ReviewConfig.DOMAIN_ROAV = domain;
        this.mainActivity = new WeakReference<>(activity);
        this.info = info;
        this.listener = listener;
        // The two checks are separate requests, so an app-review dialog and a campaign dialog can
        // both appear.
        checkAppReview();
        checkCampaign();
    }


    private void checkCampaign() {
        CampaignCheckRequest requestBean = new CampaignCheckRequest(info);
        reviewNetCenter.checkCampaign(requestBean, new NetListener() {

            @Override
            public void onResponse(BaseCheckResponse response) {
                // The response is cast to the campaign type and must be non-null, successful and
                // hold at least one entry before any dialog is shown.
                CampaignCheckResponse campaignCheckResponse = (CampaignCheckResponse) response;
                if (campaignCheckResponse == null) {
                    return;
                }
                if (!campaignCheckResponse.isSuccess()) {
                    return;
                }
                if (campaignCheckResponse.list == null) {
                    return;
                }
                if (campaignCheckResponse.list.isEmpty()) {
                    return;
                }

                showCampaignDialog(campaignCheckResponse);
            }

            @Override
            public void onFailed() {
                Log.e(TAG, "checkCampaign failed");
            }
        });
    }

    /**
     * A public path to the campaign list that also overwrites the shared domain; the response goes
     * to the caller's listener rather than to a dialog.
     */
    public void getCampaignListResult(String domain, ReviewCheckInfo info, NetListener listener) {
        ReviewConfig.DOMAIN_ROAV = domain;
        getCampaignList(info, listener);
    }

    private void getCampaignList(ReviewCheckInfo info, NetListener listener) {
        CampaignGetListRequest request = new CampaignGetListRequest(info);
        reviewNetCenter.getCampaignList(request, listener);
    }

    private void showCampaignDialog(CampaignCheckResponse response) {
        // The activity is held weakly; if it has been collected, destroyed or is finishing, the
        // dialog is dropped without a word.
        Activity activity = mainActivity.get();
        if (activity == null) return;
        if (activity.isDestroyed() || activity.isFinishing()) return;

        // Only the first campaign in the list is offered.
        final CampaignPushCheckData campaignPushCheckData = response.list.get(0);

        // Without a picture, the campaign appears as a text dialog with its title and description.
        // With one, an image dialog loads pic_url through Glide, and a tap on the picture opens
        // the campaign.
        if (campaignPushCheckData.pic_url == null || campaignPushCheckData.pic_url.isEmpty()) {
            DialogTitle campaignTitle = reviewTitles.getCampaignTitle();
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setNegativeButton(campaignTitle.getNegative(), (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(campaignTitle.getPositive(), (dialog1, which) -> {
                        dialog1.dismiss();
                        listener.onGotoAmazonNeed(campaignPushCheckData);
                    })
                    .setTitle(campaignPushCheckData.title)
                    .setMessage(campaignPushCheckData.description)
                    .show();
            alertDialog.setCanceledOnTouchOutside(false);
            // This runs on every dismissal, including the one after the positive button, so a
            // record with result 0 and no mail is sent however the dialog closes.
            alertDialog.setOnDismissListener(dialog -> {
                CampaignRecordRequest bean = new CampaignRecordRequest(info, 0, false, campaignPushCheckData
                        .campaign_name, null);
                reviewNetCenter.recordCampaign(bean, null);
            });
        } else {
            final Dialog dialog = new Dialog(activity, R.style.dialog);
            dialog.setContentView(R.layout.dialog_image_layout);
            ImageView iv_topic = (ImageView) dialog.findViewById(R.id.iv_dialog);
            Glide.with(activity).load(campaignPushCheckData.pic_url).into(iv_topic);
            ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(view1 -> dialog.dismiss());
            iv_topic.setOnClickListener(view1 -> {
                dialog.dismiss();
                listener.onGotoAmazonNeed(campaignPushCheckData);
            });
            dialog.setOnDismissListener(dialog1 -> {
                CampaignRecordRequest bean = new CampaignRecordRequest(info, 0, false, campaignPushCheckData
                        .campaign_name, null);
                reviewNetCenter.recordCampaign(bean, null);
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }

    }

    private void checkAppReview() {
        if (!hasUseFunction) {
            return;
        }
        if (hasShowAppReview) {
            return;
        }
        AppReviewCheckRequest appReviewCheckRequest = new AppReviewCheckRequest(info);
        reviewNetCenter.checkAppReview(appReviewCheckRequest, new NetListener() {

            @Override
            public void onResponse(BaseCheckResponse checkResponse) {
                AppReviewCheckResponse response = (AppReviewCheckResponse) checkResponse;
                // A non-pushable reply ends the flow, and a pushable one still shows nothing once
                // the stored played flag is set, which either enjoy-dialog button does.
                if (!response.is_pushable) return;
                if (!preferenceUtil.isPlayed()) showAppEnjoyDialog();
            }

            @Override
            public void onFailed() {
                Log.e(TAG, "checkAppReview failed");
            }
        });
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    private void showAppEnjoyDialog() {
        Activity activity = mainActivity.get();
        if (activity == null) return;
        if (activity.isDestroyed() || activity.isFinishing()) return;

        DialogTitle likeAppTitle = reviewTitles.getLikeAppTitle();
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setNegativeButton(likeAppTitle.getNegative(), (dialog, which) -> {
                    dialog.dismiss();
                    preferenceUtil.setHasPlayed(true);
                    AppReviewRecordRequest appReviewRecordRequest = new AppReviewRecordRequest(info, false);
                    reviewNetCenter.recordAppReview(appReviewRecordRequest, null);
                    showIfStartChatWithRoavDialog();
                })
                .setPositiveButton(likeAppTitle.getPositive(), (dialog, which) -> {
                    dialog.dismiss();
                    showAppReviewDialog();
                    preferenceUtil.setHasPlayed(true);
                    AppReviewRecordRequest appReviewRecordRequest = new AppReviewRecordRequest(info, true);
                    reviewNetCenter.recordAppReview(appReviewRecordRequest, null);
                })
                .setMessage(likeAppTitle.getMessage())
                .show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Reached only from the negative enjoy-dialog button; its positive button hands off to
     * onChatWithRoavNeed.
     */
    private void showIfStartChatWithRoavDialog() {
        Activity activity = mainActivity.get();
        if (activity == null) return;
        if (activity.isDestroyed() || activity.isFinishing()) return;
        DialogTitle chatTitle = reviewTitles.getChatTitle();
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(chatTitle.getMessage())
                .setPositiveButton(chatTitle.getPositive(), (dialog, which) -> {
                    listener.onChatWithRoavNeed();
                    dialog.dismiss();
                })
                .setNegativeButton(chatTitle.getNegative(), (dialog, which) -> dialog.dismiss())
                .show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Reached only from the positive enjoy-dialog button; its positive button hands off to
     * onGotoAppRateNeed.
     */
    private void showAppReviewDialog() {
        Activity activity = mainActivity.get();
        if (activity == null) return;
        if (activity.isDestroyed() || activity.isFinishing()) return;
        DialogTitle appReviewTitle = reviewTitles.getAppReviewTitle();
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setNegativeButton(appReviewTitle.getNegative(), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(appReviewTitle.getPositive(), (dialog, which) -> {
                    dialog.dismiss();
                    listener.onGotoAppRateNeed();
                })
                .setMessage(appReviewTitle.getMessage())
                .show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void init(Context context, boolean hasUseFunction, boolean hasShowAppReview, ReviewTitles reviewTitles) {
        mContext = context;
        this.hasShowAppReview = hasShowAppReview;
        this.hasUseFunction = hasUseFunction;
        this.reviewTitles = reviewTitles;
    }

    private static class InnerClass {
        static ReviewManager instance = new ReviewManager();
    }

}
