/*
 * Shows a three-page story area (recommend, collection, history) in a ViewPager, with a tab row, a
 * sliding selection bar and a status icon for the bound device. initLayout finds the views, builds
 * the page fragments and adapter, and registers click and page listeners; each page change runs
 * onTabChange, which highlights a tab and moves the bar. Every resume, and every time the fragment
 * is shown again, starts a device-status request whose callback stores the returned list in
 * preferences and sets the icon. Clicking the icon reads that stored list to decide whether to
 * open the music screen. mActivity must be set in onAttach before onCreateView, since initLayout
 * uses it for the fragment manager and preferences.
 */
package com.altemex.karrobot.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.karrobot.R;
import com.altemex.karrobot.model.DeviceStatusBean;
import com.altemex.karrobot.util.DialogUtils;
import com.altemex.karrobot.util.JsonParseUtil;
import com.altemex.karrobot.util.Toaster;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.altemex.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;


public class StoryHomeFragment extends BaseFragment {


    String TAG = "StoryHomeFragment";
    RelativeLayout rl_select;
    private View view;
    TextView tv_recommend;
    TextView tv_collection;
    TextView tv_history;
    ViewPager vp_story;
    ImageView iv_status;
    private FragmentAdapter adapter;
    private List<Fragment> fragments;
    /**
     * Used as the request tag; onResponse compares the tag with it to recognise the status reply.
     */
    private final String QUERY_DEVICE_STATUS = "query_device_status";
    /**
     * Pixel x offset where the selection bar was last moved. It is the start of the next
     * animation, so the bar slides on from the tab it last reached.
     */
    private float current_pos = 0;

    /**
     * Order matches the fragments list, so a page position indexes its own tab in onTabChange.
     */
    private List<View> tabs = new ArrayList<View>(3);
    protected Activity mActivity;

    public StoryHomeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes every child view already in the container, then inflates with attachToRoot false
        // so the framework adds the returned view itself.
        container.removeAllViews();
        view = inflater.inflate(R.layout.fragment_story, container, false);
        initLayout(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the status icon each time the fragment resumes.
        queryDeviceStatus();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment again after hide() does not call onResume, so the status is refreshed
        // here as well.
        if (!hidden) {
            queryDeviceStatus();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void initLayout(View view) {

        tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        tv_collection = (TextView) view.findViewById(R.id.tv_collection);
        tv_history = (TextView) view.findViewById(R.id.tv_history);
        iv_status = (ImageView) view.findViewById(R.id.iv_status);
        rl_select = (RelativeLayout) view.findViewById(R.id.rl_select);
        vp_story = (ViewPager) view.findViewById(R.id.vp_story);

        // Cleared first because the view can be inflated again; without this, tab entries would
        // pile up and no longer line up with page positions.
        tabs.clear();
        tabs.add(tv_recommend);
        tabs.add(tv_collection);
        tabs.add(tv_history);

        // A new set of pages on each inflation: position 0 recommend, 1 collection, 2 history.
        fragments = new ArrayList<Fragment>();
        fragments.add(new StoryRecommendFragment());
        fragments.add(new CollectionFragment());
        fragments.add(new HistoryFragment());

        vp_story.setOnPageChangeListener(pageChangeListener);
        adapter = new FragmentAdapter(((FragmentActivity) mActivity).getSupportFragmentManager());
        vp_story.setAdapter(adapter);

        view.findViewById(R.id.iv_search).setOnClickListener(this);
        iv_status.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        tv_collection.setOnClickListener(this);
        tv_history.setOnClickListener(this);

        // Starts on page 0 and highlights the first tab straight away; onTabChange(0) animates the
        // bar from current_pos back to 0.
        vp_story.setCurrentItem(0);
        onTabChange(0);
        adapter.notifyDataSetChanged();
        iv_status.setVisibility(View.VISIBLE);

        String udId = SharedPreferencesHelper.getUdId(mActivity);

        // With no stored udid, page 0 is selected again and onTabChange(0) runs once more 300 ms
        // later, through a Handler on the thread running initLayout.
        if (udId == null || udId.equals("")) { //未绑定设备
            vp_story.setCurrentItem(0);
            adapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTabChange(0);
                }
            }, 300);
            return;
        }

    }


    /**
     * Reads the stored device list JSON. If it cannot be parsed or is empty, a one-entry list is
     * built from the single stored udid and device appkey. The list is then sent with the
     * QUERY_DEVICE_STATUS tag, and the reply arrives in okCallBack.
     */
    public void queryDeviceStatus() {
        String deviceUdid = SharedPreferencesUtils.getUserUdid(mActivity);
        List<DeviceUniqueInfo> deviceArray = JsonParseUtil.json2DeviceUniqueInfoArray(deviceUdid);
        if (deviceArray == null || deviceArray.size() == 0) {
            if (deviceArray == null) {
                deviceArray = new ArrayList<DeviceUniqueInfo>();
            }
            DeviceUniqueInfo info = new DeviceUniqueInfo();
            info.setUdid(SharedPreferencesHelper.getUdId(mActivity));
            info.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(mActivity));
            deviceArray.add(info);
        }
        if (deviceArray == null || deviceArray.size() == 0) {
            return;
        }
        HttpUtils.queryDeviceStatusNew(mActivity, deviceArray, QUERY_DEVICE_STATUS, okCallBack);


    }

    /**
     * Serves pages straight from the fragments list by position. saveState returns null, so the
     * adapter hands the pager no saved page state.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only change the page. The tab highlight and bar follow through onPageSelected
        // and onTabChange.
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(mActivity, SearchActivity.class));
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.tv_device:
                vp_story.setCurrentItem(0);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_recommend:
                vp_story.setCurrentItem(0);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_collection:

                vp_story.setCurrentItem(1);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_history:

                vp_story.setCurrentItem(2);
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_status:
                String udId = SharedPreferencesHelper.getUdId(mActivity);

                if (udId == null || udId.equals("")) { //未绑定设备
                    Toaster.showShortToast(mActivity, "请先绑定设备");
                    return;
                }

                // The device counts as offline only if its stored entry has online == 2. A missing
                // entry or an unparseable list leaves it online. Example: stored [{udid: A,
                // online: 2}] with udId A shows the offline toast, while udId B opens the music
                // screen.
                List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
                boolean isOnline = true;
                if (deviceStatusList != null) {
                    for (DeviceStatusBean.DeviceStatus info : deviceStatusList) {
                        if (udId.equals(info.getUdid()) && info.getOnline() == 2) {
                            isOnline = false;
                        }
                    }
                }
                if (!isOnline) {
                    Toaster.showShortToast(mActivity, getString(R.string.device_off_line));
                    return;
                }
                Intent intent = new Intent(mActivity, MusicActivity.class);
                intent.putExtra("isCP", false);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Clears every tab's selected state, selects tab i and slides the bar from current_pos to i
     * times its width. Example with width 120: going from tab 0 to 2 animates 0 to 240, and
     * current_pos becomes 240. i must be 0 to 2. setFillAfter keeps the bar drawn at the end
     * point, because the animation does not move the view's layout.
     */
    private void onTabChange(int i) {
        for (View tab : tabs) {
            tab.setSelected(false);
        }
        tabs.get(i).setSelected(true);
        TranslateAnimation animation = new TranslateAnimation(current_pos, i * rl_select.getWidth(), 0, 0);
        current_pos = i * rl_select.getWidth();
        animation.setFillAfter(true);
        animation.setDuration(300);
        rl_select.startAnimation(animation);
    }

    //更新设备状态
    public void updateDeviceStatus(String status){

        String udId = SharedPreferencesHelper.getUdId(mActivity);
        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
        if (deviceStatusList != null) {
            for (DeviceStatusBean.DeviceStatus info : deviceStatusList) {
                if (udId.equals(info.getUdid())) {
                    if (info.getOnline() == 2){
                        iv_status.setImageResource(R.drawable.home_music_stop);
                    } else if (info.getPlaying() == 2) {
                        iv_status.setImageResource(R.drawable.home_music_stop);
                    } else {
                        iv_status.setImageResource(R.drawable.home_music_playing);
                        // The cast assumes home_music_playing is an animation-list drawable;
                        // start() runs its frames.
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_status.getDrawable();
                        animationDrawable.start();
                    }
                    // Only the first entry whose udid matches is used.
                    return;
                }
            }
        }

    }

    private void initData() {

    }

    /**
     * Handles status replies by tag and closes any dialog once each request ends.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.equals(QUERY_DEVICE_STATUS)) {
                DeviceStatusBean bean = JsonParseUtil.json2Object(response.toString(), DeviceStatusBean.class);
                String udId = SharedPreferencesHelper.getUdId(mActivity);

                // A null bean, a non-zero err or a missing list leaves both the stored status and
                // the icon unchanged.
                if (bean == null || bean.getErr() != 0 || bean.getList() == null) {
                    return;
                }
                // This stored list is what the icon click and updateDeviceStatus read later.
                SharedPreferencesUtils.setDeviceStatus(mActivity, JsonParseUtil.object2Json(bean.getList()));
                for (DeviceStatusBean.DeviceStatus info : bean.getList()) {
                    if (info.getUdid().equals(udId)) {
                        if (info.getOnline() == 2){
                            iv_status.setImageResource(R.drawable.home_music_stop);
                        } else if (info.getPlaying() == 1){
                            iv_status.setImageResource(R.drawable.home_music_playing);
                            AnimationDrawable animationDrawable = (AnimationDrawable) iv_status.getDrawable();
                            animationDrawable.start();
                        } else if (info.getPlaying() != 1){
                            iv_status.setImageResource(R.drawable.home_music_stop);
                        }
                        return;
                    }
                }

            }

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {
            // Runs after each request, so the shared dialog is dismissed whether or not the reply
            // was used.
            DialogUtils.dismissDialog();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipes and tab clicks both end here, which keeps the highlight and bar matched to
            // the visible page.
            onTabChange(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

}
