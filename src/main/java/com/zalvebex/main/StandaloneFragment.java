/*
 * Builds a settings screen whose menu buttons swap a child fragment into frameLayout and mark the
 * clicked button as selected. onCreateView wires every child of the menu layout to the same
 * listener. It then selects the first child, which installs the first child fragment.
 */
package com.zalvebex.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StandaloneFragment extends BaseFragment {
    private ViewGroup menuGroup;

    private BaseFragment mBaseFragment;
    private View mCurrentSelect;
    private View.OnClickListener mOnSettingClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showFragment(view);
        }
    };
    public static BaseFragment newInstance() {
        return new StandaloneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_standalone, null);
        // A clickable root consumes touches that would otherwise fall through to views behind the
        // fragment.
        rootView.setClickable(true);
        menuGroup = (ViewGroup) rootView.findViewById(R.id.menuBtnLayout);
        for (int i = 0; i < menuGroup.getChildCount(); i++) {
            View btnView = menuGroup.getChildAt(i);
            btnView.setOnClickListener(mOnSettingClick);
        }

        // Cleared so the first showFragment call always installs a fragment, even when the view is
        // recreated.
        mCurrentSelect = null;
        View btnView = menuGroup.getChildAt(0);
        btnView.requestFocus();
        showFragment(btnView);

        return rootView;
    }

    private void showFragment(View v) {
        int settingId = v.getId();
        // Clicking the button that is already selected does nothing, so the child fragment is not
        // rebuilt.
        if (mCurrentSelect == null || mCurrentSelect.getId() != settingId) {
            if (mCurrentSelect != null) {
                mCurrentSelect.setSelected(false);
            }
            mCurrentSelect = v;
            mCurrentSelect.setSelected(true);
            // Every case, including the default, creates a new TemplateSettingFragment; only the
            // selected button differs.
            switch (settingId) {
                case R.id.textSettingBtn:
                    mBaseFragment = TemplateSettingFragment.newInstance();
                    break;
                case R.id.musicSettingBtn:
                    mBaseFragment = TemplateSettingFragment.newInstance();
                    break;
                case R.id.playSettingBtn:
                    mBaseFragment = TemplateSettingFragment.newInstance();
                    break;
                case R.id.otherBtn:
                    mBaseFragment = TemplateSettingFragment.newInstance();
                    break;
                default:
                    mBaseFragment = TemplateSettingFragment.newInstance();
                    break;
            }
            mBaseFragment.setOnDismissListener(mCallBackListener);
            // replace removes whatever child fragment frameLayout held before adding the new one.
            getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, mBaseFragment).commit();
        }
    }
}
