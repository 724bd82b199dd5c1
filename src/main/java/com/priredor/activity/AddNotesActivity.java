/*
 * Lets the user edit a free-text note and hands it back to the calling activity as a result. The
 * caller may prefill the field through EXTRA_NOTES. Save returns the edited text under
 * RESULT_NOTES with RESULT_OK, while Close finishes with RESULT_CANCELED and no data.
 */
package com.priredor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.priredor.R;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.dialog.WTMenuViewListener;

public class AddNotesActivity extends PrireDorBaseActivity implements WTMenuViewListener {
    public static final String EXTRA_NOTES = "extraNotes";
    public static final String RESULT_NOTES = "resultNotes";
    private EditText mNotesEditText;

    @Override
    public Boolean showGenericToolbar() {
        return true;
    }

    @Override
    public Boolean showHamburger() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notes);

        mNotesEditText = findViewById(R.id.addNotes);

        View footerView = findViewById(R.id.footer);

        Intent intentFromActivity = getIntent();
        if (intentFromActivity != null) {
            // Without this extra the field starts empty.
            if (intentFromActivity.hasExtra(EXTRA_NOTES)) {
                mNotesEditText.setText(intentFromActivity.getStringExtra(EXTRA_NOTES));
            }
        }

        mNotesEditText.requestFocus();
        RelativeLayout closeButton = footerView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCancel();
            }
        });
        RelativeLayout saveButton = footerView.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
    }

    /**
     * Back finishes without any setResult call, so the caller sees RESULT_CANCELED with no data,
     * the same as Close.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
    }


    private void returnCancel() {
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void returnResult() {
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
        Intent backIntent = new Intent();
        // A cleared field is still returned with RESULT_OK, as an empty string, so the caller can
        // tell an emptied note from a cancel.
        String backNotes = mNotesEditText.getText().toString();
        backIntent.putExtra(RESULT_NOTES, backNotes);
        setResult(RESULT_OK, backIntent);
        finish();
    }
}
