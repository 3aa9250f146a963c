/*
 * Stand-in for the rxpermissions2 library's RxPermissions (that library is not served by any
 * package registry). Own code, written from its callers: asks the platform for runtime
 * permissions through a headless fragment added to the given Activity, and emits the answers as
 * RxJava 2 values when the platform's permission result arrives.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Boolean once all permissions are answered: true only if every one is granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        return requestEachCombined(permissions).map(p -> p.granted);
    }

    /**
     * Emits one Permission per requested permission, in the given order. Permissions already
     * granted are emitted at once; the rest are asked for in a single platform request when
     * subscribed.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // An empty list completes with nothing here; the library throws IllegalArgumentException.
        return Observable.defer(() -> {
            List<Observable<Permission>> results = new ArrayList<>(permissions.length);
            List<String> toRequest = new ArrayList<>();
            // Before Android 6 permissions are granted at install time.
            boolean runtime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            ResultFragment fragment = runtime ? getFragment() : null;
            for (String permission : permissions) {
                // No check for permissions revoked by policy, which the library emits as denied
                // without asking.
                if (!runtime || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    results.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                PublishSubject<Permission> subject = fragment.subjects.get(permission);
                if (subject == null) {
                    toRequest.add(permission);
                    subject = PublishSubject.create();
                    fragment.subjects.put(permission, subject);
                }
                results.add(subject);
            }
            if (!toRequest.isEmpty()) {
                fragment.requestPermissions(toRequest.toArray(new String[0]), ResultFragment.REQUEST_CODE);
            }
            return Observable.concat(results);
        });
    }

    /**
     * Emits one Permission for all of them once each is answered: granted only if every one is,
     * shouldShowRequestPermissionRationale if a denied one may still be asked for.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions)
                .buffer(permissions.length)
                .map(list -> {
                    boolean granted = true;
                    boolean rationale = false;
                    for (Permission p : list) {
                        granted &= p.granted;
                        rationale |= !p.granted && p.shouldShowRequestPermissionRationale;
                    }
                    return new Permission(String.join(", ", permissions), granted, rationale);
                });
    }

    private ResultFragment getFragment() {
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Headless fragment that receives the platform's permission result.
     */
    public static class ResultFragment extends Fragment {
        static final int REQUEST_CODE = 42;

        final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

        public ResultFragment() {
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                // An interrupted request delivers empty results: counted as denied.
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted,
                        shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
