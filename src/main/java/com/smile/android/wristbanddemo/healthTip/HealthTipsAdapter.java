/*
 * ListView adapter that shows a list of HtIntroductionBean items as rows with a thumbnail, a title
 * and a source. Each row is inflated from item_health_tips once, and its child views are kept in a
 * ViewHolder stored in the row's tag so recycled rows skip the lookups. Each getView call rebinds
 * the texts and asks Picasso to load the thumbnail resized to 120 by 80 dp and center-cropped.
 */
package com.smile.android.wristbanddemo.healthTip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.healthTip.bean.HtIntroductionBean;
import com.smile.android.wristbanddemo.utility.DensityUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 主要作用是用来绘制健康贴士界面的列表；
 */
public class HealthTipsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept as the list the caller passed in; the caller edits it and then calls
     * notifyDataSetChanged to refresh the rows.
     */
    private List<HtIntroductionBean> htIntroductionBeens;

    public HealthTipsAdapter(List<HtIntroductionBean> datas, Context context) {
        this.context = context;
        this.htIntroductionBeens = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return htIntroductionBeens.size();
    }

    @Override
    public Object getItem(int position) {
        return htIntroductionBeens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids change when items are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // 利用ViewHolder复用findViewById()的结果，以提升性能
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_health_tips, null);
            viewHolder.ivSmallPicItemHt = (ImageView) view.findViewById(R.id.ivSmallPicItemHt);
            viewHolder.tvTitleItemHt = (TextView) view.findViewById(R.id.tvTitleItemHt);
            viewHolder.tvSourceItemHt = (TextView) view.findViewById(R.id.tvSourceItemHt);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // The tag is set only when a row is first inflated, so every row this adapter recycles
            // already carries its holder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HtIntroductionBean htIntroductionBean = htIntroductionBeens.get(position);
        //从实体类中获取数据
        String title = htIntroductionBean.getTitle();
        String source = htIntroductionBean.getSource();
        String smallPictureUrl = htIntroductionBean.getSmallPictureUrl();
        //使用picasso框架实现图片的优化
        Picasso.with(context)
                .load(smallPictureUrl)
                .resize(DensityUtils.dip2px(context, 120), DensityUtils.dip2px(context, 80))
                .centerCrop()
                .into(viewHolder.ivSmallPicItemHt);

        viewHolder.tvTitleItemHt.setText(title);
        viewHolder.tvSourceItemHt.setText(source);
        return view;
    }

    private class ViewHolder {
        private ImageView ivSmallPicItemHt;
        private TextView tvTitleItemHt;
        private TextView tvSourceItemHt;
    }

}
