package com.elnevo.masfwsn.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elnevo.masfwsn.R;
import com.elnevo.masfwsn.fragment.WebviewFragment;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 子页面：显示url，可选导航栏
 */
public class EditWebViewActivity extends Activity {

    private WebviewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_webview);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.colorStatusBar).init();

        // navigation.open passes no flag, so the bar stays hidden unless navigation.bar asks for it.
        boolean barHidden = getIntent().getBooleanExtra("isNavgationBarHidden", true);
        findViewById(R.id.navigation_bar).setVisibility(barHidden ? View.GONE : View.VISIBLE);
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFragment = new WebviewFragment();
        mFragment.url = getIntent().getStringExtra("url");
        mFragment.options = getIntent().getStringExtra("options");
        getFragmentManager().beginTransaction().add(R.id.frame_layout, mFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
