/*
 * Lists the sub-files of a packed firmware file, one SubFileInfo per row, showing size, type name,
 * version and an optional bank label. Each item carries its own icType, which decides how size and
 * type are shown. Types up to 3 use the bit number and scale the stored size by four; higher types
 * use the bin id and show the size as stored. The version is always formatted from the bin id.
 */
package com.realsil.sdk.dfu.support.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.realsil.sdk.core.base.BaseRecyclerViewAdapter;
import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.image.SubFileInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.utils.DfuUtils;

import java.util.List;

public class SubFileAdapter extends BaseRecyclerViewAdapter<SubFileInfo, SubFileAdapter.SubFileViewHolder> {

    public SubFileAdapter(Context context, List<SubFileInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public void onViewRecycled(SubFileViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public SubFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubFileViewHolder(mLayoutInflater.inflate(R.layout.rtk_dfu_itemview_sub_file_info, parent, false));
    }

    @Override
    public void onBindViewHolder(SubFileViewHolder holder, int position) {
        SubFileInfo item = getEntity(position);

        // For example, icType 3 with size 256 prints 1024 through the rtk_dfu_file_size format,
        // while icType 5 with size 256 prints 256.
        if (item.icType <= 3) {
            holder.sizeText.setText(String.format(mContext.getString(R.string.rtk_dfu_file_size),
                    item.size * 4));
            holder.fileTypeText.setText(BinIndicator.parseBitNumber(item.icType, item.bitNumber));
        } else {
            holder.sizeText.setText(String.format(mContext.getString(R.string.rtk_dfu_file_size),
                    item.size));
            holder.fileTypeText.setText(BinIndicator.parseSubBinId(item.icType, item.binId));
        }

        // Bit numbers from 16 up get a visible "Bank1" label. Lower ones set the label GONE, so a
        // recycled row does not keep a label from an earlier item.
        if (item.bitNumber >= 16) {
            holder.bankText.setText("Bank1");
            holder.bankText.setVisibility(View.VISIBLE);
        } else {
            holder.bankText.setVisibility(View.GONE);
        }

        // The version lookup uses the bin id for every icType, unlike the type name above, which
        // switches between bit number and bin id.
        holder.versionText.setText(DfuUtils.formatImageVersionWithBinId(item.icType, item.version, item.binId));
    }

    public class SubFileViewHolder extends RecyclerView.ViewHolder {
        private TextView sizeText;
        private TextView fileTypeText;
        private TextView versionText;
        private TextView bankText;

        public SubFileViewHolder(final View itemView) {
            super(itemView);
            fileTypeText = (TextView) itemView.findViewById(R.id.file_type);
            bankText = itemView.findViewById(R.id.tv_bank);
            versionText = (TextView) itemView.findViewById(R.id.file_version);
            sizeText = (TextView) itemView.findViewById(R.id.file_size);
        }
    }

}
