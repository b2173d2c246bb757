package com.selletra.jksx.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.FitnessDataActivity;
import com.selletra.jksx.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home and fitness tabs, articles, experts, coaches and web pages. */
public class HomeTest extends AppTest {

    /** Lets the main looper's clock run (delayed first loads, scrolling) until the condition holds. */
    private static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The user drags the list's scroll view from the top down (down=true) or from the bottom up, and lets go. */
    private static void pull(Activity activity, int id, boolean down) {
        PullToRefreshScrollView view = activity.findViewById(id);
        ScrollView scroll = view.getRefreshableView();
        scroll.scrollTo(0, down ? 0 : scroll.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        int from = down ? 10 : view.getHeight() - 10;
        int step = down ? 20 : -20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 30; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 31, MotionEvent.ACTION_UP, x, from + 30 * step, 0));
    }

    private static int rows(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    private static View row(Activity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(row, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Intent articles(int categoryId, String title) {
        return intent(FitnessDataActivity.class).putExtra("categoryId", categoryId).putExtra("title", title);
    }

    @Test
    public void articlesOfACategoryArePagedSearchedAndOpened() {
        for (int i = 0; i < 10; i++) {
            server.store.add("articles", "articleId", "9" + i, "categoryId", 51, "title", "练习" + i, "intro", "",
                    "picUrl", "");
        }
        FitnessDataActivity screen = open(FitnessDataActivity.class, articles(51, "健身咨询"));
        assertEquals("健身咨询", text(screen.getWindow().getDecorView(), R.id.tv_title_top_bar));
        settle(() -> rows(screen, R.id.lv_fitness_data) == 10);
        assertEquals("跑步前如何热身", text(row(screen, R.id.lv_fitness_data, 0), R.id.fitness_title));

        pull(screen, R.id.scrollView_fitness_data, false);
        settle(() -> rows(screen, R.id.lv_fitness_data) == 12);
        assertEquals("练习9", text(row(screen, R.id.lv_fitness_data, 11), R.id.fitness_title));

        type(screen, R.id.Edit, "青少年");
        screen.findViewById(R.id.search).performClick();
        settle(() -> rows(screen, R.id.lv_fitness_data) == 1);
        View article = row(screen, R.id.lv_fitness_data, 0);
        assertEquals("青少年力量训练要点", text(article, R.id.fitness_title));

        article.findViewById(R.id.ll_fitness).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = open(WebActivity.class, web);
        assertEquals("健身咨询", text(page.getWindow().getDecorView(), R.id.tv_web_title));
        assertEquals(server.baseUrl() + "app_mobile/mobileArticle-1-112.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void articleSearchNeedsAWordAndPullingDownDropsIt() {
        FitnessDataActivity screen = open(FitnessDataActivity.class, articles(85, "全民健身播报"));
        settle(() -> rows(screen, R.id.lv_fitness_data) == 2);
        screen.findViewById(R.id.search).performClick();
        assertEquals("请输入年龄段或者运动锻炼部位", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.Edit, "游泳");
        screen.findViewById(R.id.search).performClick();
        settle(() -> "暂无搜索信息".equals(text(screen.findViewById(R.id.fl_fitnessData), R.id.tv_bg)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_fitnessData).getVisibility());
        assertEquals(0, rows(screen, R.id.lv_fitness_data));

        pull(screen, R.id.scrollView_fitness_data, true);
        settle(() -> rows(screen, R.id.lv_fitness_data) == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.fl_fitnessData).getVisibility());
    }
}
