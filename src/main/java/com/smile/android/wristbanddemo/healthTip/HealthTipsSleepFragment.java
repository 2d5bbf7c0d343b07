/*
 * Loads health tip articles for the category Constants.HEALTH_TIPS_DATA_SLEEP a page at a time
 * through BmobDataDownloadManager and shows them in a list backed by htIntroductionBeens; tapping
 * a row opens HealthTipsContentActivity for that article. A pull refresh, or onResume while the
 * list is empty, loads page 0 and replaces the list; stopping the scroll on the last row loads
 * pageNum + 1 and appends. Paging stops once an empty page attaches the footer, because the scroll
 * check requires no footer, and a pull refresh detaches it to start again. loadingMore blocks a
 * scroll load while any request is pending.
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

public class HealthTipsSleepFragment extends Fragment {

    private static final String TAG = "HealthTipsSleepFragment";
    private static final boolean D = true;

    private List<HtIntroductionBean> htIntroductionBeens = new ArrayList<HtIntroductionBean>();
    private ListView lvSleephealthTips;
    private HealthTipsAdapter healthTipsAdapter;
    private SwipeRefreshLayout srRefreshHealthTips;
    /**
     * Page last requested, starting at 0; the callbacks lower it after an empty or failed next
     * page so that number is asked for again later.
     */
    private int pageNum = 0;
    /**
     * True from the start of download until either callback ends, for refreshes as well as
     * next-page loads; only the scroll check reads it.
     */
    private boolean loadingMore = false;
    private LinearLayout footViewHealthTips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_tips_sleep, container, false);
        footViewHealthTips = (LinearLayout) inflater.inflate(R.layout.item_footer_health_tips,null);
        lvSleephealthTips = (ListView) view.findViewById(R.id.lvSleephealthTips);
        healthTipsAdapter = new HealthTipsAdapter(htIntroductionBeens,getContext());
        lvSleephealthTips.setAdapter(healthTipsAdapter);
        initRefresh(view);
        lvSleephealthTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps on the footer row land at a position equal to the item count and are
                // ignored, since there is no article for it.
                if (i >= htIntroductionBeens.size()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), HealthTipsContentActivity.class);
                intent.putExtra("url",htIntroductionBeens.get(i).getUrl());
                intent.putExtra("title",htIntroductionBeens.get(i).getTitle());
                intent.putExtra("imageUrl",htIntroductionBeens.get(i).getSmallPictureUrl());
                intent.putExtra("description",htIntroductionBeens.get(i).getDescription());
                startActivity(intent);
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // 当list无数据时，自动刷新数据
        if (htIntroductionBeens.size() == 0){
            download(0,Constants.HEALTH_TIPS_REFRESH_DOWN_TYPE);
        }
    }

    private void initRefresh(View view) {
        srRefreshHealthTips = (SwipeRefreshLayout) view.findViewById(R.id.srRefreshSleepHealthTips);
        srRefreshHealthTips.setColorSchemeResources(R.color.step_circle_color_old, R.color.sleep_active, R.color.short_video_red);
        srRefreshHealthTips.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The footer must go before reloading, because while it is attached the scroll
                // check refuses to load more pages.
                while ( lvSleephealthTips.getFooterViewsCount() > 0){
                    lvSleephealthTips.removeFooterView(footViewHealthTips);
                }
                pageNum = 0;
                download(pageNum,Constants.HEALTH_TIPS_REFRESH_DOWN_TYPE);
            }
        });
        lvSleephealthTips.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i){
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 如果是最后一个Item，则表示列表已经到底了，加载更多。
                        if (!loadingMore && lvSleephealthTips.getFooterViewsCount() == 0
                                && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                            pageNum++;
                            download(pageNum,Constants.HEALTH_TIPS_REFRESH_UP_TYPE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * Requests one page for this category; the callback parses it and, by refreshType, replaces
     * the list (DOWN) or appends to it (UP). The parameter hides the field, so the rollback is
     * written as HealthTipsSleepFragment.this.pageNum.
     */
    private void download(int pageNum,final int refreshType){
        loadingMore = true;
        final List<HtIntroductionBean> temps = new ArrayList<HtIntroductionBean>();
        BmobDataDownloadManager.downloadArticle(Constants.HEALTH_TIPS_DATA_SLEEP, pageNum, new BmobDataDownloadManager.DownLoadListen() {
            @Override
            public void onDownLoadDone(JSONArray newObjects) {
                for (int i=0 ; i< newObjects.length(); i++){
                    JSONObject jsonObject = null;
                    try {
                        // Any missing key throws JSONException, which drops just that object; the
                        // others in the page are still added.
                        jsonObject = newObjects.getJSONObject(i);
                        String url = (String) jsonObject.get("url");
                        String uid = (String) jsonObject.get("uid");
                        String title = (String) jsonObject.get("title");
                        String source = (String) jsonObject.get("source");
                        String smallPictureUrl = (String) jsonObject.get("SmallPictureUrl");
                        String displayType = (String) jsonObject.get("displayType");
                        String description = (String) jsonObject.get("description");
                        Log.e(TAG,"url = " + url + ",uid = "+uid + ",title = " + title + ",source = " + source + ",smallPictureUrl = " + smallPictureUrl + ",displayType" + displayType);
                        HtIntroductionBean hibean = new HtIntroductionBean(uid,url,smallPictureUrl,title,source,displayType,description);
                        temps.add(hibean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // temps can be empty because the array was empty or because every object failed to
                // parse; both take the footer branch.
                if (temps.size() > 0) {
                    if (refreshType == Constants.HEALTH_TIPS_REFRESH_DOWN_TYPE) {
                        // A refresh clears only when the new page has items, so an empty refresh
                        // keeps the old list visible.
                        htIntroductionBeens.clear();
                        htIntroductionBeens.addAll(temps);
                        healthTipsAdapter.notifyDataSetChanged();
                    }
                    else if (refreshType == Constants.HEALTH_TIPS_REFRESH_UP_TYPE) {
                        htIntroductionBeens.addAll(temps);
                        healthTipsAdapter.notifyDataSetChanged();
                    }
                    // 当有数据返回时，删除列表的页脚
                    if (lvSleephealthTips.getFooterViewsCount() > 0){
                        lvSleephealthTips.removeFooterView(footViewHealthTips);
                    }
                }
                else {
                    if (refreshType == Constants.HEALTH_TIPS_REFRESH_UP_TYPE) {
                        HealthTipsSleepFragment.this.pageNum--;
                    }
                    // 当无数据返回时，添加页脚
                    if (lvSleephealthTips.getFooterViewsCount() == 0){
                        lvSleephealthTips.addFooterView(footViewHealthTips);
                    }
                }
                srRefreshHealthTips.setRefreshing(false);
                loadingMore = false;
            }

            @Override
            public void onDownLoadError(BmobException e) {
                Log.e(TAG,"error = " + e);
                // A failed next page rolls back like an empty one but attaches no footer, so the
                // next bottom scroll tries the same page again.
                if (refreshType == Constants.HEALTH_TIPS_REFRESH_UP_TYPE) {
                    HealthTipsSleepFragment.this.pageNum--;
                }
                srRefreshHealthTips.setRefreshing(false);
                loadingMore = false;
            }
        });
    }

    private Toast mToast;
    /**
     * One Toast instance is kept and its text swapped on later calls, so repeated messages reuse
     * that toast instead of creating another.
     */
    private void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    private void showToast(int textId) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), textId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(textId);
        }
        mToast.show();
    }
}
