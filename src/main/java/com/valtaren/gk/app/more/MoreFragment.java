/*
 * Shows a menu with three image buttons, each of which opens a MoreContentFragment dialog of the
 * matching type. One shared click listener picks the type by the clicked view's id and shows the
 * dialog in a new support-fragment transaction.
 */
package com.valtaren.gk.app.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtaren.gk.R;

public class MoreFragment extends Fragment {

    ViewGroup mContainer;
    /**
     * One listener serves all three buttons; each type is shown under its own tag, so each dialog
     * is added under a distinct name.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            if (v.getId() == R.id.rkgk_more_feedback_iv) {
                MoreContentFragment.newInstance(MoreContentFragment.MORE_TYPE_FEEDBACK).show(ft, "feedback");
            } else if (v.getId() == R.id.rkgk_more_about_iv) {
                MoreContentFragment.newInstance(MoreContentFragment.MORE_TYPE_ABOUT).show(ft, "about");
            } else if (v.getId() == R.id.rkgk_more_help_iv) {
                MoreContentFragment.newInstance(MoreContentFragment.MORE_TYPE_HELP).show(ft, "help");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are attached right after inflation, so the buttons work as soon as the view is
        // shown.
        mContainer = (ViewGroup) inflater.inflate(R.layout.rkgk_more_view, container, false);
        mContainer.findViewById(R.id.rkgk_more_feedback_iv).setOnClickListener(listener);
        mContainer.findViewById(R.id.rkgk_more_about_iv).setOnClickListener(listener);
        mContainer.findViewById(R.id.rkgk_more_help_iv).setOnClickListener(listener);
        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
