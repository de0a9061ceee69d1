/*
 * Shows a non-cancelable progress dialog for a download and updates it from byte counts. The
 * constructor only prepares a builder. show inflates the layout, keeps its progress bar and two
 * text views, then creates and displays the dialog, so show must run before updateProgress or
 * dismiss. updateProgress turns the byte counts into a two-decimal percentage and a megabyte
 * ratio.
 */
package com.elnevo.masfwsn.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevo.masfwsn.R;

import java.math.BigDecimal;

public class DownloadDialog {

    private Context mContext;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mBuilder;

    private ProgressBar mProgressBar;
    private TextView mPercentage, mRatio;

    public DownloadDialog(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setCancelable(false);
    }

    public void show() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_update_progress, null);
        mProgressBar = view.findViewById(R.id.process_bar);
        mPercentage = view.findViewById(R.id.percentage);
        mRatio = view.findViewById(R.id.ratio);
        mAlertDialog = mBuilder.create();
        mAlertDialog.show();
        mAlertDialog.setContentView(view);
    }

    public void updateProgress(int current, int total) {
        // Total must be positive: zero gives a non-finite double, which BigDecimal rejects. For
        // example, current 1572864 of total 3145728 gives 50.0%, and the sizes below give
        // 1.5M/3.0M.
        double percentage = round((double) current * 100 / total);
        if (percentage >= 100) percentage = 100;
        double currentM = round(current / 1024.00 / 1024.00);
        double totalM = round(total / 1024.00 / 1024.00);
        // Clamps the value so a count past the total, or a rounding difference, never shows more
        // than the total.
        if (currentM >= totalM) currentM = totalM;

        mPercentage.setText(String.valueOf(percentage) + "%");
        mRatio.setText(String.valueOf(currentM) + "M" + "/" + String.valueOf(totalM) + "M");
        mProgressBar.setMax(total);
        mProgressBar.setProgress(current);
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }

    /**
     * Rounds half up to two decimals, starting from the exact binary value of src.
     */
    private Double round(Double src) {
        BigDecimal bigDecimal = new BigDecimal(src);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
