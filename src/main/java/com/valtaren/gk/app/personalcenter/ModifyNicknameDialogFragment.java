/*
 * Full-screen dialog for changing the nickname. The submit button reads the EditText and rejects
 * an empty value with a toast. Otherwise it sends the text through
 * PersonalCenterModule.modifyNickname, and a reply with ret 0 shows a success toast and closes the
 * dialog. Failures get the default handling plus the error message.
 */
package com.valtaren.gk.app.personalcenter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.PersonalCenterModule;
import com.valtaren.gk.model.GacRestObject;

public class ModifyNicknameDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText mNicknameET;
    
    /**
     * Arguments are an empty bundle; the dialog needs no input from the caller.
     */
    public static ModifyNicknameDialogFragment newInstance() {
        ModifyNicknameDialogFragment modifyNicknameDialogFragment = new ModifyNicknameDialogFragment();
        Bundle bundle = new Bundle();
        modifyNicknameDialogFragment.setArguments(bundle);
        return modifyNicknameDialogFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rkgk_modify_nickanme_layout, container, false);
        // Kept as a field because the click handler reads the text later, on submit.
        mNicknameET = (EditText) view.findViewById(R.id.nickname_et);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        view.findViewById(R.id.submit_btn).setOnClickListener(this);
        
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id; any other view id does
        // nothing.
        if (v.getId() == R.id.back_btn) {
            dismiss();
        } else if (v.getId() == R.id.submit_btn) {
            String nickname = mNicknameET.getEditableText().toString();
            // Only the exact empty string is refused here; any other text, including spaces, is
            // sent unchanged.
            if ("".equals(nickname)) {
                Toast.makeText(getActivity(), "昵称不能为空！", 1000).show();
            } else {
                PersonalCenterModule.modifyNickname(nickname, new DefaultHttpRequestCallback<GacRestObject>() {
                    @Override
                    public void onSuccess(GacRestObject result) {
                        // The reply can arrive after the fragment is detached, when getActivity()
                        // returns null; then neither the toast nor dismiss runs. Any ret other
                        // than 0 leaves the dialog open.
                        if (result.getRet() == 0 && getActivity() != null) {
                            Toast.makeText(getActivity(), "修改成功！", 1000).show();
                            dismiss();
                        }
                    }
                    
                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        // The default failure handling runs first, then the throwable's message is
                        // shown. With a null throwable, or once the dialog has gone, only the default
                        // handling runs.
                        super.onFailure(restCode, throwable);
                        if (throwable != null && getActivity() != null) {
                            Toast.makeText(getActivity(), throwable.getMessage(), 1000).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only delegates to DialogFragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
