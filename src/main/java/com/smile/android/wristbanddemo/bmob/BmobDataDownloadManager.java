package com.smile.android.wristbanddemo.bmob;

import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import org.json.JSONArray;

/**
 * Bmob服务器健康文章下载: the articles of the health tips, a page at a time, from the cloud table
 * "Article" (columns type, title, description, source, url, SmallPictureUrl, displayType, uid).
 */
public class BmobDataDownloadManager {
    private static final String TAG = "BmobDataDownloadManager";

    private static final String ARTICLE_TABLE = "Article";
    // 每页文章数
    private static final int PAGE_SIZE = 10;

    public interface DownLoadListen {
        void onDownLoadDone(JSONArray newObjects);

        void onDownLoadError(BmobException e);
    }

    /**
     * @param articleType 1001 sport, 1002 sleep, 1003 heart rate, 1004 blood pressure
     * @param pageNum     the page, from 0
     */
    public static void downloadArticle(int articleType, int pageNum, final DownLoadListen listen) {
        Log.d(TAG, "downloadArticle, type: " + articleType + ", page: " + pageNum);
        BmobQuery<JSONArray> query = new BmobQuery<>(ARTICLE_TABLE);
        query.addWhereEqualTo("type", articleType);
        query.setSkip(pageNum * PAGE_SIZE);
        query.setLimit(PAGE_SIZE);
        query.findObjectsByTable(new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray jsonArray, BmobException e) {
                if (e == null) {
                    listen.onDownLoadDone(jsonArray);
                } else {
                    listen.onDownLoadError(e);
                }
            }
        });
    }
}
