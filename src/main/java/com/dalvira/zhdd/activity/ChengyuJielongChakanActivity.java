/*
 * Shows the final scores of an idiom-chain round, taken from the "mineNum" and "zhddNum" extras of
 * the launching intent, and offers a button that goes back to ChengyuJieLongModeActivity for
 * another round.
 */
package com.dalvira.zhdd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvira.zhdd.R;

import org.droidparts.annotation.inject.InjectView;

public class ChengyuJielongChakanActivity extends BaseActivity{
	@InjectView(id = R.id.tv_mine)
    private TextView tv_mine;
	@InjectView(id = R.id.tv_zhdd)
    private TextView tv_zhdd;
	@InjectView(id = R.id.tv_doagain, click = true)
    private Button tv_doagain;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chakan);
        setTitle("成语接龙");
        
        Intent receivedIntent = getIntent();
        // A missing extra shows as 0 rather than failing; each score is prefixed with "" when
        // shown because TextView.setText(int) would treat a bare int as a string resource id.
        int mineNum = receivedIntent.getIntExtra("mineNum", 0);
        int zhddNum = receivedIntent.getIntExtra("zhddNum", 0);
        
        //我的得分
    	tv_mine.setText(""+mineNum);
    	
    	//智慧点点的得分
    	tv_zhdd.setText(""+zhddNum);
    	
    	tv_doagain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChengyuJielongChakanActivity.this , ChengyuJieLongModeActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the mode activity is already on the back stack,
                // the activities above it, this one included, are closed instead of a new copy
                // being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
			}
		});
	}
}
