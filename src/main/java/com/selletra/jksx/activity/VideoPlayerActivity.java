/*
 * Plays the video whose address comes in the "src" extra, in a VideoView with a MediaController; a
 * missing or empty extra leaves the view blank.
 */
package com.selletra.jksx.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selletra.jksx.R;

/**
 * 视频播放：播放extra "src"所指的视频，带播放控制条
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(new MediaController(this));
        String src = getIntent().getStringExtra("src");
        if (!TextUtils.isEmpty(src)) {
            mVideoView.setVideoURI(Uri.parse(src));
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the screen leaves the foreground; nothing here resumes it, so the
        // user restarts it from the controller.
        mVideoView.pause();
    }
}
