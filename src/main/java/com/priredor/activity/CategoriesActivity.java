/*
 * First step of identifying a tree by feature: shows feature categories from the local database in
 * a non-scrolling two-column grid and lets the user select some. The adapter receives the footer
 * and the recycler so it can manage them as the selection changes. Continue flattens the chosen
 * categories' features, sorted by id within each category, and drops the first one. It then starts
 * FeaturesActivity with the remaining features, the selected categories and a starting feature id.
 */
package com.priredor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priredor.R;
import com.priredor.adapter.CategoryAdapter;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.eventtracker.GATracking;
import com.priredor.gson.Category;
import com.priredor.gson.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoriesActivity extends PrireDorBaseActivity {

    private static final String TAG = "CategoriesActivity";

    private RecyclerView mRecyclerView;

    public RelativeLayout mFooter;
    public Button mContinueBtn;

    private CategoryAdapter mCategoryAdapter;

    @Override
    public Boolean showGenericToolbar() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.identify_by_feature);
    }

    @Override
    public Boolean showToolbarTitle() {
        return true;
    }

    @Override
    public Boolean showHamburger() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trees_by_feature);

        mContinueBtn = findViewById(R.id.continue_btn);
        mFooter = findViewById(R.id.continuefooter);

        mRecyclerView = findViewById(R.id.recycler_view);
        // Nested scrolling is off and the layout manager refuses vertical scrolling, so the grid
        // never scrolls by itself and all rows are laid out.
        mRecyclerView.setNestedScrollingEnabled(false);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        ArrayList<Category> categories = PrireDorDatabaseHelper.getInstance(this).getCategories();

        // Notice that the footer being used here is the same object as mFooter, May be that we only need
        // to use mFooter
        mCategoryAdapter = new CategoryAdapter(this, categories, mFooter, mRecyclerView, width);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mCategoryAdapter);

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Category> categories = mCategoryAdapter.getSelectedCategories();
                Log.i(TAG, "Categories: " + categories);
                // With nothing selected, the tap does nothing.
                if (categories.size() > 0) {
                    Intent intent = new Intent(CategoriesActivity.this, FeaturesActivity.class);

                    ArrayList<Feature> features = new ArrayList<>();

                    ArrayList<Feature> categoryFeatures;
                    // Categories are processed in selection order, and each category's map values
                    // are sorted with getId().compareTo. For example, categories A{a2, a1} and
                    // B{b1} yield [a1, a2, b1].
                    for (Category category : categories) {
                        categoryFeatures = new ArrayList<Feature>(category.getFeatures().values());
                        Collections.sort(categoryFeatures, new Comparator<Feature>() {
                            @Override
                            public int compare(Feature o1, Feature o2) {
                                return o1.getId().compareTo(o2.getId());
                            }
                        });

                        features.addAll(categoryFeatures);
                    }
                    // This logging runs before the removal below, so the log still shows the
                    // feature that gets dropped.
                    for (Feature feature: features){
                        Log.i(TAG, "One Feature ID: " + feature.getId());
                        Log.i(TAG, "One Feature Category ID (The category it belongs to): " + feature.getCategoryId());
                        Log.i(TAG, "One Feature Name: " + feature.getName());
                    }
                    // Removes the first sorted feature of the first selected category, which is a1
                    // in the example, leaving [a2, b1]. If the selected categories have no
                    // features at all, this throws IndexOutOfBoundsException.
                    features.remove(0);
                    // The lists travel as Serializable extras, so every Feature and Category
                    // element must be serializable too.
                    intent.putExtra(FeaturesActivity.EXTRA_FEATURES_TO_SHOW, features);
                    intent.putExtra(FeaturesActivity.EXTRA_SELECTED_CATEGORIES, categories);
                    Category category = categories.get(0);
                    Log.i(TAG, "Category to show: " + category.getId());
                    // The starting feature is the first key in the iteration order of the first
                    // category's feature map, taken separately from the sorted list.
                    intent.putExtra(FeaturesActivity.EXTRA_FEATURE_ID, category.getFeatures().keySet().iterator().next());
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TRACKING_CALLED", "SENDING TRACKING INFORMATION FOR IDENTIFY BY FEATURES - 7");
        GATracking.setPageTag(this, GATracking.IDENTIFY_SCREEN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
    }

    /**
     * A grid layout manager with a fixed span count whose canScrollVertically always returns
     * false.
     */
    public class CustomLinearLayoutManager extends GridLayoutManager {

        public CustomLinearLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }
}
