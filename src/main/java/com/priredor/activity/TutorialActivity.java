/*
 * Runs the onboarding tutorial: three page layouts shown in a pager with a dot indicator. On
 * launch a logo animation plays first; opened from the menu it starts at once, otherwise only
 * after the progress view fades out over 1000 ms. When the logo animation ends, the pager,
 * continue button, indicator and skip link become visible. Continue moves to the next page or
 * finishes on the last one, while onPageSelected relabels the button on the last page. Skip
 * finishes immediately.
 */
package com.priredor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.priredor.R;
import com.priredor.eventtracker.GATracking;

public class TutorialActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private static final String EXTRA_FROM_MENU = "FromMenu";
    /**
     * The page count and order come only from this array; the adapter, the continue handler and
     * onPageSelected all use its length.
     */
    private static final int[] mTutorialResourceIds = {R.layout.tutorial, R.layout.tutorial2, R.layout.tutorial3};
    Button mContinueBtn;
    TextView mSkipTV;
    boolean mIsfromMenu = false;
    private ViewPager mViewPager;
    private ImageView mLaunchLogoIV;
    private CirclePageIndicator mCirclePageIndicator;
    private RelativeLayout mTutorialRL;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tuto_view);

        // Defaults to false, so a launch without the extra takes the fade-out path.
        mIsfromMenu = getIntent().getBooleanExtra(EXTRA_FROM_MENU, false);
        mLaunchLogoIV = findViewById(R.id.launchLogo);
        mViewPager = findViewById(R.id.pager);
        mCirclePageIndicator = findViewById(R.id.indicator);
        mSkipTV = findViewById(R.id.skip);
        mContinueBtn = findViewById(R.id.continue_btn);
        mTutorialRL = findViewById(R.id.tutorial);
        WoodLandTutoPageAdapter pageAdapter = new WoodLandTutoPageAdapter();
        mViewPager.setAdapter(pageAdapter);
        mCirclePageIndicator.setViewPager(mViewPager);
        mCirclePageIndicator.setSnap(true);
        mCirclePageIndicator.setFillColor(getResources().getColor(R.color.black));
        mCirclePageIndicator.setPageColor(getResources().getColor(R.color.gray));
        mCirclePageIndicator.setStrokeWidth(0.0f);
        mViewPager.addOnPageChangeListener(this);
        mSkipTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracking.setEventTag(TutorialActivity.this, GATracking.ACTION, GATracking.EVENT_ONBOARDING_SKIP);
                Log.d("TRACKING_CALLED", "SENDING TRACKING INFORMATION FOR ONBOARDING SKIP - 3");
                finish();
            }
        });

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 0 the next page is 1; from page 2, 3 is not less than 3, so the
                // activity finishes.
                int curPos = mViewPager.getCurrentItem();
                int nextPage = 0;
                if (curPos + 1 < mTutorialResourceIds.length) {
                    nextPage = curPos + 1;
                    switch(nextPage) {

                        // Advancing to page 1 sends page tags for all three onboarding screens,
                        // and advancing to page 2 sends tags for screens 2 and 3.
                        case 1:
                            GATracking.setPageTag(TutorialActivity.this, GATracking.ONBOARDING_SCREEN_1);
                            GATracking.setPageTag(TutorialActivity.this, GATracking.ONBOARDING_SCREEN_2);
                            GATracking.setPageTag(TutorialActivity.this, GATracking.ONBOARDING_SCREEN_3);
                            break;
                        case 2:
                            GATracking.setPageTag(TutorialActivity.this, GATracking.ONBOARDING_SCREEN_2);
                            GATracking.setPageTag(TutorialActivity.this, GATracking.ONBOARDING_SCREEN_3);
                            break;
                        case 3:
                            GATracking.setPageTag(TutorialActivity.this, GATracking.ONBOARDING_SCREEN_3);
                            break;
                    }

                    mViewPager.setCurrentItem(nextPage);
                } else
                    finish();
            }
        });

        if (mIsfromMenu) {
            animateLogo();
            // Opened from the menu, the progress view is hidden at once and no fade runs.
            findViewById(R.id.progress).setVisibility(View.GONE);
        } else {
            View view = findViewById(R.id.progress);
            // Fades the progress view to transparent over 1000 ms and starts the logo animation
            // only when the fade ends.
            view.animate().setDuration(1000).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animateLogo();
                }
            });
        }

    }

    /**
     * Inflates one tutorial layout per page, and uses the inflated view itself as the page key.
     */
    public class WoodLandTutoPageAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        public WoodLandTutoPageAdapter() {
            layoutInflater = LayoutInflater.from(TutorialActivity.this);

        }

        @Override
        public int getCount() {
            return mTutorialResourceIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the view it added as the key.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            // Inflated with attachToRoot false and then added by hand, so the returned object is
            // the page view rather than the container.
            View newView = layoutInflater.inflate(mTutorialResourceIds[position], view, false);
            view.addView(newView);
            return newView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }

    private void animateLogo() {
        Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only here, after the logo move finishes, do the tutorial controls become visible
                // and the background turn white.
                mTutorialRL.setBackgroundColor(Color.WHITE);
                mViewPager.setVisibility(View.VISIBLE);
                mContinueBtn.setVisibility(View.VISIBLE);
                mCirclePageIndicator.setVisibility(View.VISIBLE);
                mSkipTV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mLaunchLogoIV.startAnimation(move);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The last index is length minus 1, which is 2 for three pages; only that page shows the
        // start label, and swiping back restores the continue label.
        if (position == mTutorialResourceIds.length-1) {
            mContinueBtn.setText(R.string.lets_start_btn);
        } else {
            mContinueBtn.setText(R.string.continue_btn);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
