package com.valtaren.gk.app.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment {
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.rkgk_more_help_layout, container, false);

		final TextView helpTv = (TextView) root.findViewById(R.id.rkgk_help_content_tv);

		final ProgressDialog mProgressDialog = new ProgressDialog(root.getContext());
		mProgressDialog.setTips(root.getContext().getString(R.string.rkgk_wait));
		mProgressDialog.show();

		RequestParams params = new RequestParams();
		params.put("method", "suggest.help");
		GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {

			@Override
			public void onSuccess(GacRestObject result) {
				JSONObject innerJSONObject = result.getInnerJSONObject();
				try {
					String content = innerJSONObject.getString("help");
					helpTv.setText(Html.fromHtml(content));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mProgressDialog.dismiss();

			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mProgressDialog.dismiss();

			}
		});

		View backBtn = root.findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();

			}
		});

		return root;
	}

	/**
	 * close
	 */
	private void close() {
		getActivity().finish();
	}

}
