/*
 * Stand-in for the NetEase IM demo app's UserProfileActivity (a user's IM profile). There is no
 * IM app here: this plain screen lists what it was started with.
 */
package com.netease.nim.demo.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the four string extras it was started with, one per line, with a missing extra shown as
 * blank, instead of loading any IM profile.
 */
public class UserProfileActivity extends Activity {

    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_NICK_NAME = "nickName";
    private static final String EXTRA_COVER = "cover";
    private static final String EXTRA_PHOTO = "photo";

    public static void start(Context context, String userId, String nickName, String cover, String photo) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        intent.putExtra(EXTRA_COVER, cover);
        intent.putExtra(EXTRA_PHOTO, photo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        addLine(layout, "User profile (stand-in for the IM app's profile screen)");
        addLine(layout, "userId: " + text(intent.getStringExtra(EXTRA_USER_ID)));
        addLine(layout, "nickName: " + text(intent.getStringExtra(EXTRA_NICK_NAME)));
        addLine(layout, "cover: " + text(intent.getStringExtra(EXTRA_COVER)));
        addLine(layout, "photo: " + text(intent.getStringExtra(EXTRA_PHOTO)));
        setContentView(layout);
    }

    private void addLine(LinearLayout layout, String line) {
        TextView view = new TextView(this);
        view.setText(line);
        layout.addView(view);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
