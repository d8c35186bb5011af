/*
 * Shows one match's description: it reads the "match_id" extra from the launching intent, asks
 * MatchModule for that match's description, and renders the returned HTML into the screen's single
 * text view once the request succeeds.
 */
package com.valtaren.gk.app.match;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.match.MatchDesc;

public class MatchDescActivity extends FatherFragmentActivity{

	private TextView mTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_match_desc_layout);
		
		mTextView = (TextView)findViewById(R.id.match_desc_tv);
		
		Intent intent = getIntent();
		// Without an intent no request is made and the text view stays as the layout defines it.
		if (intent != null) {
			String matchId = intent.getStringExtra("match_id");
			
			MatchModule.getMatchDesc(matchId, new DefaultHttpRequestCallback<MatchDesc>() {

				@Override
				public void onSuccess(MatchDesc result) {
					mTextView.setText(Html.fromHtml(result.getMatchDesc()));
				}
			});
		}
	}
	
}
