/*
 * Full-screen dialog for choosing a new avatar from a list supplied by the server.
 * onActivityCreated attaches ModifyAvatarAdapter to the grid while the list is still empty, then
 * requests the avatars through PersonalCenterModule and refreshes the grid when they arrive.
 * Tapping a cell records the selection twice: as a position for the tick marker in the adapter,
 * and as a file name in mAvatar. The submit button sends that name, and a reply with ret 0 shows a
 * toast and closes the dialog.
 */
package com.valtaren.gk.app.personalcenter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.PersonalCenterModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.personalcenter.Avatar;
import com.valtaren.gk.model.personalcenter.AvatarList;

public class ModifyAvatarDialogFragment extends DialogFragment implements View.OnClickListener {

    private LayoutInflater mInflater;

    private GridView mGridView;

    private ModifyAvatarAdapter mModifyAvatarAdapter;

    /**
     * Empty until getAvatarList succeeds, then replaced wholesale by the result's list; all
     * adapter methods read this field, so reassigning it and calling notifyDataSetChanged is
     * enough to redraw.
     */
    private GacObjectList<Avatar> mAvatarList = GacObject.Factory.createList(Avatar.class);
    
    /**
     * File name of the tapped avatar, written by the grid cell click handler; until a cell is
     * tapped the submit button sends this initial value.
     */
    private String mAvatar = "";
    
    public static ModifyAvatarDialogFragment newInstance() {
        ModifyAvatarDialogFragment modifyAvatarDialogFragment = new ModifyAvatarDialogFragment();
        Bundle bundle = new Bundle();
        modifyAvatarDialogFragment.setArguments(bundle);
        return modifyAvatarDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        
        // Kept for the adapter, which inflates grid cells with it rather than with the inflater
        // passed to onCreateView.
        mInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rkgk_modify_avatar_layout, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        view.findViewById(R.id.submit_btn).setOnClickListener(this);
        
        mGridView = (GridView)view.findViewById(R.id.avatar_gridview);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            dismiss();
        } else if (v.getId() == R.id.submit_btn) {
            PersonalCenterModule.modifyAvatar(mAvatar, new DefaultHttpRequestCallback<GacRestObject>() {
                @Override
                public void onSuccess(GacRestObject result) {
                    // Only ret 0 counts as success; any other value leaves the dialog open without
                    // a message.
                    if (result.getRet() == 0) {
                        Toast.makeText(getActivity(), "修改成功！", 1000).show();
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mModifyAvatarAdapter = new ModifyAvatarAdapter();
        mGridView.setAdapter(mModifyAvatarAdapter);
        
        PersonalCenterModule.getAvatarList(new DefaultHttpRequestCallback<AvatarList>() {
            @Override
            public void onSuccess(AvatarList result) {
                mAvatarList = result.getAvatarList();
                mModifyAvatarAdapter.notifyDataSetChanged();
            }
        });
    }

    class ModifyAvatarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAvatarList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAvatarList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * Grid position of the current selection, or -1 when nothing is chosen yet, so no cell
         * shows the marker at first.
         */
        private int lastSelected = -1;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.rkgk_modify_avatar_gridview_item, null);
                viewHolder.avatarIV = (ImageView)convertView.findViewById(R.id.avatar_tv);
                viewHolder.avatarSelectedIV = (ImageView)convertView.findViewById(R.id.avatar_selected_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            final Avatar avatar = mAvatarList.get(position);
            ImageLoader.getInstance().displayImage(avatar.getAvatarUrl(), viewHolder.avatarIV);
            
            // Every bound cell sets the marker explicitly, because recycled views keep whatever
            // visibility they had for their previous position.
            if (position == lastSelected)
                viewHolder.avatarSelectedIV.setVisibility(View.VISIBLE);
            else 
                viewHolder.avatarSelectedIV.setVisibility(View.GONE);
            
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    lastSelected = position;
                    // the server expects only the file name of the avatar url
                    String[] parts = avatar.getAvatarUrl().split("/");
                    // For a URL a/b/c.png the split gives [a, b, c.png] and mAvatar becomes c.png;
                    // a URL of just "/" splits into an empty array, which is why the length check
                    // falls back to an empty name.
                    mAvatar = parts.length > 0 ? parts[parts.length - 1] : "";
                    // Rebinds all visible cells, hiding the marker on the previous selection and
                    // showing it on the cell just tapped.
                    notifyDataSetChanged();
                }
            });
            
            return convertView;
        }
        
        class ViewHolder {
            ImageView avatarIV;
            ImageView avatarSelectedIV;
        }
        
    }

}
