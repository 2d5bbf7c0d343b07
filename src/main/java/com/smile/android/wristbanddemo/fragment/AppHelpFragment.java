package com.smile.android.wristbanddemo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.smile.android.wristbanddemo.R;

public class AppHelpFragment extends DialogFragment {

    private static final String ARG_TEXT = "ARG_TEXT";
    private static final String ARG_VERSION = "ARG_VERSION";

    /**
     * 获取App说明弹框
     *
     * @param textString 文字资源 id，保存在参数中
     * @param versionInfo 是否显示App版本信息
     * @return AppHelpFragment
     */
    public static AppHelpFragment getInstance(int textString, boolean versionInfo) {
        // Options go into the arguments Bundle rather than fields because the framework recreates
        // fragments with the no-argument constructor and restores only the arguments.
        AppHelpFragment appHelpFragment = new AppHelpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEXT, textString);
        args.putBoolean(ARG_VERSION, versionInfo);
        appHelpFragment.setArguments(args);
        return appHelpFragment;
    }


    /**
     * 获取App说明弹框，不显示版本信息
     *
     * @return AppHelpFragment
     */
    public static AppHelpFragment getInstance(int textString) {
        // Equivalent to the two-argument factory with versionInfo false.
        AppHelpFragment appHelpFragment = new AppHelpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEXT, textString);
        args.putBoolean(ARG_VERSION, false);
        appHelpFragment.setArguments(args);
        return appHelpFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        StringBuilder messageStringBuilder = new StringBuilder();
        if (args.getBoolean(ARG_VERSION)) {
            try {
                messageStringBuilder
                        .append(getString(R.string.about_version, getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
            } catch (PackageManager.NameNotFoundException e) {
                // 获取不到版本号时不显示版本信息
            }
        }
        messageStringBuilder.append(getString(R.string.about_copyright_text));
        // The build type placeholder is always filled with the literal release.
        messageStringBuilder.append(getString(R.string.about_apk_type, "release"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null listener on OK means a click only dismisses the dialog.
        builder.setTitle(R.string.about_title).setMessage(messageStringBuilder)
                .setPositiveButton(android.R.string.ok, null);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
