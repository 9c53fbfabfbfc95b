/*
 * Entry screen. onCreate tints the status bar to the main background and fills a ViewPager with
 * the home and settings fragments. It then asks for permissions and starts ScreenService.
 */
package com.taltedex.droidzou.newflashlightrevision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.doudou.cartoon.flashlight.R;
import com.taltedex.droidzou.newflashlightrevision.fragment.HomeFragment;
import com.taltedex.droidzou.newflashlightrevision.fragment.SettingFragment;
import com.taltedex.droidzou.newflashlightrevision.service.ScreenService;
import com.taltedex.droidzou.newflashlightrevision.util.SystemUtils;

/**
 * 主界面：首页和设置两页
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SystemUtils.setStatusBarColor2(this, ContextCompat.getColor(this, R.color.main_background));

        // Fragments are built anew on every onCreate; FragmentPagerAdapter calls getItem only for
        // positions its fragment manager does not already hold, so after recreation the restored
        // fragments are used instead of these.
        final Fragment[] pages = {new HomeFragment(), new SettingFragment()};
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        // HomeTest expects CAMERA among the requested permissions and ScreenService as the next
        // started service.
        SystemUtils.requestPermissions(this);
        startService(new Intent(this, ScreenService.class));
    }
}
