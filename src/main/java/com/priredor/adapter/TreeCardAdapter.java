/*
 * Binds a list of TreeCard into the A to Z grid. Images are decoded from drawable resources named
 * after each card's main image. They are kept in an LruCache handed in by the caller and keyed by
 * that name, so scrolling back and cards sharing an image reuse one bitmap. setData swaps the
 * whole list and redraws every card.
 */
package com.priredor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.RecyclerView;

import com.priredor.R;
import com.priredor.activity.SpeciesDetailsActivity;

import java.util.List;

/**
 * The A to Z grid: one card per species with its main image and names. Tapping a card opens the
 * species' details.
 */
public class TreeCardAdapter extends RecyclerView.Adapter<TreeCardAdapter.TreeCardViewHolder> {

    private Context mContext;
    private List<TreeCard> mTreeCards;
    /**
     * Owned by the caller and possibly shared, so its size limit and lifetime are set outside this
     * adapter.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Pixel width of one column, used as the image height too.
     */
    private int mImageWidth;

    public TreeCardAdapter(Context context, List<TreeCard> treeCards, LruCache<String, Bitmap> memoryCache, int imageWidth) {
        mContext = context;
        mTreeCards = treeCards;
        mMemoryCache = memoryCache;
        mImageWidth = imageWidth;
    }

    /**
     * Replaces the list reference and refreshes everything; no item-level change events are sent.
     */
    public void setData(List<TreeCard> treeCards) {
        mTreeCards = treeCards;
        notifyDataSetChanged();
    }

    @Override
    public TreeCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tree_card_item, parent, false);
        return new TreeCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TreeCardViewHolder holder, int position) {
        final TreeCard treeCard = mTreeCards.get(position);
        holder.commonNameTV.setText(treeCard.getCommonNameSorting());
        holder.scientificNameTV.setText(treeCard.getScientificName());

        // The drawable is named after the main image, e.g. "oak_01" gives R.drawable.oak_01.
        Bitmap bitmap = mMemoryCache.get(treeCard.getMainImage());
        // On a miss, the bitmap is decoded at full resource size and cached under the same name,
        // so later binds skip decoding.
        if (bitmap == null) {
            int id = mContext.getResources().getIdentifier(treeCard.getMainImage(), "drawable", mContext.getPackageName());
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
            mMemoryCache.put(treeCard.getMainImage(), bitmap);
        }
        holder.imageIV.setImageBitmap(bitmap);
        // Square images, each as wide as one column.
        holder.imageIV.getLayoutParams().height = mImageWidth;

        // A new listener is set on every bind, replacing the one from the card this recycled view
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SpeciesDetailsActivity.class);
                intent.putExtra(SpeciesDetailsActivity.EXTRA_SPECIES_IDENTIFIER, treeCard.getIdentifier());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTreeCards.size();
    }

    public class TreeCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageIV;
        public TextView commonNameTV;
        public TextView scientificNameTV;

        public TreeCardViewHolder(View view) {
            super(view);
            imageIV = view.findViewById(R.id.tree_card_img);
            commonNameTV = view.findViewById(R.id.tree_card_common_name);
            scientificNameTV = view.findViewById(R.id.tree_card_scientific_name);
        }
    }
}
