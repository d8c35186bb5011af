/*
 * One page of a ViewPager of prizes, showing up to three reward entries in fixed slots. The owner
 * calls setDatas with the full reward list and the page number to copy that page's entries. When
 * the view is then inflated, each filled slot is bound to its item view. Tapping an item shows a
 * progress dialog, fetches the reward detail by order id, and opens RealPrideDialogFragment with
 * the result.
 */
package com.valtaren.gk.app.personalcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.PersonalCenterModule;
import com.valtaren.gk.model.personalcenter.RewardBaseInfo;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;

import java.util.List;

public class RealPrideItemFragment extends Fragment {
    private int index; //fragment 在viewpager当中的序号
    //每个页面需要显示的数据
    private RewardBaseInfo[] mDatas = new RewardBaseInfo[3];

    /**
     * The page index is stored in the arguments bundle, so onCreate reads it back from there.
     */
    public static RealPrideItemFragment newInstance(int index) {
        RealPrideItemFragment newFragment = new RealPrideItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 if the argument is missing.
        index = getArguments().getInt("index", 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rkgk_real_reward_viewpager_onepage_layout, container, false);
        initData(view);
        return view;
    }
    /**
     * 初始化界面
     */
    private void initData(View view) {
        // The three slots map one-to-one to the three item views. A null slot skips its view,
        // which stays as the layout defines it.
        if (mDatas[0] != null) {
            View laytoutItem1 = view.findViewById(R.id.real_reward_item1);
            initItemData(laytoutItem1, mDatas[0]);
        }
        if (mDatas[1] != null) {
            View laytoutItem2 = view.findViewById(R.id.real_reward_item2);
            initItemData(laytoutItem2, mDatas[1]);
        }
        if (mDatas[2] != null) {
            View laytoutItem3 = view.findViewById(R.id.real_reward_item3);
            initItemData(laytoutItem3, mDatas[2]);
        }
    }

    /**
     * 对应每个layout的信息赋值
     */
    private void initItemData(View laytoutItem, final RewardBaseInfo info) {
        if (info != null) {
            // An item view is made visible only once it is bound to data.
            laytoutItem.setVisibility(View.VISIBLE);
            ImageView rewardIcon = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_pic_iv);
            TextView name = (TextView) laytoutItem.findViewById(R.id.real_reward_item_title_tv);
            TextView time = (TextView) laytoutItem.findViewById(R.id.real_reward_item_time_tv);
            ImageView state = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_state_iv);
            name.setText(info.getRewardName());
            time.setText(info.getRewardTime());
            ImageLoader.getInstance().displayImage(info.getRewardIcon(), rewardIcon);

            // Statuses 3 and 4 get their own state images. Any other status keeps whatever image
            // the layout gives.
            switch (info.getRewardStatus()) {
                case 3:
                    state.setImageResource(R.drawable.rkgk_real_reward_mailed_img);
                    break;
                case 4:
                    state.setImageResource(R.drawable.rkgk_real_reward_rejected_img);
                    break;
            }
            laytoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The progress dialog is dismissed on every outcome of the request, success or
                    // failure.
                    final ProgressDialog pDialog = new ProgressDialog(v.getContext());
                    pDialog.setTips("获取数据中");
                    pDialog.show();
                    PersonalCenterModule.getRewardDetail(info.getOrderId(), new RestCallback<RewardBaseInfo>() {
                        @Override
                        public void onSuccess(RewardBaseInfo result) {
                            // The fragment can be detached before the reply arrives. In that case
                            // there is no activity to supply a fragment manager, so only the
                            // progress dialog is closed.
                            if (getActivity() == null) {
                                pDialog.dismiss();
                                return;
                            }
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
                            // setData comes before show, because RealPrideDialogFragment builds
                            // its layout from that data.
                            newFragment.setData(result);
                            newFragment.show(ft, "real_pride");
                            pDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int restCode, Throwable throwable) {
                            ToastUtils.showToast("获取数据失败，请重试", v.getContext());
                            pDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    public RewardBaseInfo[] getDatas() {
        return mDatas;
    }

    /**
     * Copies the entries for page index: slot j takes list item index*3 + j when that position
     * exists. With 5 rewards and index 1, slots 0 and 1 get items 3 and 4, and slot 2 keeps its
     * previous value. This must run before onCreateView to affect the items shown.
     */
    public void setDatas(List<RewardBaseInfo> rewardList, int index) {
        for (int j = 0; j < 3; j++) {
            if (index * 3 + j < rewardList.size()) {
                mDatas[j] = rewardList.get(index*3+j);
            }
        }
    }

}
