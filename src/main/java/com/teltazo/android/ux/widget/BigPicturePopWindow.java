/*
 * Shows a list of photos at full size in a focusable popup, with a swipeable ViewPager and a row
 * of page-indicator dots. The constructor inflates the layout and puts a close icon at the head of
 * the dot row. It then builds the pager at the starting index and afterwards the dots, in that
 * order because the dots fill the array that the pager step allocates. The photo list is the same
 * object handed to PopViewPagerAdapter, so clearDataCache, which runs when the dot row is tapped,
 * empties it for both before the popup closes.
 */
package com.teltazo.android.ux.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.service.photo.PhotoHolder;

import java.util.List;

public class BigPicturePopWindow extends PopupWindow {
    private Context mContext;
    private ViewPager viewPager;
    private LinearLayout pointGroup;
    /**
     * One dot per photo, indexed like the pager pages; the array is sized in buildViewPager and
     * filled in buildPointIcon.
     */
    private ImageView[] imageViews;
    private ImageView saveImage;
    private List<PhotoHolder> photoHolderList;
    private PopViewPagerAdapter adapter;
    private int w, h;
    private View popupWindow_view;

    public BigPicturePopWindow(Context context, int w, int h, int defaultIndex,
                               List<PhotoHolder> photoHolderList) {
        // The popup takes the given width and height; w and h are also passed to the adapter as
        // the image bounds.
        super(w, h);
        mContext = context;
        if (photoHolderList != null)
            this.photoHolderList = photoHolderList;
        this.w = w;
        this.h = h;
        popupWindow_view = LayoutInflater.from(mContext).inflate(
                R.layout.show_big_picture, null);
        setContentView(popupWindow_view);

        // Focus lets the popup receive key events, including the back key handled below.
        setFocusable(true);
        setAnimationStyle(R.style.AnimationPreview);
        viewPager = (ViewPager) popupWindow_view.findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) popupWindow_view
                .findViewById(R.id.pointGroup);
        LinearLayout operateLayout = (LinearLayout) popupWindow_view
                .findViewById(R.id.operateLayout);

        operateLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key-down closes the popup; returning false leaves the event unconsumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                    }
                }
                return false;
            }
        });
        saveImage = (ImageView) popupWindow_view.findViewById(R.id.saveImage);

        saveImage.setVisibility(View.GONE);
        // The close icon is 40x40 pixels with weight 1 and 7-pixel side margins. It is added
        // before the dots, so it is the first child of pointGroup.
        LinearLayout.LayoutParams diyWH = new LinearLayout.LayoutParams(40, 40, 1);
        diyWH.setMargins(7, 0, 7, 0);
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(diyWH);
        imageView.setBackgroundResource(R.drawable.wback);
        pointGroup.addView(imageView);
        // Tapping anywhere in the row, on the close icon or on a dot, clears the photos and closes
        // the popup.
        pointGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDataCache();
                dismiss();
            }
        });

        buildViewPager(defaultIndex);
        buildPointIcon(defaultIndex);
    }

    /**
     * Clears the list in place, so the adapter and the caller that hold the same list object see
     * it empty.
     */
    public void clearDataCache() {
        if (photoHolderList != null) {
            photoHolderList.clear();
        }
        AppHelper.cleanMemory();
    }

    public void showPop(View Parent) {
        showAtLocation(Parent, Gravity.CENTER_VERTICAL, 0, 0);
    }

    public void buildViewPager(int index) {
        imageViews = new ImageView[photoHolderList.size()];
        adapter = new PopViewPagerAdapter(photoHolderList, mContext, w, h);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The listener is attached after the first setCurrentItem, so the starting page does not
        // go through onPageSelected; buildPointIcon marks its dot instead.
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    public void buildPointIcon(int index) {
        // Dots are 20x20 pixels. For example, with 3 photos and index 1 they read normal, focused,
        // normal.
        LinearLayout.LayoutParams diyWH = new LinearLayout.LayoutParams(20, 20, 1);
        diyWH.setMargins(7, 10, 7, 0);
        for (int i = 0; i < photoHolderList.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(diyWH);
            imageViews[i] = imageView;
            if (i == index) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.viewpage_point_focused);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.drawable.viewpage_point_normal);
            }
            pointGroup.addView(imageViews[i]);
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Each pass marks the selected dot again and resets dot i when it belongs to another
            // page, which leaves exactly one dot focused.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0]
                        .setBackgroundResource(R.drawable.viewpage_point_focused);
                if (arg0 != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.viewpage_point_normal);
                }
            }
        }

    }

}
