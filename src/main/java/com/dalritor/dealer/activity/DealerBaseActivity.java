/*
 * Base class for the dealer app's screens. It fetches a shared dialog helper from the IoC
 * container in onCreate, and its setContentView wires the title bar's back view and then calls the
 * subclass's initView. It also forwards pause and resume to MobclickAgent for analytics. The
 * title-bar helpers look up views by fixed ids, so they only work on layouts that contain those
 * ids. The toast and progress helpers depend on dialoger, which is set in onCreate, so they must
 * not run before it.
 */
package com.dalritor.dealer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;

public abstract class DealerBaseActivity extends BaseActivity {
    /**
     * Taken from the IoC container in onCreate, and shared by showToast and showProgressDialog.
     */
    public IDialog dialoger;
    public Activity self;

    Dialog progressdialog;
    /**
     * Counts calls to showProgressDialog; hidenProgressDialog dismisses without reading or
     * lowering it.
     */
    Integer dialogcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        dialoger = IocContainer.getShare().get(IDialog.class);
        self = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // initTitleBar and initView run right after inflation, so every subclass finds its views
        // ready in initView once setContentView returns.
        super.setContentView(layoutResID);
        initTitleBar();
        initView();
    }

    public abstract void initView();

    private void initTitleBar() {
        // A layout without a back view is allowed; the finish listener is then simply not
        // attached.
        View backI = findViewById(R.id.back);
        if (backI != null) {
            backI.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }


            });

        }
    }


    public void setTitle(String title) {
        TextView titleT = (TextView) findViewById(R.id.title);
        titleT.setText(title);
    }


    public void setLeftAction(String lefttext, View.OnClickListener listener) {
        TextView leftT = (TextView) findViewById(R.id.left_text);
        if (!TextUtils.isEmpty(lefttext)) {
            leftT.setText(lefttext);
            leftT.setVisibility(View.VISIBLE);
            leftT.setOnClickListener(listener);
        }

        // The back view is hidden even when lefttext is empty and no left action is shown.
        findViewById(R.id.back).setVisibility(View.GONE);
    }

    public void setRightAction(String righttext, View.OnClickListener listener) {
        TextView rightT = (TextView) findViewById(R.id.right_text);
        rightT.setText(righttext);
        rightT.setVisibility(View.VISIBLE);
        rightT.setOnClickListener(listener);
    }

    public void setRightText(String rightText){
        TextView rightT = (TextView) findViewById(R.id.right_text);
        rightT.setText(rightText);
        rightT.setVisibility(View.VISIBLE);
    }

    /**
     * 显示消息通知
     */
    public void showToast(String content) {
        dialoger.showToastShort(getApplicationContext(), content);
    }


    public Dialog showProgressDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.progress_doing);
        }
        synchronized (dialogcount) {
            dialogcount++;
        }
        // A dialog that is still showing is reused, so overlapping calls display one dialog and
        // return the same instance.
        if (progressdialog == null || !progressdialog.isShowing()) {
            progressdialog = this.dialoger
                    .showProgressDialog(this, message);

        }

        return progressdialog;

    }

    public void hidenProgressDialog() {
        if (progressdialog != null) {
            progressdialog.dismiss();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
