/*
 * Renders one of three full-screen dialogs, chosen by an integer passed through newInstance: a
 * feedback form, an about page and a help page. onCreate reads the type from the arguments and
 * sets a full-screen style with no title bar, then onCreateView inflates the matching layout and
 * wires it up. The about and help pages each send one request named by its method parameter and
 * fill a text view with HTML from the response. The feedback page submits the text with an
 * optional contact. In a debuggable build, a fixed trigger text instead opens a dialog that lists
 * session details and switches the API base URL through GKHttpWrapper.
 */
package com.valtaren.gk.app.more;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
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
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.more.FeedBackResult;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.widget.GKDialog;
import com.valtaren.gk.widget.GKDialogMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreContentFragment extends DialogFragment {

    /**
     * Values stored under the "type" argument and matched by the switch in onCreateView.
     */
    public static final int MORE_TYPE_FEEDBACK = 0;
    public static final int MORE_TYPE_HELP = 1;
    public static final int MORE_TYPE_ABOUT = 2;

    /**
     * -1 matches no case; it is also the fallback when the arguments carry no type.
     */
    private int mCurrentType = -1;

    public static MoreContentFragment newInstance(int type) {
        // 类型放在 arguments 里，系统重建对话框时仍在
        MoreContentFragment fragment = new MoreContentFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be built through
        // newInstance.
        mCurrentType = getArguments().getInt("type", -1);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        switch (mCurrentType) {
            case MORE_TYPE_FEEDBACK:
                view = inflater.inflate(R.layout.rkgk_more_feedback_layout, container, false);
                ImageView submit = (ImageView) view.findViewById(R.id.rkgk_feedback_submit_btn);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Both fields are found from the clicked view's root, so they must sit in
                        // the same window as the submit button.
                        String feedback = ((EditText) v.getRootView().findViewById(R.id.rkgk_user_feedback_content_etv)).getText().toString();
                        String contact = ((EditText) v.getRootView().findViewById(R.id.rkgk_user_feedback_contact_etv)).getText().toString();
                        // Whitespace-only text counts as empty, but the text that is sent below is
                        // the untrimmed original.
                        if (feedback != null && !feedback.trim().equals("")) { // 反馈内容不为空
                            // The text is trimmed and lowercased before the comparison, so case
                            // and surrounding spaces do not matter.
                            if (feedback.trim().toLowerCase().equals("aaaaaa")    // 启动工程模式，仅限可调试的版本
                                    && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                                GKDialogMessage message = new GKDialogMessage();
                                message.setMessageType(4);
                                message.setTitle("Debug信息");
                                // Builds one line per item, each ending in a newline, in a fixed
                                // order: user id, API URL, app id, user agent, the optional socket
                                // address, then the access token.
                                String content = "UID: ".concat(DataCenter.getDataCenter().getRKUid()).concat("\n");
                                content = content.concat("url: ").concat(GKHttpWrapper.getApiURL()).concat("\n");
                                content = content.concat("appID: ").concat(DataCenter.getDataCenter().getAppID().concat("\n"));
                                content = content.concat("userAgent: ").concat(GKHttpWrapper.mUserAgent).concat("\n");
                                // Each link of the chain is checked before the next is used, and
                                // the socket line is added only when all three exist.
                                if (BattleData.getInstance() != null &&
                                        BattleData.getInstance().getSignUp() != null &&
                                        BattleData.getInstance().getSignUp().getSocketIp() != null) {
                                    content = content.concat("socket: ").concat(BattleData.getInstance().getSignUp().getSocketIp())
                                            .concat(":").concat(BattleData.getInstance().getSignUp().getSocketPort() + "\n");
                                }
                                content = content.concat("token: ").concat(DataCenter.getDataCenter().getAccessToken()).concat("\n");
                                // Inflated without a parent because it becomes the dialog's
                                // content view further down.
                                final ViewGroup engineerLayout = (ViewGroup) inflater.inflate(R.layout.rkgk_engineer_mode_layout, null);
                                TextView contentTV = (TextView) engineerLayout.findViewById(R.id.engineer_content_tv);
                                contentTV.setText(content);
                                RadioGroup radioGroup = (RadioGroup) engineerLayout.findViewById(R.id.engineer_radiogroup);
                                // The starting selection mirrors the current API URL: radio0 for
                                // the server URL, radio1 for the staging literal, radio2 for
                                // anything else.
                                if (GKHttpWrapper.getApiURL().contains(GKHttpWrapper.getSERVER_URL())) {
                                    radioGroup.check(R.id.radio0);
                                } else if (GKHttpWrapper.getApiURL().contains("http://api.staging.example/")) {
                                    radioGroup.check(R.id.radio1);
                                } else {
                                    radioGroup.check(R.id.radio2);
                                }
                                // Attached after the initial check, so setting the starting
                                // selection does not itself call setCustomUrl.
                                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // The first two choices change the URL at once; the custom
                                        // choice only arms the confirm button.
                                        switch (checkedId) {
                                            case R.id.radio0:
                                                GKHttpWrapper.setCustomUrl(GKHttpWrapper.getSERVER_URL());
                                                break;
                                            case R.id.radio1:
                                                GKHttpWrapper.setCustomUrl("http://api.staging.example/");
                                                break;
                                            case R.id.radio2:
                                                // The confirm button gets its listener only after
                                                // the custom option is picked; picking it again
                                                // replaces that listener with an equivalent one.
                                                final EditText customIp = (EditText) engineerLayout.findViewById(R.id.engineer_custom_ip);
                                                Button confirm = (Button) engineerLayout.findViewById(R.id.engineer_confirm_btn);
                                                confirm.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String ip = customIp.getEditableText().toString();
                                                        // The typed text is passed on as it is, with no
                                                        // format check here.
                                                        GKHttpWrapper.setCustomUrl(ip);
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });
                                message.setContentView(engineerLayout);
                                GKDialog.popUpMessageDialog(message, v.getContext());
                            } else {
                                // The "method" parameter names the server action; the feedback
                                // text goes in untrimmed.
                                RequestParams params = new RequestParams();
                                params.put("method", "suggest.submit");
                                params.put("feedback", feedback);
                                // A blank contact is left out of the request rather than sent
                                // empty.
                                if (contact != null && !contact.trim().equals("")) { // 联系人不为空
                                    params.put("contact", contact);
                                }
                                GKHttpWrapper.get(params, FeedBackResult.class, new RestCallback<FeedBackResult>() {
                                    @Override
                                    public void onSuccess(FeedBackResult result) {
                                        // Uses the clicked view's context, captured as a final
                                        // parameter, to show the toast.
                                        Toast.makeText(v.getContext(), "提交成功，非常感谢您的建议。", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(int restCode, Throwable throwable) {

                                    }
                                });
                            }
                        } else { // 反馈内容为空
                            Toast.makeText(v.getContext(), "请输入反馈内容，再点击提交。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case MORE_TYPE_ABOUT:
                view = inflater.inflate(R.layout.rkgk_more_about_layout, container, false);
                final TextView aboutTv = (TextView) view.findViewById(R.id.rkgk_about_content_tv);
                TextView name = (TextView) view.findViewById(R.id.versioncode);
                // append keeps the layout's own text and adds the version code after it.
                name.append("(版本:"+AppUtils.getVersionCode(getActivity())+")");
                RequestParams aboutParams = new RequestParams();
                aboutParams.put("method", "suggest.about_us");
                // The response is read as a generic object and the about_us field is pulled from
                // its inner JSON; a missing field only logs the exception and leaves the text
                // unchanged.
                GKHttpWrapper.get(aboutParams, GacRestObject.class, new RestCallback<GacRestObject>() {
                    @Override
                    public void onSuccess(GacRestObject result) {
                        JSONObject innerJSONObject = result.getInnerJSONObject();
                        try {
                            String content = innerJSONObject.getString("about_us");
                            // The field holds HTML, so it is converted for its markup to render as
                            // styled text.
                            aboutTv.setText(Html.fromHtml(content));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {

                    }
                });
                break;
            case MORE_TYPE_HELP:
                view = inflater.inflate(R.layout.rkgk_more_help_layout, container, false);
                // Same flow as the about page, but with the help method and the help field.
                final TextView helpTv = (TextView) view.findViewById(R.id.rkgk_help_content_tv);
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
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {

                    }
                });
                break;
            default:
                return container;
        }
        return view;
    }
}
