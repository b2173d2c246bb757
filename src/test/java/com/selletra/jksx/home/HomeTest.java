/*
 * Checks the home and fitness tabs, and the screens they lead to, against the server's store under
 * Robolectric: article lists, expert guidance and questions, coaches, instructors and web pages.
 * Screens are built from intents with open and read through rows, shown, row and text. They are
 * driven by click, which lets 350 ms of main-looper time pass before each tap, and by pull and
 * refresh, which send a touch drag to a pull-to-refresh scroll view. tab hosts a tab fragment in a
 * plain FragmentActivity, and opened and opens check the intent a tap starts. Endpoints are
 * switched per test with server.on, usually to failure, to see what a refused refresh leaves on
 * screen.
 */
package com.selletra.jksx.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.CoachDetailActivity;
import com.selletra.jksx.activity.CoachPageActivity;
import com.selletra.jksx.activity.CompetitionActivity;
import com.selletra.jksx.activity.ConsultActivity;
import com.selletra.jksx.activity.ExerciseHoopActivity;
import com.selletra.jksx.activity.FitnessDataActivity;
import com.selletra.jksx.activity.MyMessageActivity;
import com.selletra.jksx.activity.PersonalDataAcitivity;
import com.selletra.jksx.activity.RankActivity;
import com.selletra.jksx.activity.RunningRecordActivity;
import com.selletra.jksx.activity.SearchActivity;
import com.selletra.jksx.activity.ShoppingActivity;
import com.selletra.jksx.activity.SocietyActivity;
import com.selletra.jksx.activity.SpecialistActivity;
import com.selletra.jksx.activity.SpecialistDetailActivity;
import com.selletra.jksx.activity.StartRunningActivity;
import com.selletra.jksx.activity.WebActivity;
import com.selletra.jksx.activity.WebPhysiqueActivity;
import com.selletra.jksx.activity.YueSaiActivity;
import com.selletra.jksx.fragment.FitnessFragment;
import com.selletra.jksx.fragment.HomeFragment;
import com.selletra.jksx.fragment.SpecialistFragment.SpecialistAllActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home and fitness tabs, articles, experts, coaches and web pages. */
public class HomeTest extends AppTest {

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        // Work a screen posted with a short delay has run before the tap lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        tap(view);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Built and set up but not idled; tests then wait for the data they need.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent intent(Class<?> screen) {
        // An explicit intent for the screen, the way the app itself starts it.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The user drags the list's scroll view from the top down (down=true) or from the bottom up, and lets go. */
    private static void pull(Activity activity, int id, boolean down) {
        PullToRefreshScrollView view = activity.findViewById(id);
        ScrollView scroll = view.getRefreshableView();
        // The inner scroll view is put at its top for a pull down and at its bottom for a pull up,
        // the only place a drag in that direction starts a refresh.
        scroll.scrollTo(0, down ? 0 : scroll.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The drag starts 10 px inside the edge it pulls from and moves 20 px per step. Pulling
        // down it runs from y=10 to 10+30×20=610; pulling up, from height−10 to height−610.
        int from = down ? 10 : view.getHeight() - 10;
        int step = down ? 20 : -20;
        // Event times rise from t to t+31, so the view sees one continuous gesture of 30 moves
        // ending in a release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 30; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 31, MotionEvent.ACTION_UP, x, from + 30 * step, 0));
    }

    /** Pulls as the user does and waits until the list's refresh has ended. */
    private static void refresh(Activity activity, int id, boolean down) {
        pull(activity, id, down);
        PullToRefreshScrollView view = activity.findViewById(id);
        // The pull must have started a refresh, or the wait below would end at once and prove
        // nothing.
        assertTrue(view.isRefreshing());
        waitWhileTimePasses(() -> !view.isRefreshing());
    }

    /** The rows the list view itself counts (it learns of a change to its adapter's data only when told). */
    private static int shown(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getCount();
    }

    /**
     * A refused answer, result 0 with a message; installed with server.on it makes an endpoint
     * fail.
     */
    private static Map<String, Object> failure() {
        return Map.of("result", 0, "message", "系统繁忙");
    }

    /**
     * The adapter's current count, which changes as soon as the screen replaces its data, even
     * before the list view is told.
     */
    private static int rows(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    private static View row(Activity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        // A fresh row built from the adapter's data at that position, not the row drawn on screen.
        return list.getAdapter().getView(row, null, list);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The article screen is told which category to list and what title to show.
     */
    private Intent articles(int categoryId, String title) {
        return intent(FitnessDataActivity.class).putExtra("categoryId", categoryId).putExtra("title", title);
    }

    @Test
    public void articlesOfACategoryArePagedSearchedAndOpened() {
        // Ten articles are added to category 51 so that it spans more than one page.
        for (int i = 0; i < 10; i++) {
            server.store.add("articles", "articleId", "9" + i, "categoryId", 51, "title", "练习" + i, "intro", "",
                    "picUrl", "");
        }
        FitnessDataActivity screen = open(FitnessDataActivity.class, articles(51, "健身咨询"));
        assertEquals("健身咨询", text(screen, R.id.tv_title_top_bar));
        // The first page holds 10 rows and begins with an article already in the store.
        waitWhileTimePasses(() -> rows(screen, R.id.lv_fitness_data) == 10);
        assertEquals("跑步前如何热身", text(row(screen, R.id.lv_fitness_data, 0), R.id.fitness_title));

        pull(screen, R.id.scrollView_fitness_data, false);
        // Pulling up loads the next page: 12 rows in all means the category held 2 articles before
        // the 10 added, and the last row is the last one added.
        waitWhileTimePasses(() -> rows(screen, R.id.lv_fitness_data) == 12);
        assertEquals("练习9", text(row(screen, R.id.lv_fitness_data, 11), R.id.fitness_title));

        type(screen, R.id.Edit, "青少年");
        click(screen, R.id.search);
        // The search word narrows the list to the single matching article.
        waitWhileTimePasses(() -> rows(screen, R.id.lv_fitness_data) == 1);
        View article = row(screen, R.id.lv_fitness_data, 0);
        assertEquals("青少年力量训练要点", text(article, R.id.fitness_title));

        click(article.findViewById(R.id.ll_fitness));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = open(WebActivity.class, web);
        assertEquals("健身咨询", text(page, R.id.tv_web_title));
        // The article opens in WebActivity under the category title, at the server's mobile page
        // for that article.
        assertEquals(server.baseUrl() + "app_mobile/mobileArticle-1-112.html",
                shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void articleSearchNeedsAWordAndPullingDownDropsIt() {
        FitnessDataActivity screen = open(FitnessDataActivity.class, articles(85, "全民健身播报"));
        // Category 85 starts with 2 articles.
        waitWhileTimePasses(() -> rows(screen, R.id.lv_fitness_data) == 2);
        click(screen, R.id.search);
        // An empty search is refused with a toast.
        assertEquals("请输入年龄段或者运动锻炼部位", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.Edit, "游泳");
        click(screen, R.id.search);
        // The overlay shows a loading text while the search runs, so the test waits for it to
        // change.
        waitWhileTimePasses(() -> !"正在加载，请稍候...".equals(text(screen.findViewById(R.id.fl_fitnessData), R.id.tv_bg)));
        // Nothing matches, so the overlay stays visible with the no-results text and the list is
        // empty.
        assertEquals("暂无搜索信息", text(screen.findViewById(R.id.fl_fitnessData), R.id.tv_bg));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_fitnessData).getVisibility());
        assertEquals(0, rows(screen, R.id.lv_fitness_data));

        pull(screen, R.id.scrollView_fitness_data, true);
        // Pulling down reloads the category without the word: both articles return and the overlay
        // hides.
        waitWhileTimePasses(() -> rows(screen, R.id.lv_fitness_data) == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.fl_fitnessData).getVisibility());

        server.on("articlePage.jhtml", request -> failure());
        refresh(screen, R.id.scrollView_fitness_data, true);
        assertEquals("网络连接超时，请检查网络", text(screen.findViewById(R.id.fl_fitnessData), R.id.tv_bg));
        // After the refused refresh the list view shows no rows and the overlay reports a timeout.
        assertEquals(0, shown(screen, R.id.lv_fitness_data));
    }

    /**
     * Marks a seeded user as logged in through the preferences the screens read, with the nick
     * name stored too.
     */
    private void logIn(Map<String, Object> user) {
        prefs().putString("user_id", (String) user.get("user_id"));
        prefs().putString("nick_name", (String) user.get("nick_name"));
        prefs().putBoolean("login_success", true);
    }

    @Test
    public void expertGuidanceTabs() {
        SpecialistAllActivity screen = open(SpecialistAllActivity.class, intent(SpecialistAllActivity.class));
        // The screen loads both tabs at once: 2 rows on the first, 1 on the second.
        waitWhileTimePasses(() -> rows(screen, R.id.lv_fc_data) == 2 && rows(screen, R.id.lv_se_data) == 1);
        assertEquals("跑步前如何热身", text(row(screen, R.id.lv_fc_data, 0), R.id.fitness_title));

        click(screen, R.id.ll_scientific);
        // Tapping the second header moves the pager to page 1 and colours that header blue.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.sl_vPager)).getCurrentItem());
        assertEquals(screen.getResources().getColor(R.color.blue),
                ((TextView) screen.findViewById(R.id.tv_scientific)).getCurrentTextColor());
        View article = row(screen, R.id.lv_se_data, 0);
        assertEquals("老年人怎样练平衡", text(article, R.id.fitness_title));
        click(article.findViewById(R.id.ll_fitness));
        // Articles opened from this tab carry its name as their title.
        assertEquals("科学锻炼", shadowOf(screen).getNextStartedActivity().getStringExtra("title"));

        // A pull-down whose answer is slow and then fails: the rows go at once, and the refresh ends.
        int[][] tabs = {{R.id.scrollView_se_data, R.id.lv_se_data}, {R.id.scrollView_fc_data, R.id.lv_fc_data}};
        for (int[] tab : tabs) {
            // asked opens when the server receives the request; answer holds back the server's
            // reply until the test releases it.
            CountDownLatch asked = new CountDownLatch(1);
            CountDownLatch answer = new CountDownLatch(1);
            // The handler blocks on answer, so the pull's request stays open while the test
            // inspects the list.
            server.on("articlePage.jhtml", request -> {
                asked.countDown();
                answer.await();
                return failure();
            });
            pull(screen, tab[0], true);
            waitWhileTimePasses(() -> asked.getCount() == 0);
            // While the answer is still pending, the list view already shows no rows.
            assertEquals(0, shown(screen, tab[1]));
            // Releasing the answer lets the refused reply reach the screen, and its refresh must
            // then end.
            answer.countDown();
            PullToRefreshScrollView view = screen.findViewById(tab[0]);
            waitWhileTimePasses(() -> !view.isRefreshing());
        }
    }

    @Test
    public void askAnExpertAndSeeMyQuestionsWithTheReplies() {
        Map<String, Object> user = addUser("13800000021", "secret");
        logIn(user);
        SpecialistActivity experts = open(SpecialistActivity.class, intent(SpecialistActivity.class));
        // Three experts are in the store before the search.
        waitWhileTimePasses(() -> rows(experts, R.id.lv_specialist_data) == 3);
        type(experts, R.id.Edit, "瑜伽");
        // The search button is visible once a word is typed.
        assertEquals(View.VISIBLE, experts.findViewById(R.id.search).getVisibility());
        click(experts, R.id.search);
        waitWhileTimePasses(() -> rows(experts, R.id.lv_specialist_data) == 1);
        View expert = row(experts, R.id.lv_specialist_data, 0);
        assertEquals("李秀梅", text(expert, R.id.sp_name));
        click(expert.findViewById(R.id.rl_specialist));

        SpecialistDetailActivity ask = open(SpecialistDetailActivity.class,
                shadowOf(experts).getNextStartedActivity());
        // The detail screen shows the expert's age with the unit 岁.
        assertEquals("45 岁", text(ask, R.id.spd_age));
        click(ask, R.id.tv_tijiao);
        // Submitting without content is refused with a toast.
        assertEquals("请输入咨询内容...", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.Edit_spd, "产后多久可以练瑜伽？");
        click(ask, R.id.tv_tijiao);
        // A sent question closes the screen with 咨询成功 and is stored under the chosen expert's id,
        // 202.
        waitWhileTimePasses(ask::isFinishing);
        assertEquals("咨询成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> asked = server.store.where("questions", "userId", user.get("user_id"));
        assertEquals(1, asked.size());
        assertEquals("202", asked.get(0).get("expertId"));

        // The reply is written straight into the stored question, as an expert's answer would be.
        asked.get(0).put("reply", "产后六周起，从呼吸练习开始。");
        ConsultActivity consult = open(ConsultActivity.class, intent(ConsultActivity.class));
        waitWhileTimePasses(() -> rows(consult, R.id.lv_consult_data) == 1);
        View question = row(consult, R.id.lv_consult_data, 0);
        assertEquals("李秀梅", text(question, R.id.ct_name));
        // Question and reply are each shown under their own label, followed by a line break.
        assertEquals("咨询内容：\n产后多久可以练瑜伽？", text(question, R.id.ct_content));
        assertEquals("回复内容：\n产后六周起，从呼吸练习开始。", text(question, R.id.ct_reply));
    }

    @Test
    public void consultShowsOnlyMyQuestions() {
        logIn(addUser("13800000022", "secret"));
        ConsultActivity consult = open(ConsultActivity.class, intent(ConsultActivity.class));
        // A new user has asked nothing, so the list shows the empty-consultation overlay.
        waitWhileTimePasses(() -> "暂无咨询信息".equals(text(consult, R.id.tv_bg)));
        assertEquals(0, rows(consult, R.id.lv_consult_data));
    }

    @Test
    public void consultPagesMyQuestionsAndAFailedRefreshEnds() {
        Map<String, Object> user = addUser("13800000023", "secret");
        logIn(user);
        // Eleven questions for this user, one more than the first page of 10.
        for (int i = 0; i < 11; i++) {
            server.store.add("questions", "id", "31" + i, "expertId", "201", "userId", user.get("user_id"),
                    "content", "问题" + i, "reply", "", "createDate", "2018-05-02 09:30");
        }
        ConsultActivity consult = open(ConsultActivity.class, intent(ConsultActivity.class));
        waitWhileTimePasses(() -> rows(consult, R.id.lv_consult_data) == 10);
        refresh(consult, R.id.scrollView_consult_data, false);
        // Pulling up brings the eleventh question, 问题0, as the last row.
        assertEquals(11, rows(consult, R.id.lv_consult_data));
        assertEquals("咨询内容：\n问题0", text(row(consult, R.id.lv_consult_data, 10), R.id.ct_content));

        server.on("expertAskPage.jhtml", request -> failure());
        // A refused refresh ends, shows the timeout overlay and leaves no rows shown.
        refresh(consult, R.id.scrollView_consult_data, true);
        assertEquals("网络连接超时，请检查网络", text(consult, R.id.tv_bg));
        assertEquals(0, shown(consult, R.id.lv_consult_data));
    }

    @Test
    public void coachesListSearchAndDetail() {
        CoachPageActivity coaches = open(CoachPageActivity.class, intent(CoachPageActivity.class));
        waitWhileTimePasses(() -> rows(coaches, R.id.lv_coach_data) == 3);
        // The third coach's item shows as 其他.
        assertEquals("其他", text(row(coaches, R.id.lv_coach_data, 2), R.id.item));
        type(coaches, R.id.Edit, "瑜伽");
        click(coaches, R.id.search);
        waitWhileTimePasses(() -> rows(coaches, R.id.lv_coach_data) == 1);
        View coach = row(coaches, R.id.lv_coach_data, 0);
        assertEquals("陈丽", text(coach, R.id.tv_name));
        click(coach.findViewById(R.id.rl_coach));

        CoachDetailActivity detail = open(CoachDetailActivity.class, shadowOf(coaches).getNextStartedActivity());
        // The detail loads by the coach's id after opening, so the test waits for the name.
        waitWhileTimePasses(() -> "陈丽".equals(text(detail, R.id.name)));
        assertEquals("性别 : 女", text(detail, R.id.sex));
        // Labels are fixed prefixes; the nation label has two spaces before its value.
        assertEquals("民族 :  回族", text(detail, R.id.nation));
        // A dialer is registered for this dial intent so the shadow package manager can resolve it
        // when the number is tapped.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02988810402"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "DialtactsActivity";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        click(detail, R.id.phone);
        // Tapping the number starts a dial intent for the coach's phone.
        assertEquals(dial.getData(), shadowOf(detail).getNextStartedActivity().getData());

        SocietyActivity instructors = open(SocietyActivity.class, intent(SocietyActivity.class));
        // The instructor screen lists 3 rows, the first being 刘强.
        waitWhileTimePasses(() -> rows(instructors, R.id.Sy_listView) == 3);
        assertEquals("刘强", text(row(instructors, R.id.Sy_listView, 0), R.id.sy_textName));
    }

    @Test
    public void instructorHeartsAndAFailedRefresh() {
        SocietyActivity instructors = open(SocietyActivity.class, intent(SocietyActivity.class));
        waitWhileTimePasses(() -> rows(instructors, R.id.Sy_listView) == 3);
        View first = row(instructors, R.id.Sy_listView, 0).findViewById(R.id.sy_image_one);
        View last = row(instructors, R.id.Sy_listView, 2).findViewById(R.id.sy_image_one);
        Drawable firstOff = first.getBackground();
        Drawable lastOff = last.getBackground();
        click(first);
        // Tapping the first heart replaces its background drawable while the last row keeps the
        // same instance, so only the tapped row changes.
        assertNotSame(firstOff, first.getBackground());
        assertSame(lastOff, last.getBackground());

        server.on("instructorPage.jhtml", request -> failure());
        refresh(instructors, R.id.sy_refresh_scrollview, true);
        assertEquals(0, shown(instructors, R.id.Sy_listView));
    }

    @Test
    public void coachSearchPagesKeepTheWordAndAFailedRefreshEnds() {
        // Ten more 瑜伽 coaches join the one already stored: the search matches 11 of the 13
        // coaches.
        for (int i = 0; i < 10; i++) {
            server.store.add("coaches", "id", "49" + i, "name", "教练" + i, "sex", "woman", "region", "西安市",
                    "items", "瑜伽");
        }
        CoachPageActivity coaches = open(CoachPageActivity.class, intent(CoachPageActivity.class));
        waitWhileTimePasses(() -> rows(coaches, R.id.lv_coach_data) == 10);
        type(coaches, R.id.Edit, "瑜伽");
        click(coaches, R.id.search);
        // The first search page holds 10 rows and starts with the stored coach 陈丽.
        waitWhileTimePasses(() -> rows(coaches, R.id.lv_coach_data) == 10
                && "陈丽".equals(text(row(coaches, R.id.lv_coach_data, 0), R.id.tv_name)));
        refresh(coaches, R.id.scrollView_coach_data, false);
        // The next page adds one row, 11 in all; had the word been dropped, paging the unfiltered
        // list would have given 13.
        assertEquals(11, rows(coaches, R.id.lv_coach_data));
        assertEquals("教练9", text(row(coaches, R.id.lv_coach_data, 10), R.id.tv_name));

        server.on("instructorPage.jhtml", request -> failure());
        refresh(coaches, R.id.scrollView_coach_data, true);
        assertEquals(0, shown(coaches, R.id.lv_coach_data));
    }

    @Test
    public void expertSearchPagesKeepTheWordAndAFailedRefreshEnds() {
        // Ten more 瑜伽 experts join the one already stored, so the search matches 11 of 13.
        for (int i = 0; i < 10; i++) {
            server.store.add("experts", "id", "29" + i, "name", "专家" + i, "photo", "", "sex", "man", "age", "40",
                    "items", "瑜伽", "region", "西安市");
        }
        SpecialistActivity experts = open(SpecialistActivity.class, intent(SpecialistActivity.class));
        waitWhileTimePasses(() -> rows(experts, R.id.lv_specialist_data) == 10);
        type(experts, R.id.Edit, "瑜伽");
        click(experts, R.id.search);
        waitWhileTimePasses(() -> rows(experts, R.id.lv_specialist_data) == 10
                && "李秀梅".equals(text(row(experts, R.id.lv_specialist_data, 0), R.id.sp_name)));
        refresh(experts, R.id.scrollView_specialist_data, false);
        // The next page adds only the eleventh match, so the word was kept for paging.
        assertEquals(11, rows(experts, R.id.lv_specialist_data));
        assertEquals("专家9", text(row(experts, R.id.lv_specialist_data, 10), R.id.sp_name));

        server.on("expertPage.jhtml", request -> failure());
        refresh(experts, R.id.scrollView_specialist_data, true);
        assertEquals(0, shown(experts, R.id.lv_specialist_data));
    }

    @Test
    public void coachSearchWithoutMatchesAndACoachWithoutDetails() {
        CoachPageActivity coaches = open(CoachPageActivity.class, intent(CoachPageActivity.class));
        waitWhileTimePasses(() -> rows(coaches, R.id.lv_coach_data) == 3);
        type(coaches, R.id.Edit, "游泳");
        click(coaches, R.id.search);
        // No coach teaches 游泳, so a toast reports it and the list empties.
        waitWhileTimePasses(() -> "抱歉，没有相关信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(coaches, R.id.lv_coach_data));

        // Coach 403 is opened directly by id; it has no grade or items, which show as 暂无信息.
        CoachDetailActivity detail = open(CoachDetailActivity.class,
                intent(CoachDetailActivity.class).putExtra("id", "403"));
        waitWhileTimePasses(() -> "赵刚".equals(text(detail, R.id.name)));
        assertEquals("等级 :  暂无信息", text(detail, R.id.grade));
        assertEquals("指导项目 :  暂无信息", text(detail, R.id.items));
    }

    @Test
    public void physiquePageOpensWithItsTitle() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start puts the title on the intent, and the page shows it in its title bar.
        WebPhysiqueActivity.start(host, "国民体质监测");
        WebPhysiqueActivity page = open(WebPhysiqueActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals("国民体质监测", text(page, R.id.tv_web_title));
    }

    /** A tab as MainActivity shows it. */
    private static FragmentActivity tab(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when the test reads them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Taps the view and answers the screen it started. */
    private static Intent opened(FragmentActivity host, int id) {
        click(host, id);
        // The next intent the host started, or null if the tap started none.
        return shadowOf(host).getNextStartedActivity();
    }

    private static void opens(FragmentActivity host, int id, Class<?> screen) {
        assertEquals(screen.getName(), opened(host, id).getComponent().getClassName());
    }

    private static void opensArticles(FragmentActivity host, int id, int categoryId, String title) {
        // Article shortcuts all open FitnessDataActivity and differ only in category id and title.
        Intent intent = opened(host, id);
        assertEquals(FitnessDataActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(categoryId, intent.getIntExtra("categoryId", 0));
        assertEquals(title, intent.getStringExtra("title"));
    }

    /**
     * The notice line's text. Robolectric's ViewAnimator keeps the shown child apart from the one TextSwitcher writes
     * to, so this reads the text the switcher holds (one child only, as the other was never written).
     */
    private static String notice(FragmentActivity host) {
        return notice((TextSwitcher) host.findViewById(R.id.tv_notice));
    }

    private static String notice(TextSwitcher notices) {
        StringBuilder text = new StringBuilder();
        // Concatenates every child's text; the child never written adds nothing.
        for (int i = 0; i < notices.getChildCount(); i++) {
            text.append(((TextView) notices.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /**
     * Adds count unread messages for the user; the home badge counts these.
     */
    private void unread(Object userId, int count) {
        for (int i = 0; i < count; i++) {
            server.store.add("messages", "userId", userId, "isRead", 0);
        }
    }

    @Test
    public void homeTabShowsAdvertsNoticesStepsAndBadgeAndOpensEachShortcut() {
        Map<String, Object> user = addUser("13800000031", "secret");
        logIn(user);
        unread(user.get("user_id"), 3);
        // Today's steps row holds steps 3000 and wristSteps 4500; the home tab is expected to show
        // 4500.
        server.store.add("steps", "userId", user.get("user_id"), "date", LocalDate.now().toString(),
                "steps", 3000, "wristSteps", 4500);
        HomeFragment home = new HomeFragment();
        FragmentActivity host = tab(home);
        // Steps, badge and advert board load separately, so the test waits until all three are
        // shown.
        waitWhileTimePasses(() -> "4500".equals(text(host, R.id.home_step_num))
                && "3".equals(text(host, R.id.home_num))
                && ((LinearLayout) host.findViewById(R.id.home_llAdvertiseBoard)).getChildCount() == 1);
        assertEquals(View.VISIBLE, host.findViewById(R.id.home_num).getVisibility());
        ViewPager adverts = (ViewPager) ((LinearLayout) host.findViewById(R.id.home_llAdvertiseBoard)).getChildAt(0);
        // The advert board holds one ViewPager showing the 2 adverts.
        assertEquals(2, adverts.getAdapter().getCount());
        assertEquals("全民健身日：各地体育场馆免费开放", notice(host));
        assertEquals("专家指导，科学健身", text(host, R.id.tv_fitness));
        assertEquals("少油少盐少糖", text(host, R.id.tv_eat));
        // After 3 s the notice line moves on to the next notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("第二届全民健身运动会报名开始", notice(host));

        opens(host, R.id.home_head, PersonalDataAcitivity.class);
        opens(host, R.id.home_search, SearchActivity.class);
        opens(host, R.id.home_message, MyMessageActivity.class);
        Intent signIn = opened(host, R.id.rl_qd);
        assertEquals("签到", signIn.getStringExtra("title"));
        // The sign-in page's URL ends with the score page for this user's id.
        assertTrue(signIn.getStringExtra("url").endsWith("scorePage.jhtml?userId=" + user.get("user_id")));
        assertEquals("签到", text(open(WebActivity.class, signIn), R.id.tv_web_title));
        opens(host, R.id.rl_ys, RunningRecordActivity.class);
        opens(host, R.id.rl_pm, RankActivity.class);
        // The suggestions entry opens a web page with this title.
        assertEquals("我为国务院大督查提建议", opened(host, R.id.ll_jy).getStringExtra("title"));
        opensArticles(host, R.id.rl_bobao, 85, "全民健身播报");
        opens(host, R.id.iv_fitness, SpecialistAllActivity.class);
        opensArticles(host, R.id.iv_nutrition, 42, "运动营养");
        opens(host, R.id.iv_coach, CoachPageActivity.class);
        opens(host, R.id.iv_competition, CompetitionActivity.class);
        opensArticles(host, R.id.iv_move, 88, "迈开腿");
        opensArticles(host, R.id.iv_eat, 89, "管住嘴");
        opensArticles(host, R.id.iv_laugh, 90, "开心笑");

        LocationManager location = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the start-running shortcut opens location settings and shows a toast; with
        // it on, it opens StartRunningActivity.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened(host, R.id.rl_ks).getAction());
        assertEquals("请开启GPS！", ShadowToast.getTextOfLatestToast());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        opens(host, R.id.rl_ks, StartRunningActivity.class);

        // Leaving the tab ends the notice rotation.
        TextSwitcher notices = host.findViewById(R.id.tv_notice);
        // Removing the fragment must stop the rotation: after 6 s, twice the 3 s that changed the
        // notice above, the text is unchanged.
        host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        String last = notice(notices);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(last, notice(notices));
    }

    @Test
    public void messageBadgeShowsPlus99AndHidesWhenAllAreRead() {
        Map<String, Object> user = addUser("13800000032", "secret");
        logIn(user);
        // 100 unread messages exceed what the badge shows, so it reads +99.
        unread(user.get("user_id"), 100);
        HomeFragment home = new HomeFragment();
        FragmentActivity host = tab(home);
        waitWhileTimePasses(() -> "+99".equals(text(host, R.id.home_num)));

        for (Map<String, Object> message : server.store.where("messages", "userId", user.get("user_id"))) {
            message.put("isRead", 1);
        }
        // Hiding and showing the tab makes it reload the count; with every message read, the badge
        // hides.
        host.getSupportFragmentManager().beginTransaction().hide(home).commitNow();
        host.getSupportFragmentManager().beginTransaction().show(home).commitNow();
        waitWhileTimePasses(() -> host.findViewById(R.id.home_num).getVisibility() == View.GONE);
    }

    @Test
    public void fitnessTabOpensEachTile() {
        // No login or server data is set up, since each tile here is only checked for the screen
        // it starts.
        FragmentActivity host = tab(new FitnessFragment());
        opens(host, R.id.rl_coach, CoachPageActivity.class);
        opens(host, R.id.rl_competition, CompetitionActivity.class);
        opens(host, R.id.rl_yuesai, YueSaiActivity.class);
        opens(host, R.id.rl_specialist, SpecialistAllActivity.class);
        opens(host, R.id.rl_taobao, ShoppingActivity.class);
        opensArticles(host, R.id.rl_news, 85, "全民健身播报");
        opensArticles(host, R.id.rl_fitness, 51, "健身咨询");
        opensArticles(host, R.id.rl_exercise, 52, "科学锻炼");
        Intent hoop = opened(host, R.id.rl_hoop);
        assertEquals(ExerciseHoopActivity.class.getName(), hoop.getComponent().getClassName());
        ExerciseHoopActivity space = open(ExerciseHoopActivity.class, hoop);
        // The hoop screen's left top bar button finishes it.
        click(space, R.id.ib_left_top_bar);
        assertTrue(space.isFinishing());
    }
}
