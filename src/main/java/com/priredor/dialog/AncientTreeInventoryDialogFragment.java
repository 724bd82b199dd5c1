/*
 * Shows a fixed explanatory layout as a dialog. newInstance builds it, onCreate sets a title-less
 * style, and the layout's close text dismisses it. It holds no state or arguments.
 */
package com.priredor.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priredor.R;

/**
 * Explains the ancient, notable and veteran tree layers of the map. A framework DialogFragment,
 * shown with the activity's framework FragmentManager.
 */
public class AncientTreeInventoryDialogFragment extends DialogFragment {

    public static AncientTreeInventoryDialogFragment newInstance() {
        return new AncientTreeInventoryDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, which is why it sits in onCreate rather than
        // onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.WT_Widget_Styled_TopMenu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ancient_tree_inventory, container, false);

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
