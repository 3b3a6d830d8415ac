/*
 * Backs the settings screen, where each tappable row is bound to this activity as its click
 * listener. The password, feedback and about rows open their own screens, and another row clears
 * the image loader's disk cache. The update row checks the application's update string against the
 * installed versionName and can show an update dialog. The logout button signs out through
 * UserManager and opens LoginActivity on success. Some taps also record a usage step through
 * StepRecord.
 */
package com.dalritor.dealer.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.my.LoginActivity;
import com.dalritor.dealer.data.UserManager;
import com.dalritor.dealer.util.DealerUtil;
import com.dalritor.dealer.util.StepRecord;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends DealerBaseActivity implements View.OnClickListener {

    View updatePasswdLayout;
    View carLibUpdateLayout;
    View feedbackLayout;
    View cleanCacheLayout;
    View versionUpdateLayout;
    View aboutLayout;
    Button mLogoutBtn;
    /**
     * Holds the installed versionName read during the last update check, and is empty until the
     * first check.
     */
    String mCurVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initView() {
        setTitle("设置");
        updatePasswdLayout = findViewById(R.id.update_pwd_rlayout);
        updatePasswdLayout.setOnClickListener(this);

        cleanCacheLayout = findViewById(R.id.clean_cache_rlayout);
        cleanCacheLayout.setOnClickListener(this);

        versionUpdateLayout = findViewById(R.id.check_update_rlayout);
        versionUpdateLayout.setOnClickListener(this);

        feedbackLayout = findViewById(R.id.feed_back_rlayout);
        feedbackLayout.setOnClickListener(this);

        carLibUpdateLayout = findViewById(R.id.update_car_info_rlayout);
        carLibUpdateLayout.setOnClickListener(this);

        aboutLayout = findViewById(R.id.about_rlayout);
        aboutLayout.setOnClickListener(this);

        mLogoutBtn = (Button) findViewById(R.id.loginOutButton);
        mLogoutBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_pwd_rlayout:
                Intent it = new Intent(this, ModifyPasswdActivity.class);
                startActivity(it);

                StepRecord.recordStep(self, "B首页-修改密码", "");
                break;
            case R.id.clean_cache_rlayout:
                // Only the image loader's disk cache is cleared here; its memory cache is not
                // touched.
                ImageLoader.getInstance().clearDiscCache();
                ImageLoader.getInstance().getDiscCache();
                showToast("清除成功");
                break;
            case R.id.feed_back_rlayout:
                Intent it1 = new Intent(self, FeedbackActivity.class);
                startActivity(it1);
                break;
            case R.id.check_update_rlayout:
                checkAndUpdateVersion();
                break;
            case R.id.update_car_info_rlayout:
                // This row only shows a toast and starts no update work.
                showToast("更新车库信息");
                break;
            case R.id.about_rlayout:
                Intent it2 = new Intent(self, AboutActivity.class);
                startActivity(it2);
                break;
            case R.id.loginOutButton:
                UserManager um = new UserManager(this);
                // Logout completes through callbacks. On success LoginActivity is opened and a
                // step is recorded, though this activity is not finished here. On failure only a
                // toast is shown.
                um.Logout(new UserManager.OnLogoutResponse() {
                    @Override
                    public void onLogoutSuccess() {
                        Intent intent = new Intent(self, LoginActivity.class);
                        startActivity(intent);
                        StepRecord.recordStep(self, "B首页-退出", "");
                    }

                    @Override
                    public void onLogoutError(String errorMessage) {
                        showToast("退出失败");
                    }

                });
                break;
        }
    }

    /**
     * Reads versionName from this package's PackageInfo. If the lookup throws, it returns null
     * before anything is logged.
     */
    public String getAppVersion() {
        String versionName = null;
        try {
            String pkName = this.getPackageName();
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
            return versionName;
        }
        Log.e("tag", versionName);
        return versionName;
    }

    /**
     * Compares the first pipe-separated field of the update string with the installed version.
     * Equal versions give a "latest" toast, and an older installed version opens the dialog. Any
     * other outcome, including a null update string, does nothing.
     */
    public void checkAndUpdateVersion() {
        mCurVersion = getAppVersion();
        String mUpdateVersion = ((DealerApplication) getApplication()).getUpdateVersion();
        if (mUpdateVersion != null) {
            // 格式: 版本号|更新说明...
            String[] info = mUpdateVersion.split("\\|");
            String strVersion = null;
            // At least two fields are needed. A string such as "2.1.0" with no pipe leaves
            // strVersion null and shows the error toast.
            if (info != null && info.length > 1) {
                strVersion = info[0];
            }
            if (strVersion == null || strVersion.equals("")) {
                showToast("检查更新出错");
            } else if (mCurVersion.equals(strVersion)) {
                showToast("当前已是最新版哦！");
            } else if (DealerUtil.compareVersion(mCurVersion, strVersion) < 0) {
                showUpdateDialog(mUpdateVersion);
            }
        }
    }

    /**
     * Splits the update string again: the first field becomes part of the title and every later
     * field becomes one note line. For "2.1.0|修复问题|优化" the title ends in "2.1.0" and the notes
     * read "修复问题\n优化\n". With fewer than two fields, both the version and the notes stay empty.
     */
    private void showUpdateDialog(String updateInfo) {
        String[] info = updateInfo.split("\\|");
        String strVersion = "";
        String strInfo = "";
        if (info != null && info.length > 1) {
            strVersion = info[0];
            for (int i = 1; i < info.length; i++) {
                strInfo += info[i] + "\n";
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本" + strVersion);
        builder.setMessage((info.length == 0 ? "" : strInfo) + "\n如果更新失败，请至\nwww.dealer-app.example 下载更新");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateAppVersion();
            }
        });
        builder.setNegativeButton("以后再说 ", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    private void updateAppVersion() {
        Intent it = new Intent(Intent.ACTION_VIEW);
        // The path appended to the fixed host is read from the application's meta value under the
        // "android_dealer" key. The resulting URL is opened with ACTION_VIEW by whichever app
        // handles it.
        Uri uri = Uri.parse("http://www.dealer-app.example" + DealerApplication.getInstance().getApiUrlFromMeta("android_dealer"));

        it.setData(uri);
        startActivity(it);
    }


}
