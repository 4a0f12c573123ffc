/*
 * Shows one labelled text field filled from the NAME and VALUE extras. When the keyboard's Done
 * action fires, it returns the label, the edited value and the unchanged ID extra as a RESULT_OK
 * result. Without extras it shows a toast and finishes at once.
 */
package com.melriro.telematics.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.utils.ToastMaker;

public class EditSingleTextValueActivity extends ToolbarAppCompatActivity implements TextView.OnEditorActionListener{

    private TextView nameLabel;
    private EditText valueInput;
    private String fieldId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_edit_single_text);

        Bundle bundle = getIntent().getExtras();

        if(bundle == null)
        {
            ToastMaker.makeText(this,this.getApplicationContext().getString(StringResourceIds.enable_to_edit_value), Toast.LENGTH_SHORT).show();;
            finish();
            // Returning here skips all view setup for the finished activity.
            return;
        }
        String labelName = bundle.getString("com.melriro.telematics.profile.NAME");
        String value = bundle.getString("com.melriro.telematics.profile.VALUE");
        // Passed back unchanged so the caller can tell which field was edited.
        fieldId = bundle.getString("com.melriro.telematics.profile.ID");

        nameLabel = findViewById(ViewIds.edit_single_tv_name);
        valueInput = findViewById(ViewIds.edit_single_et_value);

        nameLabel.setText(labelName);
        valueInput.setText(value);

        valueInput.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only Done finishes with a result, but the method returns true for every action, so each
        // action is consumed.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            Intent intent = new Intent();

            intent.putExtra("com.melriro.telematics.profile.NAME", nameLabel.getText().toString());
            intent.putExtra("com.melriro.telematics.profile.VALUE", valueInput.getText().toString());
            intent.putExtra("com.melriro.telematics.profile.ID", fieldId);
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }
}
