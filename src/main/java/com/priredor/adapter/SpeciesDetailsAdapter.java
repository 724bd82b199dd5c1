/*
 * Feeds the species gallery pager. Each position builds a fresh ImageView from the drawable named
 * by that list entry and adds it to the container. The view itself is returned as the page key,
 * which is why isViewFromObject compares by identity and destroyItem removes that same object.
 */
package com.priredor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The species gallery: one page per image name, each showing the drawable of that name.
 */
public class SpeciesDetailsAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mImageNames;
    private int mWidth;

    public SpeciesDetailsAdapter(Context context, List<String> imageNames, int width) {
        mContext = context;
        mImageNames = imageNames;
        mWidth = width;
    }

    @Override
    public int getCount() {
        return mImageNames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each name must be a drawable in this package; getIdentifier returns 0 for a name it
        // cannot find.
        int id = mContext.getResources().getIdentifier(mImageNames.get(position), "drawable", mContext.getPackageName());
        imageView.setImageDrawable(mContext.getResources().getDrawable(id));
        // Pages have a fixed width from the constructor and take the pager's full height.
        container.addView(imageView, new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
