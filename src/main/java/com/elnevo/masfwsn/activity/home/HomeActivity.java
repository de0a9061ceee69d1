/*
 * Shows a bottom menu of web-page tabs for the area saved in shared preferences, or for the first
 * entry of the area_pinyin array when none is saved yet. onCreate must call setMenu,
 * menuBtnControl and defaultShow in that order: the menu layout is added first so its buttons can
 * be found by id, then one WebviewFragment is built per button from per-area string resources, and
 * then the starting tab is selected and every fragment is added in one transaction. Button clicks
 * switch the visible fragment by list index. Key events and activity results go to the visible
 * fragment. Switching area saves the new area and restarts the activity.
 */
package com.elnevo.masfwsn.activity.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.elnevo.masfwsn.R;
import com.elnevo.masfwsn.fragment.WebviewFragment;
import com.elnevo.masfwsn.utils.ResourceUtil;
import com.elnevo.masfwsn.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class HomeActivity extends Activity {

    /**
     * Starting tab index taken from the launching intent; defaultShow resets it to 0 when it falls
     * outside the button list.
     */
    private int mMenuIndex = 0;
    private LinearLayout mHomeMenu;
    private String[] mAreaPinYins;

    // 当前的选择按钮和fragment
    private View mActiveBtn;
    /**
     * The fragment currently shown; key events and activity results are forwarded to it, so it
     * must be set before either can arrive.
     */
    private WebviewFragment mActiveFragment;

    // 当前地区所有的按钮和fragment
    private List<View> mMenuBtns;
    /**
     * Kept parallel to mMenuBtns: the fragment at index i belongs to the button at index i.
     */
    private List<WebviewFragment> mFragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //沉浸式
        mHomeMenu = findViewById(R.id.home_menu);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.colorStatusBar).init();

        //默认加载的页面标志
        mMenuIndex = getIntent().getIntExtra("menuIndex", 0);

        mAreaPinYins = getResources().getStringArray(R.array.area_pinyin);
        // "-1" marks that no area has been saved yet.
        String areaName = SharedPreferencesUtil.getString("app", "area_pinyin_name", "-1");

        if (TextUtils.equals(areaName, "-1")) {
            areaName = mAreaPinYins[0];
            SharedPreferencesUtil.putString("app", "area_pinyin_name", areaName);
        }

        setMenu(areaName);
        menuBtnControl(areaName);
        defaultShow();
    }

    /**
     * 设置底部菜单
     */
    private void setMenu(String areaPinYinName) {
        // The layout name is built from the area, so area "qingyang" gives layout_menu_qingyang;
        // old children are removed so a second call does not stack two menus.
        int layoutResId = ResourceUtil.getResId("layout_menu_" + areaPinYinName, R.layout.class);
        View menuView = getLayoutInflater().inflate(layoutResId, null);
        mHomeMenu.removeAllViews();
        mHomeMenu.addView(menuView);
    }

    /**
     * 控制底部按钮点击与否显示不同图标
     */
    private void menuBtnControl(String areaPinYinName) {
        // The array menu_<area> lists the id names of the menu buttons; findViewById only finds
        // them because setMenu has already added the menu view.
        int resId = ResourceUtil.getResId("menu_" + areaPinYinName, R.array.class);
        String[] ids = getResources().getStringArray(resId);
        if (mMenuBtns == null) {
            mMenuBtns = new ArrayList<>();
        } else {
            mMenuBtns.clear();
        }

        for (String id : ids) {
            View v = findViewById(ResourceUtil.getResId(id, R.id.class));
            v.setOnClickListener(listener);
            mMenuBtns.add(v);
        }
        // Fragments are rebuilt from the same array in the same order, which keeps the two lists
        // aligned.
        createFragment(mMenuBtns);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mActiveBtn is set by defaultShow before any click can arrive.
            mActiveBtn.setSelected(false);
            v.setSelected(true);
            mActiveBtn = v;

            // The button's position picks its fragment, relying on both lists sharing one order.
            int index = mMenuBtns.indexOf(v);
            switchFragment(mFragments.get(index));
        }
    };

    /**
     * 默认显示
     */
    private void defaultShow() {
        // With 4 buttons, an intent index of 5 or -1 falls back to the first tab.
        if (mMenuIndex >= mMenuBtns.size() || mMenuIndex < 0) {
            mMenuIndex = 0;
        }
        mActiveBtn = mMenuBtns.get(mMenuIndex);
        mActiveBtn.setSelected(true);
        mActiveFragment = mFragments.get(mMenuIndex);
        addFragment();
    }

    private void createFragment(List<View> views) {
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        } else {
            mFragments.clear();
        }
        // The area is read again from preferences; onCreate has already saved one, so the
        // "qingyang" default only applies if nothing was stored.
        String areaPinYinName = SharedPreferencesUtil.getString("app", "area_pinyin_name", "qingyang");

        int resId = ResourceUtil.getResId("menu_" + areaPinYinName, R.array.class);
        String[] menuEnNames = getResources().getStringArray(resId);

        for (int i = 0; i < views.size(); i++) {
            // For area "qingyang" and entry "news", the URL comes from the string
            // menu_qingyang_news; views and entries come from the same array, so indexes line up.
            resId = ResourceUtil.getResId("menu_" + areaPinYinName + "_" + menuEnNames[i], R.string.class);
            String url = getString(resId);

            WebviewFragment fragment = new WebviewFragment();
            fragment.url = url;
            fragment.tag = menuEnNames[i];
            mFragments.add(fragment);
        }
    }

    /**
     * 切换fragment
     */
    private void switchFragment(WebviewFragment fragment) {
        // Clicking the tab that is already shown does nothing.
        if (mActiveFragment == fragment) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(mActiveFragment);
        transaction.show(fragment);
        mActiveFragment = fragment;
        transaction.commit();
    }

    /**
     * 添加fragment
     */
    private void addFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            WebviewFragment fragment = mFragments.get(i);
            // A fragment that the FragmentManager restored under the same tag, after the activity
            // was recreated, has lost its url, so the new one takes its place.
            Fragment restored = fm.findFragmentByTag(fragment.tag);
            if (restored != null) {
                transaction.remove(restored);
            }
            // Only fragments not yet attached are added, so a second call does not add one twice.
            if (!fragment.isAdded()) {
                transaction.add(R.id.frame_layout, fragment, fragment.tag);
            }
            // Only the starting tab stays visible; every other fragment is added hidden so
            // switchFragment can later show it.
            if (i == mMenuIndex) {
                mActiveFragment = fragment;
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mActiveFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the fragment does not consume the key, the activity's default handling runs; for
        // back, that closes the activity.
        boolean consumed = mActiveFragment.onKeyDown(keyCode, event);
        if (consumed) {
            return consumed;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //地市切换
    public void areaSwitching(String pinYinName) {
        // Only names found in area_pinyin are accepted; an unknown name changes nothing. A match
        // saves the area, opens a new instance that rebuilds the menu from scratch and closes this
        // one.
        mAreaPinYins = getResources().getStringArray(R.array.area_pinyin);
        for(String pinyin : mAreaPinYins) {
            if(TextUtils.equals(pinyin, pinYinName)) {
                SharedPreferencesUtil.putString("app", "area_pinyin_name", pinYinName);
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            }
        }
    }
}
