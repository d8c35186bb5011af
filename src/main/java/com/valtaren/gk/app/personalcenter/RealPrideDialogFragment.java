/*
 * Full-screen dialog for a physical prize, shown in one of two layouts chosen by the reward
 * status. Status 0 gives a form for submitting delivery details. Any other status gives a
 * read-only report of the submitted details and their shipping state. The RewardBaseInfo must be
 * handed in through setData before the view is created, because onCreateView chooses the layout
 * from it and setViewByData fills that layout. On the form, the submit handler checks the fields
 * against the reward type, sends them with a GET request, and closes the dialog when the server
 * reports success.
 */
package com.valtaren.gk.app.personalcenter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.personalcenter.RewardBaseInfo;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.widget.ToastUtils;

/**
 * @Description:领奖对话框
 */
public class RealPrideDialogFragment extends DialogFragment {
    /**
     * Root of the inflated layout. setViewByData and the submit handler look up every child view
     * through it.
     */
    private ViewGroup mContainer;
    /**
     * The reward being shown, supplied through setData. getRewardStatus picks the layout and
     * getRewardType decides which form fields are required.
     */
    private RewardBaseInfo mData;

    public static RealPrideDialogFragment newInstance() {
        return new RealPrideDialogFragment();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a full-screen light theme with no title bar. It is set in onCreate so that it is
        // in place before the dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Either layout is inflated with a null parent and stored in mContainer before
        // setViewByData runs, because that method reads its views from mContainer.
        if (mData != null) {
            if (mData.getRewardStatus() == 0) {
                container = (ViewGroup) inflater.inflate(R.layout.rkgk_get_real_pride_layout, null);
                mContainer = container;
            } else {
                container = (ViewGroup) inflater.inflate(R.layout.rkgk_get_real_pride_report_layout, null);
                mContainer = container;

            }
            setViewByData();
        }
        return container;
    }

    /**
     * 根据奖励数据初始化界面
     */
    public void setViewByData() {
        if (mData != null) {
            // 初始化界面
            ImageView rewardIcon = (ImageView) mContainer.findViewById(R.id.rkgk_real_pride_img_iv);
            TextView rewardName = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_name_tv);
            TextView rewardTime = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_time_tv);
            TextView rewardDesc = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_instruction_tv);
            Button exit = (Button) mContainer.findViewById(R.id.back_btn);

            // The back button exists in both layouts. The shared listener tells it apart from
            // submit by view id.
            exit.setOnClickListener(mButtonListener);
            ImageLoader.getInstance().displayImage(mData.getRewardIcon(), rewardIcon);
            // append keeps any text the layout already puts in each view and adds the reward value
            // after it.
            rewardName.append(mData.getRewardName());
            rewardTime.append(mData.getRewardTime());
            rewardDesc.append(mData.getReasonDesc());

            if (mData.getRewardStatus() == 0) { // 信息提交页
                Button submit = (Button) mContainer.findViewById(R.id.rkgk_real_pride_submit_ibtn);
                submit.setOnClickListener(mButtonListener);

                EditText address = (EditText) mContainer.findViewById(R.id.rkgk_real_pride_address_etv);
                EditText postalCode = (EditText) mContainer.findViewById(R.id.rkgk_real_pride_postal_etv);
                EditText qq = (EditText) mContainer.findViewById(R.id.rkgk_real_pride_qq_etv);

                // Type 0 clears the address and postcode hints, and type 1 clears the qq hint.
                // These are the fields the submit handler requires for each type.
                if (mData.getRewardType() == 0) {
                    address.setHint("");
                    postalCode.setHint("");
                } else if (mData.getRewardType() == 1) {
                    qq.setHint("");
                }

            } else { // 领奖信息页
                TextView userName = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_user_name_tv);
                TextView userPhone = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_user_phone_tv);
                TextView userQQ = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_user_qq_tv);
                TextView userAddress = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_user_address_tv);
                TextView userPostalCode = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_user_postal_code_tv);
                TextView userPostalStatus = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_user_postal_status_tv);
                TextView userExpressDelivery = (TextView) mContainer.findViewById(R.id.rkgk_real_pride_express_delivery_tv);

                userName.append(mData.getName());
                userPhone.append(mData.getMobile());
                userQQ.append(mData.getQq());
                userAddress.append(mData.getAddress());
                userPostalCode.append(mData.getPostcode());
                userPostalStatus.append(mData.getPostStatus());
                // The express delivery line is hidden when its value is null or empty. The other
                // report fields are appended as they are.
                if (mData.getExpressDelivery() == null || mData.getExpressDelivery().equals("")) {
                    userExpressDelivery.setVisibility(View.GONE);
                } else {
                    userExpressDelivery.append(mData.getExpressDelivery());
                }
            }
        }
    }

    /**
     * One listener serves the back and submit buttons of both layouts and dispatches on view id.
     */
    View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.rkgk_real_pride_submit_ibtn) {// 提交按钮
                // All five form fields are read whatever the reward type. Fields the type does not
                // require are still sent, possibly empty.
                String name = ((EditText) mContainer.findViewById(R.id.rkgk_real_pride_name_etv)).getText().toString();
                String phone = ((EditText) mContainer.findViewById(R.id.rkgk_real_pride_phone_etv)).getText().toString();
                String address = ((EditText) mContainer.findViewById(R.id.rkgk_real_pride_address_etv)).getText().toString();
                String postalCode = ((EditText) mContainer.findViewById(R.id.rkgk_real_pride_postal_etv)).getText().toString();
                String qq = ((EditText) mContainer.findViewById(R.id.rkgk_real_pride_qq_etv)).getText().toString();

                // Checks run in this order: name and phone must have non-space text, then the
                // per-type required fields, then the phone format, then the postcode format. Only
                // the first failing check is shown as a toast.
                if (name != null && !name.trim().equals("") && phone != null && !phone.trim().equals("")) {
                    if (mData.getRewardType() == 0 && ((address == null || address.trim().equals("")) || (postalCode == null || postalCode.trim().equals("")))) {
                        ToastUtils.showToast("您填写的数据不完整，请仔细填写，谢谢！", v.getContext());
                    } else if (mData.getRewardType() == 1 && (qq == null || qq.trim().equals(""))) {
                        ToastUtils.showToast("您填写的数据不完整，请仔细填写，谢谢！", v.getContext());
                    } else {
                        // matches requires the whole string to fit: a 1, then one or more digits
                        // from 3 to 8, then exactly nine digits. 13812345678 passes (1, then 3,
                        // then nine digits), while 12812345678 fails because its second digit is
                        // 2.
                        if (!phone.matches("^[1][3-8]+\\d{9}")) {
                            ToastUtils.showToast("手机号码格式不正确，请检查，谢谢！", v.getContext());
                        } else if (mData.getRewardType() == 0 && !postalCode.matches("[1-9]\\d{5}(?!\\d)")) {
                            ToastUtils.showToast("邮编格式不正确，请检查，谢谢！", v.getContext());
                        } else {
                            // The order id ties the submission to the shown reward, and the method
                            // parameter names the server operation.
                            RequestParams params = new RequestParams();
                            params.put("method", "entity_reward.submit_info");
                            params.put("order_id", mData.getOrderId());
                            params.put("name", name);
                            params.put("mobile", phone);
                            params.put("address", address);
                            params.put("postcode", postalCode);
                            params.put("qq", qq);
                            GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {
                                @Override
                                public void onSuccess(GacRestObject result) {
                                    ToastUtils.showToast(v.getContext().getResources().getString(R.string.rkgk_get_real_pride_submit_success), v.getContext());
                                    // The dialog is dismissed only on success, so after a failure
                                    // the form stays open with its input for another attempt.
                                    RealPrideDialogFragment.this.dismiss();
                                }

                                @Override
                                public void onFailure(int restCode, Throwable throwable) {
                                    // A failure only shows the throwable's message, and the dialog
                                    // stays open.
                                    ToastUtils.showToast(throwable.getMessage(), v.getContext());
                                }
                            });
                        }
                    }
                } else {
                    ToastUtils.showToast("您填写的数据不完整，请仔细填写，谢谢！", v.getContext());
                }
            } else if (v.getId() == R.id.back_btn) {// 返回按钮
                dismiss();
            }
        }
    };

    /**
     * Must be called before the dialog is shown, because onCreateView reads mData to choose and
     * fill the layout. RealPrideItemFragment passes the fetched reward detail here.
     */
    public void setData(RewardBaseInfo data) {
        mData = data;
    }
}
