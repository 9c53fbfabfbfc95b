/*
 * Shows a full-screen image chosen by name: the "broken" extra is looked up as a mipmap resource
 * in this package and set on the layout's image view.
 */
package com.taltedex.droidzou.newflashlightrevision;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.doudou.cartoon.flashlight.R;

/**
 * 碎屏：显示 extra "broken" 指定的图片，点击时播放声音并画出裂痕
 */
public class BrokenScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_screen);
        String broken = getIntent().getStringExtra("broken");
        ImageView image = (ImageView) findViewById(R.id.broken_image);
        // getIdentifier returns 0 for a name it cannot find, which leaves the image empty.
        image.setImageResource(getResources().getIdentifier(broken, "mipmap", getPackageName()));
    }
}
