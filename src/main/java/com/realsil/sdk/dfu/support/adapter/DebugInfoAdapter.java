/*
 * Shows a list of CharacteristicInfo entries as key/value rows, one row per entity in the base
 * adapter's list. onCreateViewHolder inflates a row, and onBindViewHolder writes the key as hex
 * and the value through DfuUtils.formatLinkKey. A long press on a row copies that entry's raw
 * value bytes, as hex text, to the system clipboard and shows a short toast. The single Toast
 * field is shared by every row's long press.
 */
package com.realsil.sdk.dfu.support.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.realsil.sdk.core.base.BaseRecyclerViewAdapter;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.dfu.model.CharacteristicInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.utils.DfuUtils;

import java.util.List;

public class DebugInfoAdapter extends BaseRecyclerViewAdapter<CharacteristicInfo, DebugInfoAdapter.SubFileViewHolder> {
    /**
     * Created on the first copy and afterwards only given new text, so repeated copies reuse one
     * toast instead of making a new one each time.
     */
    private Toast toast;

    public DebugInfoAdapter(Context context, List<CharacteristicInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public void onViewRecycled(SubFileViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public SubFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubFileViewHolder(mLayoutInflater.inflate(R.layout.rtk_dfu_itemview_debug_info, parent, false));
    }

    @Override
    public void onBindViewHolder(SubFileViewHolder holder, int position) {
        CharacteristicInfo info = getEntity(position);
        // Keys are padded to four upper-case hex digits, so key 42 shows as "0x002A".
        holder.keyText.setText(String.format("0x%04X", info.key));
        holder.valueText.setText(DfuUtils.formatLinkKey(info.value));
    }

    private void showToast(String info) {
        if (toast == null) {
            toast = Toast.makeText(mContext, info, Toast.LENGTH_SHORT);
        } else {
            toast.setText(info);
        }
        toast.show();
    }

    /**
     * Static, so it needs no adapter instance. A null context returns without touching the
     * clipboard; "copy text" is the clip's label and content is its text.
     */
    public static void copyText(Context mContext, String content) {
        if (mContext == null) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("copy text", content));
    }

    public class SubFileViewHolder extends RecyclerView.ViewHolder {
        private TextView keyText;
        private TextView valueText;

        public SubFileViewHolder(final View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.text_key);
            valueText = itemView.findViewById(R.id.text_value);
            // The listener is attached once per holder, so it keeps working when the holder is
            // rebound to other positions.
            itemView.setOnLongClickListener(view -> copyEntry(view));
        }

        private boolean copyEntry(View view) {
            // The position is read at press time, so the copied entity is the one the row
            // currently shows, not the one it showed when the holder was created.
            int position = getAdapterPosition();
            CharacteristicInfo entity = getEntity(position);
            if (entity != null) {
                copyText(view.getContext(), DataConverter.bytes2Hex(entity.value));
                showToast("Copied to Clipboard");
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    }

}
