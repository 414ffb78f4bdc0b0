/*
 * Hosts the app's five-tab home screen: it swaps one fragment per tab into a shared container and
 * slides an indicator under the chosen tab. On creation it sets up the tabs, push, upgrade check
 * and an Easemob connection listener, and fetches the bound device list when no device id is
 * stored yet. Easemob message events and the invite callback go through refreshUIWithMessage,
 * which refreshes the conversation list only while tab 1 is showing. The activity also handles
 * two-press exit and a logout that arrives through onNewIntent.
 */
package com.altemex.karrobot.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolin.upgrade.http.Robot;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.altemex.karrobot.R;
import com.altemex.karrobot.model.MyDeviceBean;
import com.altemex.karrobot.model.UserInfo;
import com.altemex.karrobot.ui.chat.ConversationListFragment;
import com.altemex.karrobot.util.EasemobHelper;
import com.altemex.karrobot.util.JsonParseUtil;
import com.altemex.karrobot.util.StatusBarUtil;
import com.altemex.karrobot.util.UserInfoUtils;
import com.altemex.lib.push.CommonPushManager;
import com.altemex.lib.push.bean.PushParam;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.altemex.unikar.karlibrary.util.SharedPreferencesUtils;
import com.altemex.unikar.karlibrary.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class HomeActivity extends BaseActivity {

    private FrameLayout layout_fragment;
    /**
     * btns and tvs are parallel lists: entry i in each belongs to tab index i, the same index that
     * onTabChange and currentTabIndex use.
     */
    private List<View> btns = new ArrayList<View>(5);
    private List<View> tvs = new ArrayList<View>(5);
    /**
     * The fragment now in layout_fragment; updateFragment removes it when another takes its place.
     */
    private Fragment current_fragment;
    /**
     * Pixel x offset where the last indicator animation ended, used as the start of the next one.
     */
    private float current_pos = 0;
    private TextView tv_select;
    /**
     * 0 story, 1 group/conversations, 2 device, 3 interact, 4 user; refreshUIWithMessage checks it
     * for 1.
     */
    private int currentTabIndex = 0;
    private StoryHomeFragment storyHomeFragment;
    private ConversationListFragment conversationListFragment;
    /**
     * Tag used three ways: to send the device request, to pick its response in okCallBack, and to
     * cancel it in onDestroy.
     */
    private final String MYDEVICE = "my_device";
    /**
     * Kept in a field so onDestroy can remove the same instance that onCreate added.
     */
    private EMConnectionListener connectionListener;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and super.onKeyDown is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按返回键
            exit();//调用exit()方法
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    String TAG = HomeActivity.class.getSimpleName();

    /**
     * Starts at 0, so the first back press is always more than a second after it and only shows
     * the toast.
     */
    private long exitTime = 0;

    public void exit() {
        //判断两次点击之间的时长（ms），小于一秒则退出
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Example: a press at time t sets exitTime to t; a second press at t+600 ms gives 600,
            // not over 1000, so the activity finishes; at t+1500 the toast shows again and
            // exitTime resets.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // A return of 0 selects the black parent background; any other value selects the header
        // colour.
        int barmode = StatusBarUtil.StatusBarLightMode(this);
        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.ll_home_parent);

        // 根据状态栏模式设置背景色
        if (barmode == 0) {
            mLinearLayout.setBackgroundColor(getResources().getColor(R.color.color_black));
        } else {
            mLinearLayout.setBackgroundColor(getResources().getColor(R.color.color_header));
        }

        //初始化底部tab
        initLayout();

        //初始化推送
        Log.d("homeActivity", "initPushClient");
        // The push client takes the access token stored at this moment.
        initPushClient();

        //升级
        Robot.upgrade(this);

        // 添加Easemob连接监听
        connectionListener = EasemobHelper.getInstance().new MyConnectionListener(this);
        // Paired with removeConnectionListener in onDestroy.
        EMClient.getInstance().addConnectionListener(connectionListener);

        //获取我的设备信息
        String udId = SharedPreferencesHelper.getUdId(this);
        // The device list is fetched only when no udid is stored, so a stored one skips the
        // request.
        if (udId == null || udId.equals("")) {
            getMyBindDevice();
        }


        Log.e("手机型号", Build.MODEL);

    }

    private void getMyBindDevice() {
        HttpUtils.getMyBindDevice(this, MYDEVICE, okCallBack);
    }

    /**
     * Field initializers run at construction, so this callback exists before onCreate calls
     * getMyBindDevice.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Responses tagged with anything other than MYDEVICE are ignored.
            if (tag.toString().equals(MYDEVICE)) {
                MyDeviceBean myDeviceBean = JsonParseUtil.json2Object(response.toString(), MyDeviceBean.class);
                // A null bean, a null set or an empty set stores nothing and leaves earlier values
                // unchanged.
                if (myDeviceBean != null && myDeviceBean.getSet() != null && myDeviceBean.getSet().size() > 0) {
                    // The first entry becomes the current device; for example, with two bound
                    // devices A and B, A's udid and appkey are stored here.
                    SharedPreferencesHelper.setUdId(HomeActivity.this, myDeviceBean.getSet().get(0).getUdid());
                    SharedPreferencesHelper.setDeviceAppkey(HomeActivity.this, myDeviceBean.getSet().get(0).getdAppkey());
                    // Every entry, the first one included, is copied into a DeviceUniqueInfo and
                    // the whole list is saved as JSON; with devices A and B the saved list has two
                    // items.
                    List<DeviceUniqueInfo> deviceUniqueInfoList = new ArrayList<>();
                    for (MyDeviceBean.Udid udid : myDeviceBean.getSet()) {
                        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                        deviceUniqueInfo.setdAppkey(udid.getdAppkey());
                        deviceUniqueInfo.setUdid(udid.getUdid());
                        deviceUniqueInfoList.add(deviceUniqueInfo);
                    }

                    SharedPreferencesUtils.setUserUdid(HomeActivity.this, JsonParseUtil.object2Json(deviceUniqueInfoList));
                }
            }


        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

    };


    /**
     * Must run after setContentView, because it looks up the views of the tab bar.
     */
    private void initLayout() {
        layout_fragment = (FrameLayout) findViewById(R.id.layout_fragment);
        View ll_bottom_select = findViewById(R.id.ll_bottom_select);
        // Brings the tab bar above the fragment container so fragments do not cover it.
        ll_bottom_select.bringToFront();

        // story
        View btn_story = findViewById(R.id.btn_story);
        btn_story.setOnClickListener(this);
        // 群
        View btn_group = findViewById(R.id.btn_group);
        btn_group.setOnClickListener(this);
        // device
        View btn_device = findViewById(R.id.btn_device);
        btn_device.setOnClickListener(this);
        // interact
        View btn_interact = findViewById(R.id.btn_interact);
        btn_interact.setOnClickListener(this);
        // user
        View btn_user = findViewById(R.id.btn_user);
        btn_user.setOnClickListener(this);

        View btn_story_text = findViewById(R.id.tv_story);
        View btn_group_text = findViewById(R.id.tv_group);
        View btn_device_text = findViewById(R.id.tv_device);
        View btn_interact_text = findViewById(R.id.tv_interact);
        View btn_user_text = findViewById(R.id.tv_user);

        // The add order fixes the tab indices, so it has to match the index numbers used in
        // onClick.
        btns.add(btn_story);
        btns.add(btn_group);
        btns.add(btn_device);
        btns.add(btn_interact);
        btns.add(btn_user);
        tvs.add(btn_story_text);
        tvs.add(btn_group_text);
        tvs.add(btn_device_text);
        tvs.add(btn_interact_text);
        tvs.add(btn_user_text);


        tv_select = (TextView) findViewById(R.id.tv_select);
        // A fragment restored from a saved state gives way to the story tab.
        current_fragment = getFragmentManager().findFragmentById(R.id.layout_fragment);
        storyHomeFragment = new StoryHomeFragment();
        // current_fragment may be a restored fragment here; updateFragment removes it when the new
        // story fragment is added.
        updateFragment(storyHomeFragment);
        onTabChange(0);
        // Invite events then trigger refreshUIWithMessage.
        EasemobHelper.getInstance().setmInviteCallBack(mInviteCallBack);
    }


    private EasemobHelper.InviteCallBack mInviteCallBack = new EasemobHelper.InviteCallBack() {
        @Override
        public void refresh() {
            refreshUIWithMessage();
        }
    };

    /**
     * Group, device and interact tabs return early when already selected; story and user rebuild a
     * new fragment on every tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_story:
                currentTabIndex = 0;
                storyHomeFragment = new StoryHomeFragment();
                updateFragment(storyHomeFragment);
                onTabChange(0);
                break;
            case R.id.btn_group:
                if (currentTabIndex == 1)
                    break;
                currentTabIndex = 1;
                conversationListFragment = new ConversationListFragment();
                updateFragment(conversationListFragment);
                onTabChange(1);
                break;
            case R.id.btn_device:
                if (currentTabIndex == 2)
                    break;
                currentTabIndex = 2;
                Fragment myDeviceFragment = new MyDeviceFragment();
                onTabChange(2);
                updateFragment(myDeviceFragment);
                break;
            case R.id.btn_interact:
                if (currentTabIndex == 3)
                    break;
                currentTabIndex = 3;
                Fragment interactFragment = new InteractFragment();
                onTabChange(3);
                updateFragment(interactFragment);
                break;
            case R.id.btn_user:
                currentTabIndex = 4;
                Fragment userCenterFragment = new UserCenterFragment();
                onTabChange(4);
                updateFragment(userCenterFragment);
                break;
            default:
                break;
        }


    }

    @Override
    protected void receivedMsg(String content) {
        // Forwards the content to the last created story fragment, if one exists.
        if (storyHomeFragment != null)
            storyHomeFragment.updateDeviceStatus(content);
    }

    public void updateDeviceStatus() {
        // Same forwarding as receivedMsg but with null content.
        if (storyHomeFragment != null)
            storyHomeFragment.updateDeviceStatus(null);
    }

    @Override
    protected void setPushListener() {
        super.setPushListener();
    }


    /**
     * tv_select.getWidth() is 0 before layout, so the call from initLayout animates from 0 to 0.
     * Later, with a width of 120 px, moving to index 3 animates from current_pos to 360.
     */
    private void onTabChange(int index) {
        Animation animation = new TranslateAnimation(current_pos, tv_select.getWidth() * index,
                0, 0);
        current_pos = tv_select.getWidth() * index;
        // setFillAfter keeps the indicator at its end position after the 300 ms animation.
        animation.setFillAfter(true);
        animation.setDuration(300);
        tv_select.startAnimation(animation);

        // Clears every tab first, so exactly one button and its label stay selected.
        for (int i = 0, size = btns.size(); i < size; i++) {
            btns.get(i).setSelected(false);
            tvs.get(i).setSelected(false);

        }
        btns.get(index).setSelected(true);
        tvs.get(index).setSelected(true);
    }

    /**
     * Passing the fragment already shown does nothing. Tabs always pass a new instance, so it is
     * added, and the previous fragment is removed.
     */
    private void updateFragment(Fragment f) {

        if (f == current_fragment)
            return;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Tabs pass new instances, so the add branch is the usual path; show applies only to a
        // fragment already in the manager.
        if (!f.isAdded())
            transaction.add(R.id.layout_fragment, f);
        else {
            transaction.show(f);
        }
        if (current_fragment != null) {
            transaction.remove(current_fragment);
        }
        leftToRight();
        transaction.commit();
        // Updated after commit, so the next call removes this fragment.
        current_fragment = f;
    }

    @Override
    public void onBackPressed() {
        leftToRight();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // The message listener is added on every resume and removed in onStop.
        super.onResume();
        // 添加Easemob msg listener
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying logout=true logs the user out; other new intents change nothing.
        boolean isLogOut = intent.getBooleanExtra("logout", false);
        if (isLogOut) {
            logout();
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Clears the token and its timestamp, replaces the user info with an empty UserInfo and
        // clears the saved device list before the Easemob logout.
        SharedPreferences sp = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
        sp.edit().putString("flushToken", "").commit();
        sp.edit().putLong("flushToken_timestamp", 0).commit();
        UserInfoUtils.setUserInfo(HomeActivity.this, new UserInfo());
        SharedPreferencesUtils.setUserUdid(this, "");
        /**
         * 环信退出登录
         */
        EMClient.getInstance().logout(true);
        startActivity(new Intent(HomeActivity.this, LoginActivity.class).putExtra("show_user_name", true));
        // finish and then rightToLeft follow startActivity, so the login screen replaces this one.
        finish();
        rightToLeft();
    }

    /**
     * Both the normal and the command message callbacks refresh the UI; read, delivery and change
     * events do nothing.
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    protected void onStop() {
        // 去掉Easemob msg listener
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        // The listener is removed before super.onStop, so no message callback reaches this
        // activity while it is stopped.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a device request still pending so its callback does not run after destruction.
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }

    /**
     * The udid comes from the phone ID; extras carry the account id, for example "ka=42" for
     * account 42.
     */
    private void initPushClient() {
        PushParam param = new PushParam();
        param.setAppKey("YOUR_PUSH_APP_KEY");
        param.setAppSecret("YOUR_PUSH_APP_SECRET");
        String accessToken = SharedPreferencesHelper.getAccessToken(this);
        param.setToken(accessToken);
        param.setUdid(Utils.getPhoneID(this));
        param.setExtras("ka=" + SharedPreferencesHelper.getAccountId(this));
        CommonPushManager.getInstance().initPushClient(this, param);
    }


    public void refreshUIWithMessage() {
        // Easemob callbacks can arrive off the main thread, so the fragment refresh is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // The refresh runs only while tab 1 is selected and its fragment exists; on any
                // other tab the event is dropped.
                if (currentTabIndex == 1) {
                    // 当前页面如果为聊天历史页面，刷新此页面
                    if (conversationListFragment != null) {
                        // 刷新未读消息
                        conversationListFragment.setUnread();
                        // 刷新聊天内容
                        conversationListFragment.refresh();
                    }
                }
            }
        });
    }


}
