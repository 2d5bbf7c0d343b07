/*
 * onCreateView binds the value rows, sends every row's click to onClick and hides rows whose
 * FunctionModuleManager flag is off. It also registers a module-analysis control that can show or
 * hide the skin-colour and menstrual rows, and onDestroyView removes that control. onResume and
 * each save redraw the values through initialUI. Numeric rows open a ValuePickerFragment seeded
 * with the shown value. onValueInfoSaved converts the picked value back to metric before storing
 * it, and both picker callbacks unregister this listener.
 */
package com.smile.android.wristbanddemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smile.android.wristbanddemo.calendar.MenstrualSettingActivity;
import com.smile.android.wristbanddemo.fragment.AppHelpFragment;
import com.smile.android.wristbanddemo.fragment.SkinColorSelectFragment;
import com.smile.android.wristbanddemo.fragment.ValuePickerFragment;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.LoginManagerUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

/**
 * The personal tab: the user's age, height, weight, stride and daily step goal (edited with
 * ValuePickerFragment, stored in metric units and shown in the chosen unit), the skin colour
 * for the heart-rate sensor, the menstrual-cycle settings, help, about and log-off. Each row is
 * shown only when its FunctionModuleManager flag is set; the band's module report can switch
 * the skin-colour and menstrual rows while the tab is open.
 */
public class HomePersonalFragment extends Fragment implements View.OnClickListener, ValuePickerFragment.OnSaveListener {
    private static final String TAG = "HomePersonalFragment";
    private static final boolean D = true;
    /**
     * Conversion factors used in both directions: centimetres to inches for height and stride,
     * kilograms to pounds for weight.
     */
    private static final double CM_PER_INCH = 2.54;
    private static final double LB_PER_KG = 2.2046226;

    private TextView tvAgeValue;
    private TextView tvHeightValue;
    private TextView tvWeightValue;
    private TextView tvStrideValue;
    private TextView tvStepGoalValue;
    private TextView tvSkinColorValue;
    private View rlSkinColor;
    private View rlMenstrual;
    /**
     * The shared analysis instance, taken when the fragment is constructed. moduleControl keeps
     * the control set on it, so onDestroyView removes that same object.
     */
    private FunctionModuleAnalysis functionModuleAnalysis = FunctionModuleAnalysis.getInstance();
    private FunctionModuleAnalysis.Control moduleControl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home04, container, false);
        tvAgeValue = (TextView) view.findViewById(R.id.tvAgeValue);
        tvHeightValue = (TextView) view.findViewById(R.id.tvHeightValue);
        tvWeightValue = (TextView) view.findViewById(R.id.tvWeightValue);
        tvStrideValue = (TextView) view.findViewById(R.id.tvStrideValue);
        tvStepGoalValue = (TextView) view.findViewById(R.id.tvStepGoalValue);
        tvSkinColorValue = (TextView) view.findViewById(R.id.tvSkinColorValue);
        rlSkinColor = view.findViewById(R.id.rlSkinColor);
        rlMenstrual = view.findViewById(R.id.rlMenstrual);

        // Every clickable row goes to onClick, which tells them apart by view id.
        int[] rows = {R.id.rlAge, R.id.rlHeight, R.id.rlWeight, R.id.rlStride, R.id.rlStepGoal,
                R.id.rlSkinColor, R.id.rlMenstrual, R.id.rlHelp, R.id.rlAbout, R.id.rlLogOff};
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(this);
        }

        // Flags are read once per view creation; only the skin-colour and menstrual rows can
        // change later, through the control below.
        showIf(view.findViewById(R.id.llPersonageMessage), FunctionModuleManager.getSetPersonageMessageFunction(getContext()));
        showIf(rlSkinColor, FunctionModuleManager.getSkinColorSelectionFunction(getContext()));
        showIf(rlMenstrual, FunctionModuleManager.getMenstrualFunction(getContext()));
        showIf(view.findViewById(R.id.rlHelp), FunctionModuleManager.getHelpFunction(getContext()));
        showIf(view.findViewById(R.id.rlAbout), FunctionModuleManager.getAboutFunction(getContext()));
        // Log-off ends the cloud account, which exists only in the work type the Sharing flag
        // follows.
        showIf(view.findViewById(R.id.rlLogOff), FunctionModuleManager.getSharingFunction(getContext()));

        // Visibility changes go through showOnUiThread, so these callbacks can arrive on any
        // thread. super runs first to keep the base Control's handling.
        functionModuleAnalysis.setControl(moduleControl = functionModuleAnalysis.new Control() {
            @Override
            public void hasSkinColorSelector(final boolean value) {
                super.hasSkinColorSelector(value);
                showOnUiThread(rlSkinColor, value);
            }

            @Override
            public void hasMenstrualFuntion(boolean value) {
                super.hasMenstrualFuntion(value);
                showOnUiThread(rlMenstrual, value);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the control stops later module reports from touching the row views of a
        // destroyed layout.
        functionModuleAnalysis.removeControl(moduleControl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are reloaded on every resume, so changes made elsewhere, such as the unit, show
        // when returning to the tab.
        initialUI();
    }

    private static void showIf(View row, int flag) {
        // Only the exact DEFAULT_MODULE_OR_FUNCTION_HAS value shows the row; any other flag hides
        // it with GONE, so it takes no space.
        row.setVisibility(flag == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS ? View.VISIBLE : View.GONE);
    }

    private void showOnUiThread(final View row, final boolean show) {
        // Once the fragment is detached there is no activity to post to, and the change is
        // dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                row.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private boolean isImperial() {
        // Unit value 2 means imperial; any other value is treated as metric.
        return SPWristbandConfigInfo.getUnitValue(getContext()) == 2;
    }

    private int displayHeight() {
        int cm = SPWristbandConfigInfo.getHeight(getContext());
        // Example in imperial: 175 cm / 2.54 = 68.9, shown as 69 inches.
        return isImperial() ? (int) Math.round(cm / CM_PER_INCH) : cm;
    }

    private int displayWeight() {
        int kg = SPWristbandConfigInfo.getWeight2(getContext());
        // Example in imperial: 70 kg * 2.2046226 = 154.3, shown as 154 lb.
        return isImperial() ? (int) Math.round(kg * LB_PER_KG) : kg;
    }

    private int displayStride() {
        // The stored stride is a float, rounded to whole centimetres before converting: 75.4
        // becomes 75, then 75 / 2.54 = 29.5, shown as 30 inches.
        int cm = Math.round(SPWristbandConfigInfo.getStride2(getContext()));
        return isImperial() ? (int) Math.round(cm / CM_PER_INCH) : cm;
    }

    private void initialUI() {
        boolean imperial = isImperial();
        // Age and step goal have no unit. Height and stride share the same inch and cm format
        // strings.
        tvAgeValue.setText(String.valueOf(SPWristbandConfigInfo.getAge(getContext())));
        tvHeightValue.setText(getString(imperial ? R.string.personal_inch_value : R.string.personal_cm_value, displayHeight()));
        tvWeightValue.setText(getString(imperial ? R.string.personal_lb_value : R.string.personal_kg_value, displayWeight()));
        tvStrideValue.setText(getString(imperial ? R.string.personal_inch_value : R.string.personal_cm_value, displayStride()));
        tvStepGoalValue.setText(String.valueOf(SPWristbandConfigInfo.getTotalStep(getContext())));
        // Stored skin colours 2 and 3 get their own labels; every other value shows as yellow.
        switch (SPWristbandConfigInfo.getSkinColor(getContext())) {
            case 2:
                tvSkinColorValue.setText(R.string.skin_color_white);
                break;
            case 3:
                tvSkinColorValue.setText(R.string.skin_color_black);
                break;
            default:
                tvSkinColorValue.setText(R.string.skin_color_yellow);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAge:
                showValuePicker(ValuePickerFragment.TYPE_AGE, SPWristbandConfigInfo.getAge(getContext()));
                break;
            case R.id.rlHeight:
                showValuePicker(ValuePickerFragment.TYPE_HEIGHT, displayHeight());
                break;
            case R.id.rlWeight:
                showValuePicker(ValuePickerFragment.TYPE_WEIGHT, displayWeight());
                break;
            case R.id.rlStride:
                showValuePicker(ValuePickerFragment.TYPE_STRIDE, displayStride());
                break;
            case R.id.rlStepGoal:
                showValuePicker(ValuePickerFragment.TYPE_TOTAL_STEP, SPWristbandConfigInfo.getTotalStep(getContext()));
                break;
            case R.id.rlSkinColor:
                // A saved colour is stored and initialUI rereads every value; cancel leaves
                // everything unchanged.
                SkinColorSelectFragment.getInstance(getContext(), new SkinColorSelectFragment.OnSkinColorListener() {
                    @Override
                    public void onSkinColorSaved(SkinColorSelectFragment fragment, int skinColor) {
                        SPWristbandConfigInfo.setSkinColor(getContext(), skinColor);
                        initialUI();
                    }

                    @Override
                    public void onSkinColorCancel(SkinColorSelectFragment fragment) {
                    }
                }).show(getFragmentManager(), "skin_color_fragment");
                break;
            case R.id.rlMenstrual:
                startActivity(new Intent(getActivity(), MenstrualSettingActivity.class));
                break;
            case R.id.rlHelp:
                AppHelpFragment.getInstance(R.string.about_title).show(getFragmentManager(), "help_fragment");
                break;
            case R.id.rlAbout:
                AppHelpFragment.getInstance(R.string.about_title, true).show(getFragmentManager(), "about_fragment");
                break;
            case R.id.rlLogOff:
                // After confirmation, doLoginOffPregress runs before startLoginActivity, which
                // clears the task so back cannot return to this screen.
                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.log_off_title)
                        .setMessage(R.string.log_off_text)
                        .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (D) Log.d(TAG, "log off");
                                LoginManagerUtils.doLoginOffPregress(getActivity());
                                ((DemoApplication) getActivity().getApplication()).startLoginActivity();
                            }
                        })
                        .setNegativeButton(R.string.common_cancle, null)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the picker with the value type and the value as currently shown, in the current unit.
     * This fragment registers as the save listener and unregisters in whichever callback ends the
     * picker.
     */
    private void showValuePicker(int valueType, int defValue) {
        ValuePickerFragment fragment = ValuePickerFragment.getInstance(getContext());
        fragment.registerSaveListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt(ValuePickerFragment.EXTRAS_VALUE_TYPE, valueType);
        bundle.putInt(ValuePickerFragment.EXTRAS_VALUE_DEFAULT, defValue);
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager(), "personal_value_fragment");
    }

    /** Stores the picked value in metric units. */
    @Override
    public void onValueInfoSaved(ValuePickerFragment fragment, int type, int value) {
        // Picker values arrive in the displayed unit and are converted back here, reversing the
        // display conversions.
        boolean imperial = isImperial();
        switch (type) {
            case ValuePickerFragment.TYPE_AGE:
                SPWristbandConfigInfo.setAge(getContext(), value);
                break;
            case ValuePickerFragment.TYPE_HEIGHT:
                // Example in imperial: 69 inches * 2.54 = 175.26, stored as 175 cm.
                SPWristbandConfigInfo.setHeight(getContext(), imperial ? (int) Math.round(value * CM_PER_INCH) : value);
                break;
            case ValuePickerFragment.TYPE_WEIGHT:
                // Example in imperial: 154 lb / 2.2046226 = 69.85, stored as 70 kg.
                SPWristbandConfigInfo.setWeight2(getContext(), imperial ? (int) Math.round(value / LB_PER_KG) : value);
                break;
            case ValuePickerFragment.TYPE_STRIDE:
                // Stride keeps its fraction: 30 inches is stored as 76.2 cm.
                SPWristbandConfigInfo.setStride2(getContext(), imperial ? (float) (value * CM_PER_INCH) : value);
                break;
            case ValuePickerFragment.TYPE_TOTAL_STEP:
                SPWristbandConfigInfo.setTotalStep(getContext(), value);
                break;
            default:
                break;
        }
        // The listener is removed once the value is handled; showValuePicker registers it again
        // for the next pick.
        fragment.unRegisterSaveListener(this);
        initialUI();
    }

    @Override
    public void onValueInfoCancel(ValuePickerFragment fragment) {
        // Cancel also unregisters, matching the registration made in showValuePicker.
        fragment.unRegisterSaveListener(this);
    }
}
