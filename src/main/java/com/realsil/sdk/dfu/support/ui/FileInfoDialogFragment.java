/*
 * Bottom-sheet dialog that describes a loaded firmware file held in a BinInfo: its chip type and
 * file name, plus either the sub-file list of a packed file or the type, version and size of a
 * single image. getInstance keeps the BinInfo in a field. onCreateView looks up the views, sets up
 * the toolbar menu and the sub-file list, then calls refresh to fill them. The menu action clears
 * the stored BinInfo, calls onClickReset on the listener and dismisses the sheet.
 */
package com.realsil.sdk.dfu.support.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.support.adapter.SubFileAdapter;
import com.realsil.sdk.dfu.utils.DfuUtils;

public class FileInfoDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "FileInfoDialogFragment";

    private OnFragmentListener listener;
    /**
     * Set by getInstance or reload and cleared by the menu action; refresh returns early while it
     * is null.
     */
    private BinInfo binInfo;

    TextView icTypeText;
    TextView fileNameText;
    LinearLayout singleImageLayout;
    TextView singleImageTypeText;
    TextView singleImageSizeText;
    TextView singleImageVersionText;
    private SubFileAdapter subFileAdapter;
    RecyclerView mRecyclerView;

    Toolbar mToolbar;

    public void setOnFragmentListener(OnFragmentListener listener) {
        this.listener = listener;
    }

    public interface OnFragmentListener {
        void onClickReset();
    }

    /**
     * A non-null Bundle becomes the arguments. binInfo may be null, in which case refresh returns
     * early and the views keep their inflated content.
     */
    public static FileInfoDialogFragment getInstance(Bundle arg, BinInfo binInfo) {
        FileInfoDialogFragment fragment = new FileInfoDialogFragment();
        if (arg != null) {
            fragment.setArguments(arg);
        }
        fragment.binInfo = binInfo;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtk_dfu_dialog_file_info, container, false);

        mToolbar = view.findViewById(R.id.toolbar_actionbar);
        icTypeText = (TextView) view.findViewById(R.id.tv_ic_type);
        fileNameText = (TextView) view.findViewById(R.id.file_name);
        singleImageLayout = view.findViewById(R.id.tl_single_image);
        singleImageTypeText = (TextView) view.findViewById(R.id.single_image_type);
        singleImageSizeText = (TextView) view.findViewById(R.id.single_image_size);
        singleImageVersionText = (TextView) view.findViewById(R.id.single_image_version);
        mRecyclerView = view.findViewById(R.id.lv_subfile);

        mToolbar.setTitle(R.string.header_title_dfu_file_info);
        mToolbar.inflateMenu(R.menu.menu_file_info);
        mToolbar.setOnMenuItemClickListener(this::onResetMenuItem);
        // Must run before refresh, which hands entity lists to subFileAdapter.
        setupSubFileList();
        refresh(binInfo);
        return view;
    }

    /**
     * On the action_disconnect item, the stored BinInfo is dropped before the listener runs, then
     * the sheet closes. Other ids are ignored, and false is returned either way.
     */
    private boolean onResetMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.action_disconnect) {
            binInfo = null;
            if (listener != null) {
                listener.onClickReset();
            }
            dismiss();
        }
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    private void setupSubFileList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        subFileAdapter = new SubFileAdapter(getContext(), null);
        mRecyclerView.setAdapter(subFileAdapter);
    }

    /**
     * binInfo must be non-null, since toString is called on it for logging. Only the field
     * changes; refresh must be called to show the new value.
     */
    public void reload(BinInfo binInfo) {
        ZLogger.v("binInfo=" + binInfo.toString());
        this.binInfo = binInfo;
    }

    /**
     * Needs the views and adapter created in onCreateView. A packed file hides the single-image
     * block and lists subFileInfos. Any other file passes null to the list and, if it has an input
     * stream, shows that image in the single-image rows.
     */
    public void refresh(BinInfo binInfo) {
        if (binInfo == null) {
            return;
        }
        ZLogger.v("binInfo=" + binInfo.toString());
        icTypeText.setText(DfuConstants.parseIcType(binInfo.icType));
        fileNameText.setText(binInfo.fileName);
        if (binInfo.isPackFile) {
            singleImageLayout.setVisibility(View.GONE);
            subFileAdapter.setEntityList(binInfo.subFileInfos);
        } else {
            subFileAdapter.setEntityList(null);
            BaseBinInputStream subBinInputStream = null;
            // Only the first stream is used. A null or empty stream list leaves no stream, and the
            // single-image block is hidden.
            if (binInfo.mBinInputStreams != null && binInfo.mBinInputStreams.size() > 0) {
                subBinInputStream = binInfo.mBinInputStreams.get(0);
            }
            if (subBinInputStream != null) {
                singleImageLayout.setVisibility(View.VISIBLE);
                ZLogger.v(String.format("binId=0x%02X\n", subBinInputStream.getBinId()));
                // The type name comes from the stream's bin id rather than a bit number, for every
                // chip type.
                String bitNumberStr = BinIndicator.parseSubBinId(binInfo.icType, subBinInputStream.getBinId());
                ZLogger.v("type=" + bitNumberStr);
                singleImageTypeText.setText(bitNumberStr);
                singleImageVersionText.setText(
                        DfuUtils.formatImageVersionWithBinId(binInfo.icType, binInfo.version, subBinInputStream.getBinId()));
                singleImageSizeText.setText(
                        getString(R.string.rtk_dfu_file_size, subBinInputStream.getImageSize()));
            } else {
                singleImageLayout.setVisibility(View.GONE);
            }
        }
    }
}
