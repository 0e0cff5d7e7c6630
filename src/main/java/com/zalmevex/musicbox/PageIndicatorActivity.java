/*
 * Shows the quick-hints layout and fills its pager with a ViewPagerAdapter built from the four
 * info drawables in pageImages, opening on the first page. Nothing is read or saved, so the screen
 * only displays.
 */
package com.zalmevex.musicbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.zalmevex.musicbox.adapter.ViewPagerAdapter;

public class PageIndicatorActivity extends Activity {

    private int[] pageImages = new int[] { R.drawable.info1, R.drawable.info2, R.drawable.info3, R.drawable.info4 };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quickhints);

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(this, pageImages);
        ViewPager viewPager = (ViewPager) findViewById(R.id.myfivepanelpager);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }
}
