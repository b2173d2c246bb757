package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selletra.jksx.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 健身空间, a tile of the fitness tab. Nothing in the app says what the space holds, so the screen has its title only.
 */
@ContentView(R.layout.activity_exercise_hoop)
public class ExerciseHoopActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ExerciseHoopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Event(value = R.id.ib_left_top_bar, type = View.OnClickListener.class)
    private void onClick(View v) {
        finish();
    }
}
