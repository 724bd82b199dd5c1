/*
 * Lists characters as cards with a name, a description and an image, which is a colour swatch, a
 * photo or a tinted illustration. It also tracks which cards are selected. Selection is a
 * SparseBooleanArray keyed by list index: each holder keeps the index it was last bound to, and
 * its click handler toggles that entry. In single-select mode a new pick clears all others and
 * redraws every card; in multi-select mode only the tapped card is redrawn. After every tap the
 * listener is told, and it can read the current picks through getSelectedCharacters.
 */
package com.priredor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priredor.R;
import com.priredor.gson.Characters;

import java.util.ArrayList;

public class CharactersAdapter extends RecyclerView.Adapter<CharactersAdapter.CharacterViewHolder> {

    private static final String TAG = "CharactersAdapter";

    private ArrayList<Characters> mCharacters;

    /**
     * Missing indices read as false, so cards start unselected and clearing the array deselects
     * every card.
     */
    private SparseBooleanArray mSelectedCharacters = new SparseBooleanArray();
    private boolean mAllowMultiSelect;

    private Activity mActivity;
    /**
     * Called after every click, so the constructor must receive a non-null listener.
     */
    private CharactersAdapterInterface mListener;

    // UI
    private int width;

    public CharactersAdapter(Activity activity, ArrayList<Characters> characters, boolean allowMultiSelect, CharactersAdapterInterface listener, int width) {
        mActivity = activity;
        mCharacters = characters;
        mAllowMultiSelect = allowMultiSelect;
        mListener = listener;
        this.width = width;
    }

    public ArrayList<Characters> getSelectedCharacters() {

        ArrayList<Characters> selectedCharacters = new ArrayList<>();
        // Walks the whole list in order, so picks come back in list order whatever order they were
        // tapped in.
        for (int i = 0; i < mCharacters.size(); i++) {
            if (mSelectedCharacters.get(i)) {
                selectedCharacters.add(mCharacters.get(i));
            }
        }

        return selectedCharacters;
    }

    @NonNull
    @Override
    public CharacterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.features_item, parent, false);
        CharacterViewHolder holder = new CharacterViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CharacterViewHolder holder, int position) {

        // The index is stored before redrawing, since both updateVisual and the click handler look
        // up the character by it.
        holder.index = position;
        holder.updateVisual();
    }

    @Override
    public int getItemCount() {
        return mCharacters.size();
    }

    /**
     * INTERFACE
     */


    // notifies the parent when the selection changes
    public interface CharactersAdapterInterface {
        /**
         * Fires after each tap, whether the tap selected or deselected a card.
         */
        public void onSelectedChange();
    }

    /**
     * INNER CLASS
     */

    public class CharacterViewHolder extends RecyclerView.ViewHolder {

        public int index;

        public TextView featureName;
        public TextView featureDescription;
        public ImageView featureImage;
        public RelativeLayout featureRelative;

        public CharacterViewHolder(@NonNull View itemView) {
            super(itemView);

            featureName = itemView.findViewById(R.id.name);
            featureDescription = itemView.findViewById(R.id.description);
            featureImage = itemView.findViewById(R.id.feature_img);
            featureRelative = itemView.findViewById(R.id.feature);

            // set up click listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting only redraws this card, in either mode.
                    if (mSelectedCharacters.get(index)) {
                        mSelectedCharacters.put(index, false);
                        updateVisual();
                    } else {
                        if (!mAllowMultiSelect) {
                            // Clearing first keeps at most one entry true; notifyDataSetChanged
                            // then also redraws the card that lost its selection.
                            mSelectedCharacters.clear();
                            mSelectedCharacters.put(index, true);
                            notifyDataSetChanged();
                        } else {
                            mSelectedCharacters.put(index, true);
                            updateVisual();
                        }
                    }

                    // let the listener know that selections have changed
                    mListener.onSelectedChange();
                }
            });

        }

        private void updateVisual() {
            // Every part of the card is set again, since a recycled holder may still carry another
            // character's look.
            Characters character = mCharacters.get(index);

            // Set name
            String name = character.getName();
            featureName.setText(name);

            String desc = character.getDescription();
            featureDescription.setText(desc);


            boolean photoInsteadOfIllustration = character.isHasPhotoInsteadOfIllustration();
            // Set image
            if (!character.getHexColour().equals("")) {
                // The swatch is 300 by 300 pixels, placed above the name.
                featureImage.getLayoutParams().height = 300;
                featureImage.getLayoutParams().width = 300;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) featureImage.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, R.id.name);


                GradientDrawable colorDrawable = new GradientDrawable();
                // The stored hex has no leading '#', so "FF8800" becomes "#FF8800".
                // Color.parseColor throws IllegalArgumentException on anything it cannot parse.
                colorDrawable.setColor(Color.parseColor("#" + character.getHexColour()));
                colorDrawable.setStroke(2, Color.BLACK);
                featureImage.setBackground(colorDrawable);
                // A swatch shows no image, also when the holder showed one before.
                featureImage.setImageDrawable(null);
            } else if (photoInsteadOfIllustration) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ABOVE, R.id.name);

                // The photo fills the card above the name, inset 25 px on each side. CENTER_CROP
                // fills that area rather than letterboxing.
                int imageMargin = 25;
                params.topMargin = imageMargin;
                params.leftMargin = imageMargin;
                params.rightMargin = imageMargin;
                params.bottomMargin = imageMargin;

                featureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                featureImage.setLayoutParams(params);
                // A holder that showed a tinted illustration or swatch keeps no tint on a photo.
                featureImage.clearColorFilter();
                // Resource names cannot hold dots, so "Oak.Leaf" becomes "drawable/oak_leaf".
                String drawableName = "drawable/" + character.getIdentifier().toLowerCase().replace(".", "_");
                // getIdentifier returns 0 when no drawable has that name, and getDrawable then
                // throws Resources.NotFoundException.
                int id = mActivity.getResources().getIdentifier(drawableName, null, mActivity.getPackageName());
                Drawable drawable = mActivity.getResources().getDrawable(id);
                featureImage.setImageDrawable(drawable);
            } else {
                // A holder that showed a swatch or photo gets the layout's own size, place, scale
                // and no background back.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ABOVE, R.id.name);
                featureImage.setLayoutParams(params);
                featureImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                featureImage.setBackground(null);
                // Set image
                String drawableName = "drawable/" + character.getIdentifier().toLowerCase().replace(".", "_");
                int id = mActivity.getResources().getIdentifier(drawableName, null, mActivity.getPackageName());
                Drawable drawable = mActivity.getResources().getDrawable(id);
                featureImage.setImageDrawable(drawable);
            }

            // Set colours
            int color;
            // Photos keep their own colours; only swatches and illustrations are tinted.
            if (mSelectedCharacters.get(index)) {
                if (!photoInsteadOfIllustration) {
                    color = mActivity.getResources().getColor(R.color.white);
                    featureImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }

                featureName.setTextColor(mActivity.getResources().getColor(R.color.white));
                featureDescription.setTextColor(mActivity.getResources().getColor(R.color.white));

                featureRelative.setBackgroundResource(R.drawable.feature_background);
            } else {
                // Unselected cards use a green name over a dark gray description, on
                // graycornerrectbtn.
                if (!photoInsteadOfIllustration) {
                    color = mActivity.getResources().getColor(R.color.green);
                    featureImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }

                featureName.setTextColor(mActivity.getResources().getColor(R.color.green));
                featureDescription.setTextColor(mActivity.getResources().getColor(R.color.darkgray));

                featureRelative.setBackgroundResource(R.drawable.graycornerrectbtn);
            }

        }
    }
}
