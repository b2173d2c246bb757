package com.selletra.jksx.steps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.netease.nim.demo.contact.activity.UserProfileActivity;
import com.netease.nimlib.sdk.team.TeamStandIn;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.RankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.selletra.jksx.steps.StepsTest.logIn;
import static com.selletra.jksx.steps.StepsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leaderboard: periods, my rank, likes, a user's profile and a circle. */
public class RankTest extends AppTest {

    private Map<String, Object> me, fast, slow;
    private final LocalDate today = LocalDate.now();

    @Before
    public void runners() {
        me = addUser("13800000021", "pw");
        fast = addUser("13800000022", "pw");
        slow = addUser("13800000023", "pw");
        fast.put("photo", "fast.png");
        fast.put("cover", "fast-cover.png");
        // Expected daily totals: today 0022 has 8000, 0021 has 5000 and 0023 has 4000, the larger
        // of its two counts and not their sum; yesterday 0023 has 10000, 0021 has 2000 and 0022
        // has none.
        steps(me, today, 5000, 0);
        steps(me, today.minusDays(1), 2000, 0);
        steps(fast, today, 8000, 0);
        steps(slow, today, 3000, 4000);    // the wristband's count is the larger
        steps(slow, today.minusDays(1), 10000, 0);
        // One like from 0022 to me, so my like count reads 1.
        server.store.add("praises", "userId", fast.get("user_id"), "goalsId", me.get("user_id"));
        logIn(me);
    }

    @After
    public void noTeams() {
        TeamStandIn.reset();
    }

    private void steps(Map<String, Object> user, LocalDate date, int steps, int wristSteps) {
        server.store.add("steps", "userId", user.get("user_id"), "date", date.toString(), "steps", steps,
                "wristSteps", wristSteps);
    }

    private static RankActivity open() {
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        // Both conditions are needed: the list and the self rank fill in separately, and either
        // can still be empty when the other is ready.
        waitWhileTimePasses(() -> list(rank).getAdapter().getCount() > 0 && text(rank, R.id.self_order).length() > 0);
        return rank;
    }

    private static ListView list(RankActivity rank) {
        return rank.findViewById(R.id.rankListView);
    }

    private static View row(RankActivity rank, int position) {
        // A null convertView makes the adapter bind a fresh view from its current data, so
        // re-reading a row shows whether a change survives rebinding.
        return list(rank).getAdapter().getView(position, null, list(rank));
    }

    /** The rows' names and steps, in order. */
    private static String rows(RankActivity rank) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list(rank).getAdapter().getCount(); i++) {
            // Each row becomes for example "跑者0022 8000;".
            rows.append(text(row(rank, i), R.id.textName)).append(' ').append(text(row(rank, i), R.id.textSteps)).append(';');
        }
        return rows.toString();
    }

    /** Picks a period from the menu and waits for the list to load again. */
    private static void period(RankActivity rank, int item) {
        tap(rank.findViewById(R.id.iv_mune));
        // The period menu is found as the latest popup the application has shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(item));
    }

    private static boolean liked(View row) {
        // A row counts as liked when the heart image's tag holds the ic_love_on drawable id.
        return Integer.valueOf(R.drawable.ic_love_on).equals(row.findViewById(R.id.image_one).getTag());
    }

    private static void reloaded(RankActivity rank, String rows) {
        // After a period change the old rows may still show, so this waits until the rendered rows
        // match the expected string.
        waitWhileTimePasses(() -> rows(rank).equals(rows));
    }

    @Test
    public void todaysLeaderboardShowsMyRankAndTakesALike() {
        RankActivity rank = open();
        assertEquals("跑者0022 8000;跑者0021 5000;跑者0023 4000;", rows(rank));
        assertEquals("跑者0022 占领了封面", text(rank, R.id.firstName));
        assertEquals("NO.2", text(rank, R.id.self_order));
        assertEquals("5000", text(rank, R.id.self_stept));
        assertEquals("1", text(rank, R.id.tv_zan_num));

        // Two quick likes: the second comes before the first one's request is sent.
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work is queued here instead of run, so both taps happen before any like
        // request reaches the server.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        View slowRow = row(rank, 2);
        tap(slowRow.findViewById(R.id.image_one));
        assertEquals("1", text(slowRow, R.id.txt_zan));
        assertTrue(liked(row(rank, 2)));    // bound again, the row keeps the like
        assertEquals("1", text(row(rank, 2), R.id.txt_zan));
        tap(row(rank, 0).findViewById(R.id.image_one));
        // The default executor is restored first, so work started by the queued requests runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        new Thread(() -> requests.forEach(Runnable::run)).start();
        waitFor(() -> server.store.where("praises", "userId", me.get("user_id")).size() == 2);
        // Reloaded, both rows show the like and its count.
        ((PullToRefreshScrollView) rank.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
        waitWhileTimePasses(() -> liked(row(rank, 0)) && liked(row(rank, 2)));
        assertEquals("1", text(row(rank, 0), R.id.txt_zan));
        assertEquals("1", text(row(rank, 2), R.id.txt_zan));
        tap(row(rank, 2).findViewById(R.id.image_one));    // and takes one back
        // Tapping a liked row again deletes that like from the store.
        waitFor(() -> server.store.where("praises", "goalsId", slow.get("user_id")).isEmpty());

        tap(row(rank, 0).findViewById(R.id.imagePhoto));
        // Tapping the leader's photo opens the profile with the user id, cover and photo seeded
        // for 0022.
        Intent profile = shadowOf(rank).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fast.get("user_id"), profile.getStringExtra("userId"));
        assertEquals("fast-cover.png", profile.getStringExtra("cover"));
        assertEquals("fast.png", profile.getStringExtra("photo"));
    }

    @Test
    public void theMenuRanksYesterdayTheWeekAndAMonthRange() {
        RankActivity rank = open();
        period(rank, R.id.ll_yester_day);
        reloaded(rank, "跑者0023 10000;跑者0021 2000;跑者0022 0;");
        assertEquals("NO.2", text(rank, R.id.self_order));

        // The week so far (from Monday); yesterday counts when it is in this week.
        boolean yesterdayThisWeek = today.getDayOfWeek().getValue() > 1;
        // The week picker is a support-library dialog and the month picker a platform one, so each
        // is found through a different shadow.
        period(rank, R.id.ll_week);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reloaded(rank, yesterdayThisWeek ? "跑者0023 14000;跑者0022 8000;跑者0021 7000;"
                : "跑者0022 8000;跑者0021 5000;跑者0023 4000;");

        // A range of months, sent as unpadded dates: this month.
        boolean yesterdayThisMonth = today.getDayOfMonth() > 1;
        period(rank, R.id.ll_month);
        // Confirming the month dialog without changes ranks the current month.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        reloaded(rank, yesterdayThisMonth ? "跑者0023 14000;跑者0022 8000;跑者0021 7000;"
                : "跑者0022 8000;跑者0021 5000;跑者0023 4000;");
        // My own total follows the same rule: 7000 when yesterday falls in this month, else
        // today's 5000.
        assertEquals(yesterdayThisMonth ? "7000" : "5000", text(rank, R.id.self_stept));
    }

    @Test
    public void aCircleRanksItsMembersUnderTheirTeamNames() {
        // Circle t1 holds me and 0023, and t2 holds only 0022.
        server.store.add("teams", "tid", "t1", "tname", "晨跑团",
                "members", Arrays.asList(me.get("user_id"), slow.get("user_id")));
        server.store.add("teams", "tid", "t2", "tname", "别人的团", "members", Arrays.asList(fast.get("user_id")));
        // My team nick is empty, so my row falls back to 跑者0021, while 0023 appears under its nick
        // 小慢.
        TeamStandIn.members.put("t1", Arrays.asList(member(me, ""), member(slow, "小慢")));
        RankActivity rank = open();

        tap(rank.findViewById(R.id.rank_title_but));
        ListView teams = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        // The circle list holds a single entry, and clicking position 0 picks it.
        assertEquals(1, teams.getAdapter().getCount());
        teams.performItemClick(null, 0, 0);
        reloaded(rank, "跑者0021 5000;小慢 4000;");
        assertEquals("晨跑团", text(rank, R.id.rank_title));
        waitWhileTimePasses(() -> "NO.1".equals(text(rank, R.id.self_order)));
    }

    private static TeamMember member(Map<String, Object> user, String teamNick) {
        return new TeamMember() {
            @Override
            public String getAccount() {
                return (String) user.get("user_id");
            }

            @Override
            public String getTeamNick() {
                return teamNick;
            }
        };
    }
}
