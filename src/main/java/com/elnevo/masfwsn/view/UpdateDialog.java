/*
 * Shows a non-cancelable dialog with two buttons and forwards each tap to an OnClickListener
 * supplied by the caller. show inflates the layout, attaches the two field listeners to the left
 * and right buttons, then creates and displays the dialog, so dismiss needs show to have run
 * first. Taps are ignored while no listener is set.
 */
package com.elnevo.masfwsn.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnevo.masfwsn.R;

public class UpdateDialog {

    private Context mContext;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mBuilder;
    private OnClickListener mOnClickListener;

    public UpdateDialog(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setCancelable(false);
    }

    public void show() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_update, null);
        TextView leftBtn = view.findViewById(R.id.left_btn);
        TextView rightBtn = view.findViewById(R.id.right_btn);
        leftBtn.setOnClickListener(leftBtnListener);
        rightBtn.setOnClickListener(rightBtnListener);
        mAlertDialog = mBuilder.create();
        mAlertDialog.show();
        mAlertDialog.setContentView(view);
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }

    /**
     * Passes this dialog to the callback so it can dismiss it. The listener is read at click time,
     * so setOnClickListener may be called before or after show.
     */
    View.OnClickListener leftBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnClickListener != null)
                mOnClickListener.leftBtnClick(UpdateDialog.this, view);
        }
    };

    View.OnClickListener rightBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnClickListener != null)
                mOnClickListener.rightBtnClick(UpdateDialog.this, view);
        }
    };

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * leftBtnClick and rightBtnClick match the buttons with ids left_btn and right_btn.
     */
    public interface OnClickListener {
        void leftBtnClick(UpdateDialog updateDialog, View view);
        void rightBtnClick(UpdateDialog updateDialog, View view);
    }
}
