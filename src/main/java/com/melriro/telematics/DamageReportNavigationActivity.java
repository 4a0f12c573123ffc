/*
 * Landing screen for damage reports: its one button opens DamageReportActivity, which loads the
 * report page.
 */
package com.melriro.telematics;

import com.melriro.telematics.drawable.ViewIds;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DamageReportNavigationActivity extends ImsFragmentActivity {

    private Button reportButton;

    @Override
    protected String getScreenName() {
        return "DamageReport";
    }

    private void setupButton(){
        // The button is used without a null check, so the layout must contain it.
        reportButton = (Button) findViewById(ViewIds.dmg_report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DamageReportActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView( LayoutRes.activity_damage_report_navigation );
        this.setupButton();
    }
}
