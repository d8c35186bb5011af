package com.valtaren.gk.app.match;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.match.MatchDesc;

/**
 * 比赛说明（玩法）对话框，内容是服务器返回的 HTML
 */
public class MatchDescFragment extends DialogFragment {

	private Activity mActivity;

	private TextView mTextView;

	public MatchDescFragment() {
	}

	public MatchDescFragment(Activity activity, String competitionSystemId) {
		mActivity = activity;
		Bundle args = new Bundle();
		args.putString("competitionSystemId", competitionSystemId);
		setArguments(args);
	}

	public static MatchDescFragment newInstance(String competitionSystemId) {
		MatchDescFragment fragment = new MatchDescFragment();
		Bundle args = new Bundle();
		args.putString("competitionSystemId", competitionSystemId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 用构造时传入的 Activity 显示
	 */
	public void show() {
		show(((FragmentActivity) mActivity).getSupportFragmentManager(), "matchDesc");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_match_desc_layout, container, false);
		mTextView = (TextView) view.findViewById(R.id.match_desc_tv);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MatchModule.getMatchDesc(getArguments().getString("competitionSystemId"), new DefaultHttpRequestCallback<MatchDesc>() {
			@Override
			public void onSuccess(MatchDesc result) {
				mTextView.setText(Html.fromHtml(result.getMatchDesc()));
			}
		});
	}
}
