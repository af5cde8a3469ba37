package com.baidu.mobads.tools;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import adconfig.TabPagerAdapter;

/**
 * The ad debug tool: its four tabs in a pager under a tab strip. The SDK that hosts the tools
 * starts it by Intent.
 */
public class AdToolsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_tools);
        ViewPager pager = findViewById(R.id.ad_tools_pager);
        pager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));
    }
}
