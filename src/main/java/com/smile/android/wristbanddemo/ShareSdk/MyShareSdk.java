/*
 * Builds a plain-text ACTION_SEND intent from the fields that were set and opens the system
 * chooser, with the title as both subject and chooser heading. Fields left unset are simply left
 * out.
 */
package com.smile.android.wristbanddemo.ShareSdk;

import android.content.Context;
import android.content.Intent;

/**
 * 分享: shares a page (title, text, link; the image link goes with the text) through the apps of the
 * phone that take text.
 */
public class MyShareSdk {
    private String title;
    private String text;
    private String imageUrl;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        // Text, link and image link each go in only when set, one per line; trim drops a leading
        // newline, so with only url set the text is just the url.
        StringBuilder content = new StringBuilder();
        if (text != null) {
            content.append(text);
        }
        if (url != null) {
            content.append('\n').append(url);
        }
        if (imageUrl != null) {
            content.append('\n').append(imageUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content.toString().trim());
        Intent chooser = Intent.createChooser(intent, title);
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
