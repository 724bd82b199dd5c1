/*
 * Shows categories as tiles, each a third of the list's height, and lets the user toggle any
 * number of them. A footer fades in while at least one category is selected. Selection lives in a
 * map keyed by adapter position. Tapping a tile adds or removes its entry, recolours that holder,
 * then calls showFooter or hideFooter. When the footer appears, each attached row and its image
 * shrink so the rows still fit above it. When the last selection is removed, they grow back by the
 * same amounts. Callers read the picks through getSelectedCategories, sorted by id.
 */
package com.priredor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priredor.R;
import com.priredor.gson.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoriesViewHolder> {

    private List<Category> mCategoryList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private RelativeLayout mFooter;
    private int width;
    private RecyclerView mRecyclerView;

    /**
     * Keyed by adapter position, so each category appears at most once; hideFooter reads its size
     * and only hides the footer when it is empty.
     */
    private HashMap<Integer, Category> mSelectedCategories = new HashMap<>();

    public CategoryAdapter(Context context, List<Category> categoryList, RelativeLayout footer,
                           RecyclerView recyclerView, int width) {
        mContext = context;
        mCategoryList = categoryList;
        mFooter = footer;
        mRecyclerView = recyclerView;
        mLayoutInflater = LayoutInflater.from(context);
        this.width = width;
    }

    public class CategoriesViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryTV;
        public ImageView categoryIV;
        public RelativeLayout categoryRL;

        public CategoriesViewHolder(View view) {
            super(view);
            categoryTV = view.findViewById(R.id.category_name);
            categoryIV = view.findViewById(R.id.category_img);
            categoryRL = view.findViewById(R.id.category);
        }

        /**
         * Selected tiles get a white image tint and white text on feature_background; unselected
         * ones get a green tint and dark gray text on graycornerrectbtn. SRC_ATOP paints the
         * colour only over the drawable's opaque pixels, so the icon keeps its shape.
         */
        public void setSelected(boolean selected) {
            Resources resources = mContext.getResources();

            int color;

            if (selected) {
                color = resources.getColor(R.color.white);
                categoryIV.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                categoryTV.setTextColor(Color.WHITE);

                categoryRL.setBackgroundResource(R.drawable.feature_background);
            } else {

                color = resources.getColor(R.color.green);
                categoryIV.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                categoryTV.setTextColor(mContext.getResources().getColor(R.color.darkgray));

                categoryRL.setBackgroundResource(R.drawable.graycornerrectbtn);
            }
        }
    }

    public ArrayList<Category> getSelectedCategories() {


        // Sorting a copy leaves the selection map untouched; with nothing selected the list is
        // empty.
        ArrayList<Category> selectedCategories = new ArrayList<>(mSelectedCategories.values());

        Collections.sort(selectedCategories, new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                // Plain string order of ids, so "Bark" sorts before "Leaf".
                return a.getId().compareTo(b.getId());
            }
        });
        return selectedCategories;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position and never hands a tile to another category.
        return position;
    }

    @Override
    public CategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.categories_item, parent, false);
        // Three rows fill the parent: a 900 px tall list gives 300 px per tile. The parent must
        // already be measured, or the height comes out 0.
        view.getLayoutParams().height = parent.getMeasuredHeight() / 3;

        return new CategoriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoriesViewHolder holder, int position) {

        final int finalPosition = position;

        // The click listener captures this category, so a tap selects the category bound at that
        // time.
        final Category category = mCategoryList.get(finalPosition);
        holder.categoryTV.setText(category.getName());

        // The drawable is named after the lowercased id, e.g. "Leaf" gives "drawable/leaf". An id
        // with no matching drawable yields 0, and getDrawable then throws.
        String drawableName = "drawable/" + category.getId().toLowerCase();
        int id = mContext.getResources().getIdentifier(drawableName, null, mContext.getPackageName());
        Drawable image = mContext.getResources().getDrawable(id);
        holder.categoryIV.setImageDrawable(image);


        holder.categoryRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map decides the toggle. An absent position is added and the footer shown. A
                // present one is removed and the footer hidden if no selection is left.
                if (!mSelectedCategories.containsKey(position)) {

                    mSelectedCategories.put(finalPosition, category);
                    holder.setSelected(true);

                    showFooter();

                } else {
                    mSelectedCategories.remove(finalPosition);
                    holder.setSelected(false);

                    hideFooter();
                }
            }
        });
    }

    /* Footer Shown, Main Catagories Shrink */
    private void showFooter() {
        // Only the first selection shrinks the rows; later ones find the footer visible and leave
        // sizes alone, so rows are never shrunk twice.
        if (mFooter.getVisibility() == View.GONE) {
            mFooter.setVisibility(View.VISIBLE);

            /* Loading footer animation */
            final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            mFooter.startAnimation(animation);


            // Only rows currently attached are resized. With a 150 px footer each row loses 50 px,
            // so a 300 px row becomes 250 px, and its image loses 20 px to fit.
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {

                /* Each of the three rows gives up a third of the footer height */
                int totalHeight = (mFooter.getLayoutParams().height) / 3;

                CategoriesViewHolder holder = (CategoriesViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                holder.itemView.findViewById(R.id.category_img).getLayoutParams().height =
                        (holder.categoryIV.getHeight() - 20);

                mRecyclerView.getChildAt(i).getLayoutParams().height =
                        (mRecyclerView.getChildAt(i).getHeight() - totalHeight);
            }
        }
    }

    /* Footer Hide, Main Catagories Enlarge */
    private void hideFooter() {
        // Mirrors showFooter: only when the footer is up and the last selection was just removed,
        // rows gain back a third of the footer height and images gain 20 px.
        if (mFooter.getVisibility() == View.VISIBLE && mSelectedCategories.size() == 0) {
            mFooter.setVisibility(View.GONE);

            /* Each of the three rows gets back a third of the footer height */
            int totalHeight = (mFooter.getLayoutParams().height) / 3;

            /* Loading footer animation */
            final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
            mFooter.startAnimation(animation);

            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                CategoriesViewHolder holder = (CategoriesViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                holder.itemView.findViewById(R.id.category_img).getLayoutParams().height =
                        (holder.categoryIV.getHeight() + 20);

                mRecyclerView.getChildAt(i).getLayoutParams().height =
                        (mRecyclerView.getChildAt(i).getHeight() + totalHeight);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

}
