/*
 * Splash screen that asks for storage permissions on Android 6.0 and above, then runs a version
 * check whether they were granted or denied. Only when the check reports no new version does a
 * two-second timer start, which opens HomeActivity and closes this screen. When a new version
 * exists, the screen stays open. The timer is cancelled when the activity is destroyed.
 */
package com.elnevo.masfwsn.activity.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.gyf.barlibrary.ImmersionBar;
import com.elnevo.masfwsn.R;
import com.elnevo.masfwsn.activity.home.HomeActivity;
import com.elnevo.masfwsn.utils.PackageVersion;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class LaunchActivity extends Activity{
    private CountDownTimer mTimer;
    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        ImmersionBar.with(this).init();
        requestPermission();

        // Runs 2000 ms with 1000 ms ticks; the ticks are ignored and only onFinish acts.
        mTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent();
                intent.setClass(LaunchActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    /**
     * 申请权限
     */
    private void requestPermission() {
        // Below Android 6.0 permissions are granted at install, so the check runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(this).permission(PERMISSIONS).onGranted(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    checkVersion();
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    // A refusal does not block startup; the version check runs the same as on
                    // grant.
                    checkVersion();
                }
            }).start();
        } else {
            checkVersion();
        }
    }

    PackageVersion.OnVersionCheckListener listener = new PackageVersion.OnVersionCheckListener() {
        @Override
        public void version(boolean hasNewVersion) {
            // With a new version the timer is never started, so the screen stays put.
            if(!hasNewVersion)
                mTimer.start();
        }
    };

    /**
     * 检查版本，有新版本时阻止跳转
     */
    private void checkVersion() {
        PackageVersion packageVersion = new PackageVersion(this);
        packageVersion.setOnVersionCheckListener(listener);
        packageVersion.checkVersion();
    }

    /**
     * 取消计时器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from opening HomeActivity after this screen is gone.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
