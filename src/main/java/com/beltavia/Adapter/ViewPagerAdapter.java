/*
 * Supplies a ViewPager with one full-size ImageView per banner, loading each image with Picasso
 * from the competition image URL plus the banner's image name. The pager asks for pages by
 * position: instantiateItem builds and attaches a view, destroyItem detaches it, and the returned
 * view itself serves as the page key.
 */
package com.beltavia.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltavia.Api.Apis;
import com.beltavia.Model.BannerModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannerModel.Banner> banners;

    public ViewPagerAdapter(Context context, List<BannerModel.Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its own ImageView, so an identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The URL prefix is read on every call, so it reflects the most recent setFileUrls run in
        // Apis.
        Picasso.get().load(Apis.COMPETITION_IMAGE_URL + banners.get(position).getImage()).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
