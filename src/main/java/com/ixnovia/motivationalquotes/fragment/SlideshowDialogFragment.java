/*
 * Builds its whole view in code: a ViewPager whose adapter reads the images list from the
 * arguments and has Glide load each page's URL into a fresh ImageView. The caller must put an
 * ArrayList of Image under "images" and an int under "position" in the arguments before showing
 * the dialog.
 */
package com.ixnovia.motivationalquotes.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixnovia.motivationalquotes.Image;

import java.util.ArrayList;

/** Pages through the whole list of images, a page each, starting at the tapped position. */
public class SlideshowDialogFragment extends DialogFragment {
    public ArrayList<Image> images;

    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read again on each view creation, so the public images field stays null until the view
        // exists.
        images = (ArrayList<Image>) getArguments().getSerializable("images");
        ViewPager viewPager = new ViewPager(getActivity());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getActivity());
                Glide.with(getActivity()).load(images.get(position).getQ_imageurl()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem returned, which isViewFromObject
                // matches by reference.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Runs after the adapter is set, since the pager needs a page count to jump to; false
        // skips the scroll animation. A missing position gives 0, the first page.
        viewPager.setCurrentItem(getArguments().getInt("position"), false);
        return viewPager;
    }
}
