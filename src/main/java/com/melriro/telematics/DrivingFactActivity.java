/*
 * Shows one driving fact taken from the launching intent: its question, its content text, and a
 * True or False answer read from the fact's boolean resource. onCreate binds the three text views,
 * reads the fact from the extras and then fills the views through refreshViews.
 */
package com.melriro.telematics;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.drivingfacts.Fact;

public class DrivingFactActivity extends ImsFragmentActivity{

    private TextView     trueView;
    private TextView     contentView;
    private TextView     questionView;
    private Fact      fact;

    public static final String TAG = DrivingFactActivity.class.getSimpleName();

    @Override
    protected String getScreenName() {
        return "DrivingFact";
    }

    private void refreshViews(){
        showTrueFalse();
        bindFactText();
    }

    private void showTrueFalse(){
        try{
            // The boolean becomes an index into strResIds, so false picks the False string at
            // index 0 and true picks True at index 1.
            final int  isTrue = getResources().getBoolean(fact.getAnswerResId()) ? 1 : 0;
            final int textColorResId = ColorRes.primary_textColor;
            final int[] strResIds = new int[] { StringResourceIds.False, StringResourceIds.True};
            this.trueView.setText(getString(strResIds[isTrue]));
            this.trueView.setTextColor(getResources().getColor(textColorResId));
        }catch(Exception e){
            Log.e(TAG, "error", e);
        }
    }

    private void bindFactText(){
        this.contentView.setText(getString(this.fact.getContentResId()));
        this.questionView.setText(getString(this.fact.getQuestionResId()));
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView( LayoutRes.driving_fact_activity );
        trueView = (TextView)findViewById(ViewIds.fact_true_tv);
        contentView = (TextView)findViewById(ViewIds.fact_content);

        questionView =  (TextView)findViewById(ViewIds.fact_question);

        Bundle state = getIntent().getExtras();
        // The fact is read from "PARAM_FACT" in the launching intent's extras on every creation.
        if(state != null)
            fact =  state.getParcelable("PARAM_FACT");

        refreshViews();
    }
}
