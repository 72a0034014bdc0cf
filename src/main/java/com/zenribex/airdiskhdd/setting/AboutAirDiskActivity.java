/*
 * About screen whose contents depend on the system language. Chinese locales get a specific banner
 * and hide the Twitter and Facebook rows; any other language shows them. Clicks finish the screen,
 * open one of three fixed URLs through ACTION_VIEW, or copy a fixed text to the clipboard and show
 * a confirmation toast.
 */
package com.zenribex.airdiskhdd.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.tv.R;

import java.util.Locale;

import me.yokeyword.fragmentation.SupportActivity;

public class AboutAirDiskActivity extends SupportActivity {

    /**
     * These three URLs are opened by onClick through the system's ACTION_VIEW handling.
     */
    public final String twitterUrl = "https://twitter.com/vendor_example";
    public final String facebookUrl = "https://business.facebook.com/vendor_example";
    public final String airdiskUrl = "http://www.vendor.example";
    @BindView(R.id.layout_back)
    FrameLayout layout_back;
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.iv_banner)
    ImageView iv_banner;
    @BindView(R.id.rtly_about_airdisk_twitter)
    RelativeLayout rtly_about_airdisk_twitter;
    @BindView(R.id.rtly_about_airdisk_faceBook)
    RelativeLayout rtly_about_airdisk_faceBook;
    @BindView(R.id.rtly_about_airdisk_website)
    RelativeLayout rtly_about_airdisk_website;

    /**
     * Set by initView: true for every language code other than zh.
     */
    boolean isEnglishSystem = false;

    @Override
    public void initData(Bundle savedInstanceState) {
        // initView dereferences the @BindView fields, so the views must already be bound when this
        // runs.
        initView();
    }

    public void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Settings_About_AirDisk);

        // getLanguage yields the bare language code, so every Chinese locale, whatever its region,
        // takes the first branch.
        String languageCode = Locale.getDefault().getLanguage();
        if (languageCode.trim().toLowerCase().equals("zh")) {
            // The banner is replaced only for Chinese; other languages keep the layout's default
            // image.
            iv_banner.setImageResource(R.drawable.welcome8);
            isEnglishSystem = false;
            rtly_about_airdisk_twitter.setVisibility(View.GONE);
            rtly_about_airdisk_faceBook.setVisibility(View.GONE);
        } else {
            rtly_about_airdisk_twitter.setVisibility(View.VISIBLE);
            rtly_about_airdisk_faceBook.setVisibility(View.VISIBLE);
            isEnglishSystem = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_about_airdisk;
    }

    /**
     * ButterKnife routes these five ids to this method; an id with no case below falls through to
     * default and does nothing.
     */
    @OnClick({R.id.layout_back, R.id.rtly_about_airdisk_website, R.id.rtly_about_airdisk_twitter,
            R.id.rtly_about_airdisk_faceBook, R.id.btn_copy
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back://返回
                finish();
                break;
            case R.id.rtly_about_airdisk_website://跳转公司网站
                // ACTION_VIEW with an http(s) URI lets the system choose which app shows the page.
                Uri uri = Uri.parse(airdiskUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.rtly_about_airdisk_twitter://跳转到推特
                Uri twitterUri = Uri.parse(twitterUrl);
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, twitterUri);
                startActivity(twitterIntent);
                break;
            case R.id.rtly_about_airdisk_faceBook://跳转到脸书
                Uri facebookUri = Uri.parse(facebookUrl);
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
                startActivity(facebookIntent);
                break;
            case R.id.btn_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies a fixed text under the clip label "OfficialQQ", then confirms with a
                // toast.
                ClipData clip = ClipData.newPlainText("OfficialQQ", "12345678");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, getString(R.string.DM_Settings_About_AirDisk_OfficialQQ_Copy_Done), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    @Override
    public Object newP() {
        // This screen has no presenter, so null is returned to the base class.
        return null;
    }

}
