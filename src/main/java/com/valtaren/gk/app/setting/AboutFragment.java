package com.valtaren.gk.app.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class AboutFragment extends Fragment {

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

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.rkgk_more_about_layout, container, false);

		TextView edition = (TextView) root.findViewById(R.id.rkgk_about_edition_tv);
		try {
			// ---get the package info---
			PackageInfo pinfo = this.getActivity().getPackageManager()
					.getPackageInfo("com.valtaren.gk", PackageManager.GET_CONFIGURATIONS);
			int versionCode = pinfo.versionCode;
			edition.append(".");
			edition.append(String.valueOf(versionCode));
			edition.append("）");
		}
		catch (PackageManager.NameNotFoundException e) {
			edition.append("）");
		}

		final ProgressDialog mProgressDialog = new ProgressDialog(root.getContext());
		mProgressDialog.setTips(root.getContext().getString(R.string.rkgk_wait));
		mProgressDialog.show();

		final TextView aboutTv = (TextView) root.findViewById(R.id.rkgk_about_content_tv);

		RequestParams params = new RequestParams();
		params.put("method", "suggest.about_us");
		GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {

			@Override
			public void onSuccess(GacRestObject result) {
				JSONObject innerJSONObject = result.getInnerJSONObject();
				try {
					String content = innerJSONObject.getString("about_us");
					aboutTv.setText(Html.fromHtml(content));
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

				mProgressDialog.dismiss();
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mProgressDialog.dismiss();
			}
		});

		View backBtn = root.findViewById(R.id.rkgk_about_back);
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
