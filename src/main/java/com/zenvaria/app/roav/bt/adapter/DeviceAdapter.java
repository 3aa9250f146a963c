/*
 * Shows one ViewPager page per Bluetooth device in a list: each page has the device's image and
 * name. The flag from hasInstantiateItem decides the page count and which pages get a view, both
 * based on the device position kept in CommonPreferenceUtil. setView stores the image and text
 * views of the last page it built in fields. The two animation methods act on those fields, so
 * they only work after at least one page has been built.
 */
package com.zenvaria.app.roav.bt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zenvaria.app.roav.bt.R;
import com.zenvaria.app.roav.bt.bean.MyBluetoothDevice;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.adapt.level.CheckPermission;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends PagerAdapter {

    private Context context;
    private ImageView deviceIv;
    private TextView deviceTv;
    private List<MyBluetoothDevice> devices;
    private boolean isInstantiateItem;
    private CommonPreferenceUtil preferenceUtil;

    public DeviceAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<>();
        preferenceUtil = CommonPreferenceUtil.getIntance(context);
    }

    /**
     * Keeps the caller's list itself, not a copy. Later changes to that list, including
     * clearDeVice, act on the same list. The pager only shows the change after
     * notifyDataSetChanged.
     */
    public void update(List<MyBluetoothDevice> devices) {
        this.devices = devices;
    }

    public void hasInstantiateItem(boolean isInstantiateItem) { //为true时只实例化当前设备位置的页面
        this.isInstantiateItem = isInstantiateItem;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // new list or flag value takes effect.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (devices == null || devices.size() == 0) {
            return 0;
        }

        if (isInstantiateItem) {
            // For example, a stored position of 2 gives a count of 3, but instantiateItem builds a
            // view only for page 2.
            return preferenceUtil.getDevicePosition() + 1; //只实例化到当前设备位置
        } else {
            return devices.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (isInstantiateItem) {
            if (preferenceUtil.getDevicePosition() == position) {
                return setView(container, position);
            }
            return null;
        } else {
            return setView(container, position);
        }
    }

    /**
     * Inflates without a parent and then adds the view to the container itself. The returned view
     * is the page key that isViewFromObject compares by identity. It also overwrites deviceIv and
     * deviceTv, so they point at the newest page.
     */
    private Object setView(ViewGroup container, int position) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.bt_layout_connect_device, null, false);
        deviceIv = convertView.findViewById(R.id.device_iv);
        deviceTv = convertView.findViewById(R.id.device_name_tv);

        // Without the connect permission the device name is never read, and the page keeps the
        // layout's default image and text.
        if (CheckPermission.checkBlueConnectPermission()) {
            if (devices != null && devices.size() > 0) {
                String name = devices.get(position).getBluetoothDevice().getName();
                // A null or empty name also leaves the layout defaults in place.
                if ("".equals(name) || TextUtils.isEmpty(name)) {
                }else{
                    deviceIv.setImageResource(devices.get(position).getImage());
                    deviceTv.setText(devices.get(position).getBluetoothDevice().getName());
                }
            }
        }
        container.addView(convertView);
        return convertView;
    }

    //放大动画
    public void doItemScaleAnimation() {
        // Both views are null until setView has run once.
        if (deviceIv == null || deviceTv == null) {
            return;
        }
        if (devices == null || devices.size() == 0) {
            return;
        }

        // Shows the device at the stored position again before animating. The image is set even
        // without permission, but the name only with it.
        deviceIv.setImageResource(devices.get(preferenceUtil.getDevicePosition()).getImage());
        if (CheckPermission.checkBlueConnectPermission()) {
            deviceTv.setText(devices.get(preferenceUtil.getDevicePosition()).getBluetoothDevice().getName());
        }
        // Grows the image from 1x to 1.4x around its centre while moving it down by 30% of its own
        // height. The set shares one interpolator and a 1000 ms duration. Fill-after keeps the
        // enlarged, shifted state once it ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1F, 1.4F, 1F, 1.4F,
                Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0.3F);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(1000);

        deviceIv.startAnimation(animationSet);

        // Moves the name down by 2.3 times its own height: for example, 20 px tall text ends 46 px
        // lower and stays there.
        TranslateAnimation textTranslateAnimation = new TranslateAnimation(Animation
                .RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 2.3F);
        textTranslateAnimation.setDuration(1000);
        textTranslateAnimation.setFillAfter(true);
        deviceTv.startAnimation(textTranslateAnimation);

    }

    //缩小动画
    public void backItemScaleAnimation() {
        if (deviceIv == null || deviceTv == null) {
            return;
        }
        if (devices == null || devices.size() == 0) {
            return;
        }

        deviceIv.setImageResource(devices.get(preferenceUtil.getDevicePosition()).getImage());
        if (CheckPermission.checkBlueConnectPermission()) {
            deviceTv.setText(devices.get(preferenceUtil.getDevicePosition()).getBluetoothDevice().getName());
        }
        // Runs the opposite of doItemScaleAnimation: it starts from 1.4x and the shifted offsets
        // and returns to normal size and place over 1000 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.4F, 1F, 1.4F, 1F,
                Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0.3F,
                Animation.RELATIVE_TO_SELF, 0F);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(1000);

        deviceIv.startAnimation(animationSet);

        // Moves the name up from 2.3 times its height below back to its layout position.
        TranslateAnimation textTranslateAnimation = new TranslateAnimation(Animation
                .RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 2.3F,
                Animation.RELATIVE_TO_SELF, 0F);
        textTranslateAnimation.setDuration(1000);
        textTranslateAnimation.setFillAfter(true);
        deviceTv.startAnimation(textTranslateAnimation);

    }

    /**
     * Empties the held list in place, so a list passed to update is emptied for its caller too.
     */
    public void clearDeVice(){
        devices.clear();
    }
}
