/*
 * Shows blood-pressure health tips as a list fetched page by page through BmobDataDownloadManager.
 * onResume loads page 0 when the list is empty, a swipe-down refresh resets pageNum to 0 and
 * reloads, and coming to rest on the last row requests the next page. All three go through
 * download, which parses the JSON results into HtIntroductionBean items, then replaces or extends
 * htIntroductionBeens and notifies HealthTipsAdapter. isLoading and pageNum are shared between the
 * scroll listener and the download callbacks. Tapping an item opens HealthTipsContentActivity with
 * the article's url, title, picture and description.
 */
package com.smile.android.wristbanddemo.healthTip;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.bmob.BmobDataDownloadManager;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.healthTip.bean.HtIntroductionBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示“血压”标签下的信息，
 */
public class HealthTipsBpFragment extends Fragment {
    private static final boolean D = true;
    private static final String TAG = "HealthTipsBpFragment";
    private ListView lvBphealthTips;
    /**
     * Handed to HealthTipsAdapter, and changed only inside onDownLoadDone, each time followed by
     * notifyDataSetChanged.
     */
    private List<HtIntroductionBean> htIntroductionBeens = new ArrayList<>();
    private HealthTipsAdapter healthTipsAdapter;
    private SwipeRefreshLayout srRefreshHealthTips;
    private LinearLayout footViewHealthTips;
    private Toast mToast;
    //设置默认的json的下载页码num
    private int pageNum = 0;
    /**
     * Set at the start of every download and cleared in both callbacks; only the scroll listener
     * checks it, so a pull-to-refresh can start while another load is running.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_tips_bp, container, false);
        //先进行初始化
        footViewHealthTips = (LinearLayout) inflater.inflate(R.layout.item_footer_health_tips, null);
        lvBphealthTips = (ListView) view.findViewById(R.id.lvBphealthTips);
        healthTipsAdapter = new HealthTipsAdapter(htIntroductionBeens, getContext());
        lvBphealthTips.setAdapter(healthTipsAdapter);
        initRefresh(view);
        //为list添加点击监听
        lvBphealthTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is a list row too, so a tap on it gives a position equal to the item
                // count, and this guard ignores it.
                if (position >= htIntroductionBeens.size()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), HealthTipsContentActivity.class);
                intent.putExtra("url", htIntroductionBeens.get(position).getUrl());
                intent.putExtra("title", htIntroductionBeens.get(position).getTitle());
                intent.putExtra("imageUrl", htIntroductionBeens.get(position).getSmallPictureUrl());
                intent.putExtra("description", htIntroductionBeens.get(position).getDescription());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is held yet, so coming back to this fragment keeps pages that
        // were already loaded.
        if (htIntroductionBeens.size() == 0) {
            download(0, Constants.HEALTH_TIPS_REFRESH_DOWN_TYPE);
        }
    }

    /**
     * 实现数据的刷新和循环加载
     *
     * @param view 包含刷新控件的根布局
     */
    private void initRefresh(View view) {

        srRefreshHealthTips = (SwipeRefreshLayout) view.findViewById(R.id.srRefreshBpHealthTips);
        // 设置进度条的颜色主题，最多能设置四种加载颜色
        srRefreshHealthTips.setColorSchemeResources(R.color.step_circle_color_old, R.color.sleep_active, R.color.short_video_red);
        srRefreshHealthTips.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // A refresh takes off any footer, resets pageNum to 0 and downloads with the
            // refresh-down flag, so the result replaces the whole list instead of being appended.
            @Override
            public void onRefresh() {
                //首先将底部的footlayout移除
                while (lvBphealthTips.getFooterViewsCount() > 0)
                    lvBphealthTips.removeFooterView(footViewHealthTips);
                //让pageNum重新归零
                pageNum = 0;
                //下载数据
                download(pageNum, Constants.HEALTH_TIPS_REFRESH_DOWN_TYPE);
            }

        });

        //设置滚动监听事件
        lvBphealthTips.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    // Load-more fires only once scrolling has stopped and the last visible
                    // position is the last row, footer included; with 10 items and a footer, that
                    // is position 10. pageNum is raised first, e.g. from 0 to 1.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://静止不滚动
                        //判断是否滚动到底部
                        if (!isLoading && view.getLastVisiblePosition() == view.getCount() - 1) {
                            //加载更多功能的代码
                            pageNum++;
                            download(pageNum, Constants.HEALTH_TIPS_REFRESH_UP_TYPE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING://惯性滑动
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * refreshFlag 为 1011 时替换列表数据，为 1012 时追加到列表末尾
     */
    private void download(int pageNum, final int refreshFlag) {
        // Cleared again in both callbacks, whatever the result.
        isLoading = true;
        final List<HtIntroductionBean> temList = new ArrayList<>();

        BmobDataDownloadManager.downloadArticle(Constants.HEALTH_TIPS_DATA_BP, pageNum, new BmobDataDownloadManager.DownLoadListen() {
            @Override
            public void onDownLoadDone(JSONArray array) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // org.json's get throws JSONException for a missing key; it is caught
                        // below, so only that item is dropped while the rest of the page is kept.
                        String url = (String) jsonObject.get("url");
                        String uid = (String) jsonObject.get("uid");
                        String title = (String) jsonObject.get("title");
                        String source = (String) jsonObject.get("source");
                        String smallPictureUrl = (String) jsonObject.get("SmallPictureUrl");
                        String displayType = (String) jsonObject.get("displayType");
                        String description = (String) jsonObject.get("description");
                        Log.e(TAG, "url = " + url + ",uid = " + uid + ",title = " + title + ",source = " + source + ",smallPictureUrl = " + smallPictureUrl
                                + ",displayType" + displayType);
                        HtIntroductionBean htIntroductionBean = new HtIntroductionBean(uid, url, smallPictureUrl, title, source, displayType, description);
                        temList.add(htIntroductionBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A page counts as empty only if no item parsed; a partly broken page still
                // updates the list.
                if (temList.size() > 0) {
                    if (refreshFlag == Constants.HEALTH_TIPS_REFRESH_DOWN_TYPE) {
                        htIntroductionBeens.clear();
                        htIntroductionBeens.addAll(temList);
                        healthTipsAdapter.notifyDataSetChanged();
                    } else if (refreshFlag == Constants.HEALTH_TIPS_REFRESH_UP_TYPE) {
                        htIntroductionBeens.addAll(temList);
                        healthTipsAdapter.notifyDataSetChanged();
                    }
                    // Items arrived, so the footer shown after an earlier empty page is taken off.
                    if (lvBphealthTips.getFooterViewsCount() > 0)
                        lvBphealthTips.removeFooterView(footViewHealthTips);
                } else {
                    // Undoes the scroll listener's increment: if page 3 comes back empty, pageNum
                    // returns to 2, and the next stop at the bottom requests page 3 again.
                    if (refreshFlag == Constants.HEALTH_TIPS_REFRESH_UP_TYPE) {
                        HealthTipsBpFragment.this.pageNum--;
                    }
                    if (lvBphealthTips.getFooterViewsCount() == 0) {
                        //添加listview的底部加载动画
                        lvBphealthTips.addFooterView(footViewHealthTips);
                    }
                }
                // Both end states are reset on every completion, so the spinner stops and
                // load-more is possible again.
                isLoading = false;
                srRefreshHealthTips.setRefreshing(false);
            }

            @Override
            public void onDownLoadError(BmobException e) {
                Log.e(TAG, "error = " + e);
                // Same rollback as for an empty page; on an error the list and footer are left
                // unchanged.
                if (refreshFlag == Constants.HEALTH_TIPS_REFRESH_UP_TYPE) {
                    HealthTipsBpFragment.this.pageNum--;
                }
                isLoading = false;
                srRefreshHealthTips.setRefreshing(false);
            }
        });
    }

    private void showToast(String toast) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(toast);
        }
        mToast.show();
    }

    private void showToast(int toast) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(toast);
        }
        mToast.show();
    }
}
