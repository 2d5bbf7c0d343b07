/*
 * Lists ImageVersionInfo entries, one row each, with the bit number, a name from
 * BinIndicator.parseBitNumber, an indication string from DfuHelperImpl.parseImageVersionIndicator
 * and a version from DfuUtils. Name and version both depend on the stored icType, which
 * updateConfig sets together with otaVersion. The owning dialog calls updateConfig before handing
 * over the list, so the rows are bound with the device's chip type.
 */
package com.realsil.sdk.dfu.support.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.realsil.sdk.core.base.BaseRecyclerViewAdapter;
import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.model.ImageVersionInfo;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.utils.DfuUtils;

import java.util.List;

public class ImageVersionAdapter extends BaseRecyclerViewAdapter<ImageVersionInfo, ImageVersionAdapter.SubFileViewHolder> {
    private int otaVersion = 0;
    /**
     * This is the chip type passed to BinIndicator and DfuUtils during binding; it stays 3 until
     * updateConfig replaces it.
     */
    private int icType = 3;

    public ImageVersionAdapter(Context context, List<ImageVersionInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public void onViewRecycled(SubFileViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public SubFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubFileViewHolder(mLayoutInflater.inflate(R.layout.rtk_dfu_itemview_image_version, parent, false));
    }

    @Override
    public void onBindViewHolder(SubFileViewHolder holder, int position) {
        ImageVersionInfo bean = getEntity(position);

        holder.bitNumberText.setText(String.valueOf(bean.getBitNumber()));
        // The same bit number can produce a different name and version under another icType,
        // because both lookups take icType as input.
        holder.nameText.setText(BinIndicator.parseBitNumber(icType, bean.getBitNumber()));
        holder.indicatorText.setText(DfuHelperImpl.parseImageVersionIndicator(bean.getIndication()));
        holder.versionText.setText(DfuUtils.formatImageVersionWithBitNumber(icType, bean.getVersion(), bean.getBitNumber()));
    }

    /**
     * Only stores the values. Rows already on screen keep their old text until they are bound
     * again.
     */
    public void updateConfig(int otaVersion, int icType) {
        this.otaVersion = otaVersion;
        this.icType = icType;
    }

    public class SubFileViewHolder extends RecyclerView.ViewHolder {
        private TextView bitNumberText;
        private TextView nameText;
        private TextView indicatorText;
        private TextView versionText;

        public SubFileViewHolder(final View itemView) {
            super(itemView);
            bitNumberText = itemView.findViewById(R.id.tv_bitnumber);
            nameText = itemView.findViewById(R.id.tv_name);
            indicatorText = itemView.findViewById(R.id.tv_indicator);
            versionText = itemView.findViewById(R.id.tv_version);
        }
    }
}
