/*
 * A support-library dialog showing the map key layout with no title. onCreate sets the style
 * before the dialog exists, and the close text in the layout dismisses it. It keeps no state or
 * arguments.
 */
package com.priredor.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.priredor.R;

/**
 * Shows what each pin on the tree map stands for.
 */
public class MapKeyDialogFragment extends DialogFragment {

    public static MapKeyDialogFragment newInstance() {
        return new MapKeyDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, so it goes in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.WT_Widget_Styled_TopMenu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.map_key, container, false);

        TextView closeTV = v.findViewById(R.id.close);
        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
