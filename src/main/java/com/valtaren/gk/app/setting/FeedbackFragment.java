package com.valtaren.gk.app.setting;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.gk.R;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.more.FeedBackResult;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.widget.GKDialog;
import com.valtaren.gk.widget.GKDialogMessage;

public class FeedbackFragment extends Fragment {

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
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.rkgk_more_feedback_layout, container, false);

		ImageView submitBtn = (ImageView) root.findViewById(R.id.rkgk_feedback_submit_btn);

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String content = ((EditText) v.getRootView().findViewById(R.id.rkgk_user_feedback_content_etv)).getText()
						.toString();
				String contact = ((EditText) v.getRootView().findViewById(R.id.rkgk_user_feedback_contact_etv))
						.getText().toString();

				if (null != content && !content.trim().equals("")) {

					// The engineer panel (token, server switch) opens only in a debuggable build.
					if (content.trim().toLowerCase().equals("aaaaaa")
							&& (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
						GKDialogMessage message = new GKDialogMessage();
						message.setMessageType(4);
						message.setTitle("Debug信息");

						String info = "UID: ".concat(DataCenter.getDataCenter().getRKUid()).concat("\n");
						info = info.concat("url: ").concat(GKHttpWrapper.getApiURL()).concat("\n");
						info = info.concat("appID: ").concat(DataCenter.getDataCenter().getAppID().concat("\n"));
						info = info.concat("userAgent: ").concat(GKHttpWrapper.mUserAgent).concat("\n");

						if (null != BattleData.getInstance() && null != BattleData.getInstance().getSignUp()
								&& null != BattleData.getInstance().getSignUp().getSocketIp()) {
							info = info.concat("socket: ").concat(BattleData.getInstance().getSignUp().getSocketIp())
									.concat(":").concat(BattleData.getInstance().getSignUp().getSocketPort() + "\n");
						}

						info = info.concat("token: ").concat(DataCenter.getDataCenter().getAccessToken())
								.concat("\n");
						final ViewGroup engineerLayout = (ViewGroup) inflater.inflate(R.layout.rkgk_engineer_mode_layout,
								null);
						TextView contentTV = (TextView) engineerLayout.findViewById(R.id.engineer_content_tv);
						contentTV.setText(info);

						RadioGroup radioGroup = (RadioGroup) engineerLayout.findViewById(R.id.engineer_radiogroup);

						if (GKHttpWrapper.getApiURL().contains("api.prod.example")) {
							radioGroup.check(R.id.radio0);
						} else if (GKHttpWrapper.getApiURL().contains("api.stg.example")) {
							radioGroup.check(R.id.radio1);
						} else if (GKHttpWrapper.getApiURL().contains("api.release3.example")) {
							radioGroup.check(R.id.radio3);
						} else {

							radioGroup.check(R.id.radio2);
						}

						radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								engineerLayout.findViewById(R.id.engineer_custom_ip).setClickable(false);
								engineerLayout.findViewById(R.id.engineer_confirm_btn).setClickable(false);

								switch (checkedId) {
								case R.id.radio0:
									GKHttpWrapper.setCustomUrl("http://api.prod.example/");
									break;
								case R.id.radio3:
									GKHttpWrapper.setCustomUrl("http://api.release3.example/");
									break;
								case R.id.radio1:
									GKHttpWrapper.setCustomUrl("http://api.stg.example/");
									break;
								case R.id.radio2:

									final EditText customIp = (EditText) engineerLayout
											.findViewById(R.id.engineer_custom_ip);
									customIp.setClickable(true);
									Button confirm = (Button) engineerLayout.findViewById(R.id.engineer_confirm_btn);
									confirm.setClickable(true);

									confirm.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											String ip = customIp.getEditableText().toString();
											GKHttpWrapper.setCustomUrl(ip);

										}
									});

								}

							}
						});

						Button log = (Button) engineerLayout.findViewById(R.id.engineer_print_log);
						log.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								com.valtaren.gk.tools.XLog.setLogLevel(1);
								com.valtaren.gk.battle.tools.XLog.setLogLevel(1);

							}
						});

						message.setContentView(engineerLayout);
						GKDialog.popUpMessageDialog(message, v.getContext());

					} else {
						RequestParams params = new RequestParams();

						params.put("method", "suggest.submit");
						params.put("feedback", content);

						if (null != contact && !contact.trim().equals("")) {
							params.put("contact", contact);
						}

						GKHttpWrapper.get(params, FeedBackResult.class, new RestCallback<FeedBackResult>() {

							@Override
							public void onSuccess(FeedBackResult result) {
								Toast.makeText(v.getContext(), "提交成功，非常感谢您的建议。", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(int restCode, Throwable throwable) {

							}
						});

					}
				} else {
					Toast.makeText(v.getContext(), "请输入反馈内容，再点击提交。", Toast.LENGTH_SHORT).show();

				}
			}
		});

		View backBtn = root.findViewById(R.id.rkgk_topboard_back);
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
