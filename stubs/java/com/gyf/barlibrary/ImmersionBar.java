// Stand-in for ImmersionBar (com.gyf.barlibrary), which no registry here serves: the members the app calls, done on the window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.ViewGroup;

public class ImmersionBar {

    private Activity mActivity;
    private boolean mFitsSystemWindows;
    private int mStatusBarColor = -1;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    /**
     * @param statusBarColor a colour resource
     */
    public ImmersionBar statusBarColor(int statusBarColor) {
        mStatusBarColor = statusBarColor;
        return this;
    }

    public void init() {
        if (mStatusBarColor != -1) {
            mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(mStatusBarColor));
        }
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(mFitsSystemWindows);
        }
    }
}
