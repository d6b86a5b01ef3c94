/*
 * Full-screen pager over the image URLs passed in the Intent, with a caption and a starting page.
 * Each page is a new ImageView that Glide loads; it is added to the container when the page is
 * created and removed when the page is destroyed, so isViewFromObject only has to compare the view
 * with the returned object.
 */
package com.velverix.zhuji.imageshow;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;

import java.util.ArrayList;

/**
 * 图片浏览
 */
public class ImagePagerActivity extends BaseActivity {

    @ViewInject(R.id.vp_image_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.tv_image_pager_instruct)
    private TextView instructText;//图片说明

    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        ViewUtils.inject(this);

        // getCount reads this list's size, so the "image_urls" extra must be present; without it
        // the list is null.
        imageUrls = getIntent().getStringArrayListExtra("image_urls");
        instructText.setText(getIntent().getStringExtra("txt_instruct"));

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per URL; an empty list leaves the pager with no pages.
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                // Glide ties each load to this activity, so the loads stop when the activity is
                // destroyed.
                Glide.with(ImagePagerActivity.this).load(imageUrls.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the index refers to its pages; it defaults to 0, and ViewPager
        // clamps an index past the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }
}
