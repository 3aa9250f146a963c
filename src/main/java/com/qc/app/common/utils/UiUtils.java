package com.qc.app.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.qc.app.common.R;
import com.qc.app.library.utils.other.ContextUtils;

/**
 * App-wide UI helpers: resources through the application context, the dialogs that send the
 * user to the location or app settings, and the app's notifications.
 */
public class UiUtils {

    /** Request code of the location settings screen; the find-car screens check for it. */
    public static final int REQUEST_LOCATION_SETTINGS = 100;

    /** The location dialog on screen, if any, so it can be closed from elsewhere. */
    private static AlertDialog locationSettingDialog;

    public static String getString(int resId) {
        // Needs no activity; resources come from the context ContextUtils holds.
        return ContextUtils.getInstance().getContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(ContextUtils.getInstance().getContext(), resId);
    }

    /**
     * Asks the user to turn location on; "Settings" opens the location settings, whose result
     * comes back to the activity with {@link #REQUEST_LOCATION_SETTINGS}.
     */
    public static void showLocationSettingDialog(Activity activity, String message,
                                                 DialogInterface.OnClickListener onCancel) {
        // With no fragment, title or label, the result goes to the activity. The dialog has no
        // title and the button reads qc_go_to_settings.
        showLocationSettingDialog(activity, null, null, null, message, onCancel);
    }

    /** As the activity form; the result comes back to the fragment. */
    public static void showLocationSettingDialog(Fragment fragment, String message,
                                                 DialogInterface.OnClickListener onCancel) {
        // getActivity is null for a detached fragment, and the dialog is then not shown.
        showLocationSettingDialog(fragment.getActivity(), fragment, null, null, message, onCancel);
    }

    public static void showLocationSettingDialog(Fragment fragment, String title, String message,
                                                 DialogInterface.OnClickListener onCancel) {
        showLocationSettingDialog(fragment.getActivity(), fragment, title, null, message, onCancel);
    }

    /** With its own label on the button that opens the settings. */
    public static void showLocationSettingDialog(Fragment fragment, String title, String positive, String message,
                                                 DialogInterface.OnClickListener onCancel) {
        showLocationSettingDialog(fragment.getActivity(), fragment, title, positive, message, onCancel);
    }

    /**
     * A null title shows no title, and a null positive falls back to qc_go_to_settings.
     */
    private static void showLocationSettingDialog(final Activity activity, final Fragment fragment, String title,
                                                  String positive, String message,
                                                  DialogInterface.OnClickListener onCancel) {
        // No dialog is shown on a missing or finishing activity, which has no window left to show
        // one in.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only one location dialog exists at a time: the previous one is closed and forgotten
        // before the new one is stored.
        dismissLocationSettingDialog();
        // Not cancelable: back does nothing, so the user must pick a button. A null onCancel still
        // closes the dialog on Cancel.
        locationSettingDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive != null ? positive : activity.getString(R.string.qc_go_to_settings),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Started through the fragment, so its onActivityResult receives
                                // REQUEST_LOCATION_SETTINGS.
                                if (fragment != null) {
                                    fragment.startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                                } else {
                                    activity.startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel, onCancel)
                .setCancelable(false)
                .show();
    }

    /** Closes the location dialog if one is showing. */
    public static void dismissLocationSettingDialog() {
        if (locationSettingDialog != null) {
            if (locationSettingDialog.isShowing()) {
                locationSettingDialog.dismiss();
            }
            // Cleared even when the dialog is already hidden, so the reference does not outlive
            // it.
            locationSettingDialog = null;
        }
    }

    /**
     * Explains why a permission is needed; "Settings" opens this app's settings page.
     */
    public static void showGoPermissionSettingDialog(Activity activity, String title, String message) {
        // -1 means no result is wanted, and the settings page is just opened.
        showGoPermissionSettingDialog(activity, title, message, null, -1);
    }

    /**
     * As above; with a request code of 0 or more the settings page reports back to the activity
     * under that code.
     */
    public static void showGoPermissionSettingDialog(final Activity activity, String title, String message,
                                                     DialogInterface.OnClickListener onCancel,
                                                     final int requestCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not stored, unlike the location dialog, so it cannot be closed from elsewhere and two
        // may stack.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.qc_go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A "package:" URI naming this app opens its own details page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (requestCode >= 0) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, onCancel)
                .setCancelable(false)
                .show();
    }

    public static void showNotification(int id, String channelId, String title, String content,
                                        PendingIntent intent) {
        // Not urgent: default importance and priority, with no sound forced.
        showNotification(id, channelId, title, content, intent, false);
    }

    /**
     * Posts (or replaces, for the same id) a notification on the given channel, creating the
     * channel on first use. An urgent one pops up over the screen with sound.
     */
    public static void showNotification(int id, String channelId, String title, String content,
                                        PendingIntent intent, boolean urgent) {
        Context context = ContextUtils.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; earlier versions use the priority set below. The
        // channel's id is also its visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            // Importance is fixed when the channel is first created. A later call with a different
            // urgent value keeps the first importance.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    urgent ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
        }
        // BigTextStyle lets long content expand past one line. Auto-cancel removes the
        // notification when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.notification_icon21)
                .setColor(ContextCompat.getColor(context, R.color.orange))
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setPriority(urgent ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        // Sound, vibration and lights follow the system defaults.
        if (urgent) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        // The same id replaces a notification that is still showing.
        manager.notify(id, builder.build());
    }
}
