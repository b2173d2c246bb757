/*
 * Robolectric tests that drive the app's social screens (follows and fans, a user's posts, the
 * circle feed, messages, matches, points and repair reports) against the in-process test server
 * inherited from AppTest, whose `server.store` tables are seeded before a screen opens and
 * inspected after it acts. Each test logs a user in through the shared preferences, opens screens
 * with `open` or replays captured intents with `start`, and acts through the small view helpers.
 * It then polls with `waitWhileTimePasses` until the asynchronous requests have landed. Some tests
 * call the service layer directly through `post` to check server answers. Others swap a route with
 * `server.on` or stop the server to cover refused and failed refreshes.
 */
package com.selletra.jksx.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.netease.nim.demo.contact.activity.UserProfileActivity;
import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.AttentionActivity;
import com.selletra.jksx.activity.CircleFriendsActivity;
import com.selletra.jksx.activity.FightActivity;
import com.selletra.jksx.activity.FightDetailActivity;
import com.selletra.jksx.activity.IntegralActivity;
import com.selletra.jksx.activity.MyMessageActivity;
import com.selletra.jksx.activity.PersonalDetailsActivity;
import com.selletra.jksx.activity.RepairsActivity;
import com.selletra.jksx.activity.RepairsDetailActivity;
import com.selletra.jksx.activity.VideoPlayerActivity;
import com.selletra.jksx.activity.YueSActivity;
import com.selletra.jksx.activity.YueSDetailActivity;
import com.selletra.jksx.activity.YueSGoActivity;
import com.selletra.jksx.activity.YueSaiActivity;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.imageview.ImagePagerActivity;
import com.selletra.jksx.server.FitnessServer;
import com.selletra.jksx.service.AppFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses `addUser`, `prefs`, `server`, `tap` and `waitWhileTimePasses` from AppTest. Tests that call
 * `server.stop()` or `server.on(...)` rely on that state not carrying over to the next test.
 */
public class SocialTest extends AppTest {

    /** Adds a user and logs them in; answers their id. */
    private String logIn(String phone) {
        // The password is the same fixed value for every user. Only the id in the returned map is
        // used.
        String id = (String) addUser(phone, "secret").get("user_id");
        // The screens read the current user from these preference keys, so a later
        // `prefs().putString("user_id", ...)` or `remove` switches or drops the acting user
        // without adding anyone.
        prefs().putString("user_id", id);
        // `substring(7)` keeps the last four digits of an eleven-digit phone, so "13800000001"
        // becomes the nick name 跑者0001. The match-creation test expects that name on the stored
        // match.
        prefs().putString("nick_name", "跑者" + phone.substring(7));
        prefs().putBoolean("login_success", true);
        return id;
    }

    /**
     * Adds a user without logging them in. The tests still expect such users listed under the same
     * 跑者 plus last-four-digits nick name.
     */
    private String user(String phone) {
        return (String) addUser(phone, "secret").get("user_id");
    }

    /** Row i of a list as its adapter draws it, with the click listeners the screen sets. */
    private static View row(Activity activity, int listId, int i) {
        ListView list = activity.findViewById(listId);
        // Passing null as the convert view makes the adapter inflate a fresh row on each call. The
        // row is not attached to the list, so its buttons are tapped directly rather than through
        // list clicks.
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(Activity activity, int listId) {
        // This is the adapter's count, which can differ from what is laid out. The refresh tests
        // use `shown` for that instead.
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    /** The rows a list shows on screen, as against its adapter's count. */
    private static int shown(Activity activity, int listId) {
        // `getChildCount` only counts rows laid out in the ListView. A value of 0 after a refused
        // refresh shows no stale row is left to tap.
        return ((ListView) activity.findViewById(listId)).getChildCount();
    }

    /** Pulls a list down, or up for the next page, and waits until its refresh has ended. */
    private static void pull(Activity activity, int scrollId, boolean up) throws Exception {
        PullToRefreshScrollView scroll = activity.findViewById(scrollId);
        if (up) {
            // A next-page pull only makes sense on a list that allows both directions, so the mode
            // is checked before it is forced.
            assertEquals(PullToRefreshBase.Mode.BOTH, scroll.getMode());
            // The pull direction is held in the pull-to-refresh base's private `mCurrentMode`.
            // Setting it to PULL_FROM_END makes `setRefreshing` report a pull from the bottom,
            // which the screens treat as a request for the next page.
            java.lang.reflect.Field pulled = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
            pulled.setAccessible(true);
            pulled.set(scroll, PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // With `up` false the current mode is left as it is, which the tests use as a pull-down
        // refresh of the first page.
        scroll.setRefreshing();
        // Returns only once the screen has called its refresh-complete. A screen that never ends a
        // failed refresh makes this wait fail the test.
        waitWhileTimePasses(() -> !scroll.isRefreshing());
    }

    /**
     * Ignores the request and answers result 0 with a busy message. This fits `server.on` as a
     * method reference and stands in for a server-side refusal. The screens are expected to show
     * their own timeout text, not this message.
     */
    private static Map<String, Object> refused(FitnessServer.Request request) {
        return Map.of("result", 0, "message", "服务器繁忙");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        tap(view);
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(View parent, int id) {
        click(parent.findViewById(id));
    }

    /** Opens a screen with string or int extras given as keys and values. */
    private static <T extends Activity> T open(Class<T> screen, Object... extras) {
        // Extras come as key and value pairs, as in `open(YueSActivity.class, "tid", "t1")`, which
        // puts one string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            // Only Integer and String values are supported. Any other value type fails the String
            // cast, and an odd number of arguments runs past the array end.
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return start(screen, intent);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // `setup()` takes the activity through create, start, resume and visible, so its first
        // load is already requested when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // Peeking does not consume, so this waits until some activity has been started.
        waitWhileTimePasses(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // `getNextStartedActivity` removes the intent it returns, so successive calls hand back
        // started screens one at a time in start order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String toast() {
        // Waits for any toast to appear.
        waitWhileTimePasses(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting clears the latest toast, so the next call waits for a new one instead of
        // returning this text again.
        ShadowToast.reset();
        return text;
    }

    /** Clicks the button with this text in the latest dialog (a date dialog's 确定, an action sheet's option). */
    private static void clickInDialog(String label) {
        // Waits for a dialog that is both created and showing, because a dialog that is only
        // created has no buttons to find yet.
        waitWhileTimePasses(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The label doubles as the assertion message, so a failure names the button that was not
        // found.
        assertTrue(label, clickButton(dialog.getWindow().getDecorView(), label));
        // Resetting forgets this dialog, so a later call waits for the next one rather than
        // matching the old dialog again.
        ShadowDialog.reset();
    }

    /**
     * A depth-first search over the view tree for a Button whose text equals the label.
     */
    private static boolean clickButton(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            // The search returns what `performClick` reports, which is true only when a click
            // listener ran. A matching button with no listener therefore lets the search go on to
            // later siblings.
            return view.performClick();
        }
        // A non-group view gives no iterations and falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickButton(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    private boolean follows(String userId, String targetId) {
        // Reads the server store directly, bypassing the app, so it shows what the server kept
        // after a follow or unfollow.
        for (Map<String, Object> f : server.store.where("follows", "userId", userId)) {
            // Calling equals on `targetId` keeps a row with no target from throwing, but a null
            // `targetId` argument would throw.
            if (targetId.equals(f.get("targetId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the app's own service layer with the given pairs and parses the raw answer as JSON.
     * This checks server rules without any screen.
     */
    private JSONObject post(String url, Object... keysAndValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A repeated key keeps the value given last, since the map is a HashMap.
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(AppFactory.getServiceImpl(RuntimeEnvironment.getApplication())
                .getResult(url, params));
    }

    private Map<String, Object> match(String organiser, String title, int max, String teamCode) {
        // Seeds a match with fixed details and answers the stored row so its generated id can be
        // used. An empty `teamCode` makes it a public match listed on the match screen. A code
        // such as "t1" lists it only for that team. `max` is the participant limit.
        return server.store.add("matches", "id", server.store.newId(), "userId", organiser, "userName", "组织者",
                "title", title, "startDate", "2024-06-01 ", "endDate", "2024-06-02 ", "item", "篮球", "place", "体育馆",
                "address", "江南路1号", "phone", "13900000000", "price", "20元", "teamCode", teamCode, "max", max);
    }

    // 1. My follows and fans: list, search by nickname, unfollow, open a profile.
    @Test
    public void followsAreListedSearchedUnfollowedAndOpened() {
        String me = logIn("13800000001");
        String ann = user("13800000002");
        String bob = user("13800000003");
        String carl = user("13800000004");
        server.store.add("follows", "userId", me, "targetId", ann);
        server.store.add("follows", "userId", me, "targetId", bob);
        server.store.add("follows", "userId", carl, "targetId", me);

        // One screen class serves both lists. The extras choose the page URL, the row layout, the
        // id field to read and the title.
        AttentionActivity follows = open(AttentionActivity.class, "uri", AppConfig.getAttentionPage(),
                "layoutId", R.layout.attention_item, "userId", "userId", "TAG", "1", "title", "关注");
        // Only my two follows are listed. The follow from carl to me belongs on the fans list.
        waitWhileTimePasses(() -> rows(follows, R.id.lv_attention_data) == 2);
        assertEquals("关注", text(follows, R.id.tv_top_bar_title));

        // Typing makes the search button visible. The search matches on nick name, so "0003"
        // narrows the list to bob's row.
        type(follows, R.id.Edit, "0003");
        assertEquals(View.VISIBLE, follows.findViewById(R.id.search).getVisibility());
        click(follows, R.id.search);
        waitWhileTimePasses(() -> rows(follows, R.id.lv_attention_data) == 1);
        View bobRow = row(follows, R.id.lv_attention_data, 0);
        assertEquals("跑者0003", text(bobRow, R.id.tv_name));

        // Tapping the row area opens the person's page with their id and nick name.
        click(bobRow, R.id.rl_multifunction);
        Intent profile = next(follows);
        assertEquals(PersonalDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("userId"));
        assertEquals("跑者0003", profile.getStringExtra("nickName"));

        // Unfollowing drops the row at once, with no wait, and sets RESULT_OK so the screen that
        // opened this list can reload. The server keeps the follow of ann.
        click(bobRow, R.id.cancel_attention);
        assertEquals("取消关注成功", toast());
        assertEquals(0, rows(follows, R.id.lv_attention_data));
        waitWhileTimePasses(() -> shadowOf(follows).getResultCode() == Activity.RESULT_OK);
        assertFalse(follows(me, bob));
        assertTrue(follows(me, ann));

        // The fans list uses the second layout, which has no unfollow button. `findViewById`
        // answers null there.
        AttentionActivity fans = open(AttentionActivity.class, "uri", AppConfig.getFansPage(),
                "layoutId", R.layout.attention_item2, "userId", "attUserId", "TAG", "2", "title", "粉丝");
        waitWhileTimePasses(() -> rows(fans, R.id.lv_attention_data) == 1);
        View carlRow = row(fans, R.id.lv_attention_data, 0);
        assertEquals("跑者0004", text(carlRow, R.id.tv_name));
        assertNull(carlRow.findViewById(R.id.cancel_attention));
    }

    // 2. A user's posts: follow and unfollow; open an image or a video.
    @Test
    public void aUsersPageFollowsAndOpensImagesAndVideos() {
        String me = logIn("13800000001");
        // The test adds no posts, so the three rows expected here come from posts the server
        // already holds for "s1".
        PersonalDetailsActivity page = open(PersonalDetailsActivity.class, "userId", "s1", "nickName", "晨跑小王");
        waitWhileTimePasses(() -> rows(page, R.id.listView_pd) == 3);
        assertEquals("晨跑小王", text(page, R.id.pd_name));
        TextView follow = page.findViewById(R.id.pd_attention);
        assertEquals("关注", follow.getText().toString());

        // Following flips the label and sets RESULT_OK at once. Tapping again unfollows and
        // removes the stored follow.
        click(follow);
        waitWhileTimePasses(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(follows(me, "s1"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        click(follow);
        waitWhileTimePasses(() -> "关注".equals(follow.getText().toString()));
        assertFalse(follows(me, "s1"));

        // Newest first: an image post, a video post, a text post.
        View image = row(page, R.id.listView_pd, 0).findViewById(R.id.iv_Image);
        // An image post shows its picture. Tapping the picture opens the image pager with a
        // one-element array of the full image URL, and the pager shows "1/1".
        assertEquals(View.VISIBLE, image.getVisibility());
        click(image);
        Intent toImage = next(page);
        assertArrayEquals(new String[]{AppConfig.getPreview() + "circle/s1-park.jpg"},
                toImage.getStringArrayExtra("image_urls"));
        ImagePagerActivity pager = start(ImagePagerActivity.class, toImage);
        assertEquals("1/1", text(pager, R.id.image_indicator));

        View videoRow = row(page, R.id.listView_pd, 1);
        // A video row shows a play mark. Its picture opens the player with the video's URL under
        // the download base rather than the preview base, and the player's VideoView is given that
        // same URI.
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.iv_play).getVisibility());
        click(videoRow, R.id.iv_Image);
        Intent toVideo = next(page);
        assertEquals(AppConfig.getDownLoadUrl() + "circle/s1-warmup.mp4", toVideo.getStringExtra("src"));
        VideoPlayerActivity player = start(VideoPlayerActivity.class, toVideo);
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(toVideo.getStringExtra("src"), shadowOf(video).getVideoURIString());

        // A text post hides the picture view altogether.
        assertEquals(View.GONE, row(page, R.id.listView_pd, 2).findViewById(R.id.iv_Image).getVisibility());
    }

    // 3. The circle feed: the posts of the people I follow, with their comments.
    @Test
    public void circleFeedShowsThePostsOfThePeopleFollowed() {
        String me = logIn("13800000001");
        server.store.add("follows", "userId", me, "targetId", "s2");
        CircleFriendsActivity feed = open(CircleFriendsActivity.class);
        waitWhileTimePasses(() -> rows(feed, R.id.circle_listview) == 1);
        View post = row(feed, R.id.circle_listview, 0);
        assertEquals("骑行阿杰", text(post, R.id.nick_name));
        assertEquals("环湖骑行60公里", text(post, R.id.circle_content));
        assertEquals("晨跑小王：厉害！", text(post, R.id.circle_comment));
        assertEquals(View.VISIBLE, post.findViewById(R.id.circle_picture).getVisibility());
        // The time is expected to be drawn relative to now, ending in 前, rather than as the stored
        // timestamp.
        assertTrue(text(post, R.id.circle_time).endsWith("前"));
    }

    // 4. My messages: read and unread, mark as read.
    @Test
    public void messagesAreMarkedReadAndFilteredByState() {
        String me = logIn("13800000001");
        // Of the three messages, two are unread. The list opens on unread messages, so it shows
        // two rows with the newest first.
        server.store.add("messages", "mid", "a", "userId", me, "isRead", 0, "type", "zan", "title", "阿杰赞了你",
                "createDate", "2024-05-03 08:00:00");
        server.store.add("messages", "mid", "b", "userId", me, "isRead", 0, "type", "comment", "title", "阿杰：加油",
                "createDate", "2024-05-02 08:00:00");
        server.store.add("messages", "mid", "c", "userId", me, "isRead", 1, "type", "no_zan", "title", "阿杰取消了赞",
                "createDate", "2024-05-01 08:00:00");
        MyMessageActivity messages = open(MyMessageActivity.class);
        waitWhileTimePasses(() -> rows(messages, R.id.lv_message) == 2);
        View first = row(messages, R.id.lv_message, 0);
        // The "zan" type is drawn as 点赞, and unread rows show the flag.
        assertEquals("点赞", text(first, R.id.tv_zan));
        assertEquals("阿杰赞了你", text(first, R.id.tv_comment));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_flag).getVisibility());

        // Reading a message removes it from the unread list at once. The server then stores isRead
        // 1, and the screen sets RESULT_OK for its caller.
        click(first, R.id.rl_ms);
        assertEquals(1, rows(messages, R.id.lv_message));
        // `String.valueOf` compares the stored value whether it is held as a number or as text.
        waitWhileTimePasses(() -> "1".equals(String.valueOf(server.store.find("messages", "mid", "a").get("isRead"))));
        waitWhileTimePasses(() -> shadowOf(messages).getResultCode() == Activity.RESULT_OK);

        // The top-right button opens an action sheet. Choosing 已读消息 lists read messages: the one
        // just read and the one already read, newest first. The "no_zan" type is drawn as 取消赞, and
        // read rows hide the flag.
        click(messages, R.id.ib_right_top_bar);
        clickInDialog("已读消息");
        waitWhileTimePasses(() -> rows(messages, R.id.lv_message) == 2);
        assertEquals("阿杰赞了你", text(row(messages, R.id.lv_message, 0), R.id.tv_comment));
        assertEquals("取消赞", text(row(messages, R.id.lv_message, 1), R.id.tv_zan));
        assertEquals(View.GONE, row(messages, R.id.lv_message, 0).findViewById(R.id.tv_flag).getVisibility());
    }

    // 5. Public matches: browse and join one; my matches and one's detail.
    @Test
    public void aPublicMatchIsJoinedAndShownInMyMatches() {
        String me = logIn("13800000001");
        String organiser = user("13800000002");
        // An empty team code makes this a public match, so it appears on the match list.
        match(organiser, "周末篮球赛", 4, "");
        YueSaiActivity matches = open(YueSaiActivity.class);
        waitWhileTimePasses(() -> rows(matches, R.id.lv_yuesai_data) == 1);
        View row = row(matches, R.id.lv_yuesai_data, 0);
        assertEquals("周末篮球赛", text(row, R.id.tv_title));
        click(row, R.id.ll_yuesai);
        Intent toDetail = next(matches);
        YueSDetailActivity detail = start(YueSDetailActivity.class, toDetail);
        assertEquals("4", text(detail, R.id.yd_max));
        assertEquals("20元", text(detail, R.id.yd_charge));
        // Joining from the detail screen toasts, closes the detail and stores one join row for me.
        click(detail, R.id.tv_yueS_1);
        assertEquals("约赛成功,请在我的比赛里查看约赛记录", toast());
        assertTrue(detail.isFinishing());
        assertEquals(1, server.store.where("joins", "userId", me).size());

        click(matches, R.id.ib_right_top_bar);
        Intent toMine = next(matches);
        assertEquals(FightActivity.class.getName(), toMine.getComponent().getClassName());
        FightActivity mine = start(FightActivity.class, toMine);
        waitWhileTimePasses(() -> rows(mine, R.id.lv_fight_data) == 1);
        View joined = row(mine, R.id.lv_fight_data, 0);
        assertEquals("应战的约赛", text(joined, R.id.ys_Yzhan));
        click(joined, R.id.rl_yues);
        // From the match detail, tv_yueS_1 opens the organiser's chat profile with the organiser's
        // id. On the public detail screen the same id is the join button.
        FightDetailActivity one = start(FightDetailActivity.class, next(mine));
        assertEquals("周末篮球赛", text(one, R.id.yd_title));
        assertEquals("4", text(one, R.id.yd_max));
        // The start date is shown exactly as stored, trailing space included.
        assertEquals("2024-06-01 ", text(one, R.id.yd_start_time));
        click(one, R.id.tv_yueS_1);
        Intent toProfile = next(one);
        assertEquals(UserProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        assertEquals(organiser, toProfile.getStringExtra("userId"));
    }

    // 6. A team's matches and creating one: an empty field is refused.
    @Test
    public void aTeamMatchIsCreatedFromTheTeamsList() {
        String me = logIn("13800000001");
        // A match of team "t2" is not listed for team "t1", so the team list opens on its empty
        // view.
        match(user("13800000002"), "别队的比赛", 10, "t2");
        YueSActivity team = open(YueSActivity.class, "tid", "t1");
        waitWhileTimePasses(() -> team.findViewById(R.id.fl_yueS).getVisibility() == View.VISIBLE);
        assertEquals("暂无约赛信息，赶快去发起约赛吧", text(team, R.id.tv_bg));

        // The menu item opens the form, passing the team id as "mTid".
        shadowOf(team).clickMenuItem(R.id.action_yueS);
        Intent toForm = next(team);
        assertEquals("t1", toForm.getStringExtra("mTid"));
        YueSGoActivity form = start(YueSGoActivity.class, toForm);
        type(form, R.id.et_title, "队内友谊赛");
        // Validation runs field by field. With only a title typed, the first refusal is the
        // missing start time.
        click(form, R.id.tv_yueS_detail);
        assertEquals("请选择开始时间", toast());
        // Each date field opens a date dialog, and 确定 accepts the date it offers.
        click(form, R.id.tv_startTime);
        clickInDialog("确定");
        click(form, R.id.tv_endTime);
        clickInDialog("确定");
        type(form, R.id.et_project, "足球");
        type(form, R.id.et_site, "一号场");
        type(form, R.id.et_address, "江南路1号");
        click(form, R.id.tv_yueS_detail);
        // With every field but the maximum filled in, the form refuses. The store still holds only
        // the other team's match.
        assertEquals("请输入比赛最多人数", toast());
        assertEquals(1, server.store.table("matches").size());
        type(form, R.id.et_Npeople, "10");
        click(form, R.id.tv_yueS_detail);
        waitWhileTimePasses(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form sends the team code, the user id and the nick name from preferences, and the
        // start date as shown on the form.
        Map<String, Object> made = server.store.find("matches", "teamCode", "t1");
        assertEquals(me, made.get("userId"));
        assertEquals("跑者0001", made.get("userName"));
        assertEquals(text(form, R.id.tv_startTime), made.get("startDate"));

        // Hands the team screen the form's OK result, which makes it reload and list the new
        // match.
        shadowOf(team).receiveResult(toForm, Activity.RESULT_OK, null);
        waitWhileTimePasses(() -> rows(team, R.id.lv_yueS_data) == 1);
        assertEquals("队内友谊赛", text(row(team, R.id.lv_yueS_data, 0), R.id.tv_title));
    }

    // 7. My points history.
    @Test
    public void pointsHistoryListsTheUsersPointsNewestFirst() {
        String me = logIn("13800000001");
        // The other user's score row must not appear, so two rows are expected.
        server.store.add("scores", "userId", me, "score", 5, "typeCh", "签到", "createDate", "2024-05-01 08:00:00");
        server.store.add("scores", "userId", me, "score", 10, "typeCh", "约赛", "createDate", "2024-05-02 09:30:00");
        server.store.add("scores", "userId", "other", "score", 3, "typeCh", "签到", "createDate", "2024-05-03 08:00:00");
        IntegralActivity points = open(IntegralActivity.class);
        waitWhileTimePasses(() -> rows(points, R.id.lv_integral_data) == 2);
        View first = row(points, R.id.lv_integral_data, 0);
        assertEquals("约赛", text(first, R.id.tv_name));
        // Rows are newest first. The date is cut to its day part, and a score of 10 is drawn as "+
        // 10".
        assertEquals("2024-05-02", text(first, R.id.tv_integral_time));
        assertEquals("+ 10", text(first, R.id.tv_integral));
        assertEquals("+ 5", text(row(points, R.id.lv_integral_data, 1), R.id.tv_integral));
    }

    // 8. Repair reports: list them and file a new one.
    @Test
    public void aRepairReportIsFiledAndListed() {
        String me = logIn("13800000001");
        RepairsActivity repairs = open(RepairsActivity.class);
        // With no reports stored, the screen shows its empty view.
        waitWhileTimePasses(() -> repairs.findViewById(R.id.fl_repairs).getVisibility() == View.VISIBLE);
        assertEquals("目前还没有设备报修信息", text(repairs, R.id.tv_bg));

        shadowOf(repairs).clickMenuItem(R.id.action_repair);
        Intent toForm = next(repairs);
        RepairsDetailActivity form = start(RepairsDetailActivity.class, toForm);
        type(form, R.id.rd_equipment, "跑步机");
        type(form, R.id.rd_equipmentFactory, "健身器材厂");
        type(form, R.id.rd_equipmentType, "T-100");
        type(form, R.id.rd_reporteReason, "皮带打滑");
        // The purchase date is checked on submit; the four typed fields alone are refused.
        click(form, R.id.rd_submit);
        assertEquals("请选择购买日期", toast());
        click(form, R.id.rd_buyDate);
        clickInDialog("确定");
        String buyDate = text(form, R.id.rd_buyDate);
        // The date dialog writes the chosen date into the field as yyyy-MM-dd.
        assertTrue(buyDate, buyDate.matches("\\d{4}-\\d{2}-\\d{2}"));
        click(form, R.id.rd_submit);
        // On success the form toasts, sets RESULT_OK and finishes. The report is stored under my
        // id as reporteUserId.
        waitWhileTimePasses(form::isFinishing);
        assertEquals("报修成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(1, server.store.where("repairs", "reporteUserId", me).size());

        // Delivering the OK result makes the list reload. It then shows the report with the same
        // purchase date and the reason behind a label, and hides the empty view.
        shadowOf(repairs).receiveResult(toForm, Activity.RESULT_OK, null);
        waitWhileTimePasses(() -> rows(repairs, R.id.lv_repairs_data) == 1);
        View report = row(repairs, R.id.lv_repairs_data, 0);
        assertEquals("跑步机", text(report, R.id.rp_equipmentName));
        assertEquals(buyDate, text(report, R.id.rp_buyDate));
        assertEquals("报修原因 : 皮带打滑", text(report, R.id.rp_reporteReason));
        assertEquals(View.GONE, repairs.findViewById(R.id.fl_repairs).getVisibility());
    }

    @Test
    public void followingIsRefusedTwiceOrForOneselfAndShowsOnTheirPage() throws Exception {
        String me = logIn("13800000001");
        String ann = user("13800000002");
        // The server answers result 1 for a new follow. It refuses a repeat, a follow of oneself
        // and an unknown id, and unfollowing someone not followed, with a message each. Only one
        // follow row remains.
        assertEquals(1, post(AppConfig.getAttention(), "userId", me, "attUserId", ann).getInt("result"));
        JSONObject twice = post(AppConfig.getAttention(), "userId", me, "attUserId", ann);
        assertEquals("已关注该用户", twice.getString("message"));
        assertEquals("不能关注自己", post(AppConfig.getAttention(), "userId", me, "attUserId", me).getString("message"));
        assertEquals("用户不存在", post(AppConfig.getAttention(), "userId", me, "attUserId", "nobody").getString("message"));
        assertEquals("未关注该用户", post(AppConfig.getCancelAttention(), "userId", ann, "attUserId", me).getString("message"));
        assertEquals(1, server.store.table("follows").size());
        // The archive answer counts ann's fans and follows. The single follow makes fansCount 1,
        // and ann follows no one.
        JSONObject profile = post(AppConfig.getArchivesUrl(), "user_id", ann);
        assertEquals(1, profile.getInt("fansCount"));
        assertEquals(0, profile.getInt("attCount"));

        // A page opens showing whether I follow its owner; my own page has no button.
        server.store.add("circles", "id", "p1", "userId", ann, "circleType", "text", "path", "", "remark", "hi",
                "createDate", "2024-05-01 08:00:00", "comments", List.of());
        PersonalDetailsActivity annsPage = open(PersonalDetailsActivity.class, "userId", ann);
        waitWhileTimePasses(() -> rows(annsPage, R.id.listView_pd) == 1);
        assertEquals("已关注", text(annsPage, R.id.pd_attention));
        // Switching the logged-in id to ann makes the same page her own, where the follow button
        // is hidden.
        prefs().putString("user_id", ann);
        PersonalDetailsActivity ownPage = open(PersonalDetailsActivity.class, "userId", ann);
        waitWhileTimePasses(() -> rows(ownPage, R.id.listView_pd) == 1);
        assertEquals(View.GONE, ownPage.findViewById(R.id.pd_attention).getVisibility());
    }

    @Test
    public void matchesAreJoinedOnceNotByTheirOrganiserAndNotWhenFull() throws Exception {
        String me = logIn("13800000001");
        String other = user("13800000002");
        Map<String, Object> mine = match(me, "我发起的", 6, "");
        Map<String, Object> theirs = match(other, "别人发起的", 6, "");
        Map<String, Object> full = match(other, "满员的", 2, "");
        match(other, "没参加的", 6, "");
        // One join by a third user already fills the match whose max is 2.
        server.store.add("joins", "pkId", full.get("id"), "userId", user("13800000003"));

        // Joining my own match answers result 2, and so does joining the full match, which carries
        // its own message.
        assertEquals(2, post(AppConfig.getJoinPk(), "userId", me, "id", mine.get("id")).getInt("result"));
        JSONObject refused = post(AppConfig.getJoinPk(), "userId", me, "id", full.get("id"));
        assertEquals(2, refused.getInt("result"));
        assertEquals("约赛人数已满", refused.getString("message"));

        YueSaiActivity matches = open(YueSaiActivity.class);
        waitWhileTimePasses(() -> rows(matches, R.id.lv_yuesai_data) == 4);
        click(row(matches, R.id.lv_yuesai_data, 3), R.id.ll_yuesai);
        YueSDetailActivity own = start(YueSDetailActivity.class, next(matches));
        assertEquals("我发起的", text(own, R.id.yd_title));
        assertEquals(View.GONE, own.findViewById(R.id.tv_yueS_1).getVisibility());

        click(row(matches, R.id.lv_yuesai_data, 2), R.id.ll_yuesai);
        Intent toTheirs = next(matches);
        YueSDetailActivity first = start(YueSDetailActivity.class, toTheirs);
        click(first, R.id.tv_yueS_1);
        assertEquals("约赛成功,请在我的比赛里查看约赛记录", toast());
        // Replaying the same intent opens a second detail. A second join is refused with a toast,
        // the screen stays open and only one join row exists.
        YueSDetailActivity again = start(YueSDetailActivity.class, toTheirs);
        click(again, R.id.tv_yueS_1);
        assertEquals("当前用户已加入约赛", toast());
        assertFalse(again.isFinishing());
        assertEquals(1, server.store.where("joins", "pkId", theirs.get("id")).size());

        // My matches: the one I published and the one I joined, not the others.
        FightActivity fights = open(FightActivity.class);
        waitWhileTimePasses(() -> rows(fights, R.id.lv_fight_data) == 2);
        assertEquals("别人发起的", text(row(fights, R.id.lv_fight_data, 0), R.id.ys_title));
        assertEquals("应战的约赛", text(row(fights, R.id.lv_fight_data, 0), R.id.ys_Yzhan));
        assertEquals("发布的约赛", text(row(fights, R.id.lv_fight_data, 1), R.id.ys_Yzhan));
    }

    @Test
    public void listsShowWhenTheyAreEmptyOrTheServerCannotBeReached() {
        logIn("13800000001");
        AttentionActivity fans = open(AttentionActivity.class, "uri", AppConfig.getFansPage(),
                "layoutId", R.layout.attention_item2, "userId", "attUserId", "TAG", "2", "title", "粉丝");
        // An empty list shows the empty view with a text for that list.
        waitWhileTimePasses(() -> fans.findViewById(R.id.fl_attention).getVisibility() == View.VISIBLE);
        assertEquals("你还没有粉丝呦", text(fans, R.id.tv_bg));
        FightActivity noMatches = open(FightActivity.class);
        waitWhileTimePasses(() -> noMatches.findViewById(R.id.fl_fight).getVisibility() == View.VISIBLE);
        assertEquals("暂无约赛信息，赶快去发起约赛吧", text(noMatches, R.id.tv_bg));

        // After the server stops, a list shows the timeout text in its empty view, and the repair
        // form toasts the same text and stays open.
        server.stop();
        IntegralActivity points = open(IntegralActivity.class);
        waitWhileTimePasses(() -> points.findViewById(R.id.fl_integral).getVisibility() == View.VISIBLE);
        assertEquals("网络连接超时，请检查网络", text(points, R.id.tv_bg));
        RepairsDetailActivity form = open(RepairsDetailActivity.class);
        fill(form);
        click(form, R.id.rd_submit);
        assertEquals("网络连接超时，请检查网络", toast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void repairReportsAreRefusedIncompleteOrFromNobodyAndListedOnlyToTheirReporter() throws Exception {
        String me = logIn("13800000001");
        String other = user("13800000002");
        // The first report omits the reason and is refused as incomplete.
        JSONObject incomplete = post(AppConfig.getSaveRepair(), "reporteUserId", me, "equipment", "单杠",
                "equipmentFactory", "厂", "equipmentType", "A", "buyDate", "2024-01-05");
        assertEquals("请填写完整信息", incomplete.getString("message"));
        // The second report has a date without zero padding and is refused on its format.
        JSONObject badDate = post(AppConfig.getSaveRepair(), "reporteUserId", me, "equipment", "单杠",
                "equipmentFactory", "厂", "equipmentType", "A", "buyDate", "2024-1-5", "reporteReason", "松动");
        assertEquals("购买日期格式不对", badDate.getString("message"));
        // Only the other user's well-formed report is stored, so my own list opens empty.
        assertEquals(1, post(AppConfig.getSaveRepair(), "reporteUserId", other, "equipment", "单杠",
                "equipmentFactory", "厂", "equipmentType", "A", "buyDate", "2024-01-05", "reporteReason", "松动")
                .getInt("result"));

        RepairsActivity mine = open(RepairsActivity.class);
        waitWhileTimePasses(() -> mine.findViewById(R.id.fl_repairs).getVisibility() == View.VISIBLE);

        // Without a user id the form still submits, and the server refuses it, so the form stays
        // open and the store keeps one report.
        prefs().remove("user_id");
        RepairsDetailActivity form = open(RepairsDetailActivity.class);
        fill(form);
        click(form, R.id.rd_submit);
        assertEquals("用户不存在", toast());
        assertFalse(form.isFinishing());
        assertEquals(1, server.store.table("repairs").size());
    }

    // A refused or failed refresh ends, shows its failure, and leaves no stale row on screen whose tap would index the
    // emptied list.
    @Test
    public void refusedRefreshesOfFollowsAndPostsEndWithNoStaleRows() throws Exception {
        String me = logIn("13800000001");
        server.store.add("follows", "userId", me, "targetId", user("13800000002"));
        AttentionActivity follows = open(AttentionActivity.class, "uri", AppConfig.getAttentionPage(),
                "layoutId", R.layout.attention_item, "userId", "userId", "TAG", "1", "title", "关注");
        PersonalDetailsActivity page = open(PersonalDetailsActivity.class, "userId", "s1", "nickName", "晨跑小王");
        // Waits on laid-out rows, not adapter counts, so both screens have drawn their lists
        // before the refresh.
        waitWhileTimePasses(() -> shown(follows, R.id.lv_attention_data) == 1 && shown(page, R.id.listView_pd) == 3);

        // The follows page is refused while the server is still up. The screen shows its timeout
        // text and lays out no rows.
        server.on("attentionPage.jhtml", SocialTest::refused);
        pull(follows, R.id.scrollView_attention_data, false);
        assertEquals("网络连接超时，请检查网络", text(follows, R.id.tv_bg));
        assertEquals(0, shown(follows, R.id.lv_attention_data));

        // A stopped server is the failure case for the person's page. Its pull still has to end,
        // with no rows left shown.
        server.stop();
        pull(page, R.id.scrollView_pd_data, false);
        assertEquals(0, shown(page, R.id.listView_pd));
    }

    @Test
    public void refusedRefreshesOfMatchListsEndWithNoStaleRows() throws Exception {
        String me = logIn("13800000001");
        // One team match of mine appears on all three lists: public, team "t1" and my matches.
        match(me, "队内赛", 6, "t1");
        YueSaiActivity all = open(YueSaiActivity.class);
        YueSActivity team = open(YueSActivity.class, "tid", "t1");
        FightActivity mine = open(FightActivity.class);
        waitWhileTimePasses(() -> shown(all, R.id.lv_yuesai_data) == 1 && shown(team, R.id.lv_yueS_data) == 1
                && shown(mine, R.id.lv_fight_data) == 1);

        // Both list routes are refused, so each pull must end with no rows shown, and the team and
        // personal lists show the timeout text.
        server.on("pkPage.jhtml", SocialTest::refused);
        server.on("joinPkPage.jhtml", SocialTest::refused);
        pull(all, R.id.scrollView_yuesai_data, false);
        assertEquals(0, shown(all, R.id.lv_yuesai_data));
        pull(team, R.id.scrollView_yueS_data, false);
        assertEquals("网络连接超时，请检查网络", text(team, R.id.tv_bg));
        assertEquals(0, shown(team, R.id.lv_yueS_data));
        pull(mine, R.id.scrollView_fight_data, false);
        assertEquals("网络连接超时，请检查网络", text(mine, R.id.tv_bg));
        assertEquals(0, shown(mine, R.id.lv_fight_data));
    }

    @Test
    public void refusedRefreshesOfPointsAndRepairsEndWithNoStaleRows() throws Exception {
        String me = logIn("13800000001");
        server.store.add("scores", "userId", me, "score", 5, "typeCh", "签到", "createDate", "2024-05-01 08:00:00");
        server.store.add("repairs", "id", "r1", "reporteUserId", me, "equipment", "单杠", "equipmentFactory", "厂",
                "equipmentType", "A", "buyDate", "2024-01-05", "reporteReason", "松动");
        IntegralActivity points = open(IntegralActivity.class);
        RepairsActivity repairs = open(RepairsActivity.class);
        waitWhileTimePasses(() -> shown(points, R.id.lv_integral_data) == 1 && shown(repairs, R.id.lv_repairs_data) == 1);

        // Both routes are refused. Points and repairs must end their refresh, show the timeout
        // text and keep no row laid out.
        server.on("scorePage.jhtml", SocialTest::refused);
        server.on("repairPage.jhtml", SocialTest::refused);
        pull(points, R.id.scrollView_integral_data, false);
        assertEquals("网络连接超时，请检查网络", text(points, R.id.tv_bg));
        assertEquals(0, shown(points, R.id.lv_integral_data));
        pull(repairs, R.id.scrollView_repairs_data, false);
        assertEquals("网络连接超时，请检查网络", text(repairs, R.id.tv_bg));
        assertEquals(0, shown(repairs, R.id.lv_repairs_data));
    }

    // The circle feed: a recycled row keeps no other post's picture or comments; an empty page or a failed
    // request ends the refresh.
    @Test
    public void circleFeedRowsAreRecycledCleanAndEmptyOrFailedRefreshesEnd() throws Exception {
        String me = logIn("13800000001");
        server.store.add("follows", "userId", me, "targetId", "s2");
        // My own text post, newer than the followed user's picture post, so the feed draws it
        // first.
        server.store.add("circles", "id", "p1", "userId", me, "circleType", "text", "path", "", "remark", "今天休息",
                "createDate", "2024-05-03 08:00:00", "comments", List.of());
        CircleFriendsActivity feed = open(CircleFriendsActivity.class);
        waitWhileTimePasses(() -> shown(feed, R.id.circle_listview) == 2);
        ListView list = feed.findViewById(R.id.circle_listview);
        // Draws row 0 into the view made for row 1, as the list does when it recycles. The text
        // post must not keep row 1's picture or comment.
        View recycled = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals("今天休息", text(recycled, R.id.circle_content));
        assertEquals(View.GONE, recycled.findViewById(R.id.circle_picture).getVisibility());
        assertEquals("", text(recycled, R.id.circle_comment));

        // An answer with zero pages and no results must end the refresh and clear the rows.
        server.on("circlePage.jhtml", request -> Map.of("result", 1, "message", "成功",
                "data", Map.of("pageCount", 0, "results", List.of())));
        pull(feed, R.id.scrollView_circle, false);
        assertEquals(0, shown(feed, R.id.circle_listview));
        server.stop();
        // A stopped server makes the next request fail. The test only needs this pull to end.
        pull(feed, R.id.scrollView_circle, false);
    }

    // My messages: loaded without mobile data once wifi connects; a date without a time is shown as it is; a
    // refused or failed page ends the refresh, and the next pull asks for the same page.
    @Test
    public void messagesLoadOnceConnectedAndFailedPagesAreAskedAgain() throws Exception {
        String me = logIn("13800000001");
        // Twelve unread messages: one whose createDate has no time part, plus eleven with times.
        server.store.add("messages", "mid", "d", "userId", me, "isRead", 0, "type", "zan", "title", "阿杰赞了你",
                "createDate", "2024-05-31");
        for (int day = 10; day <= 20; day++) {
            server.store.add("messages", "mid", "m" + day, "userId", me, "isRead", 0, "type", "comment",
                    "title", "阿杰：加油", "createDate", "2024-05-" + day + " 08:00:00");
        }
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network and a disconnected wifi make the screen skip its load and toast.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MyMessageActivity messages = open(MyMessageActivity.class);
        assertEquals("网络繁忙，请稍后再试！", toast());

        // Once wifi connects, a pull loads the first page. It holds 10 of the 12 rows, and the
        // date without a time is shown unchanged.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        pull(messages, R.id.scrollView_message, false);
        assertEquals(10, rows(messages, R.id.lv_message));
        assertEquals("2024-05-31", text(row(messages, R.id.lv_message, 0), R.id.tv_time));

        // A synchronized list, so the handler's additions and the assertion's read share one lock.
        List<String> pages = Collections.synchronizedList(new ArrayList<>());
        server.on("messagePage.jhtml", request -> {
            pages.add(request.param("page"));
            return refused(request);
        });
        // Two refused next-page pulls both ask for page "2": a failed page is not counted as
        // loaded.
        pull(messages, R.id.scrollView_message, true);
        pull(messages, R.id.scrollView_message, true);
        assertEquals(List.of("2", "2"), pages);
        server.stop();
        // After the server stops, a next-page pull must still end and leave the ten loaded rows in
        // place.
        pull(messages, R.id.scrollView_message, true);
        assertEquals(10, rows(messages, R.id.lv_message));
    }

    /** Fills the repair form, the purchase date through its date dialog. */
    private static void fill(RepairsDetailActivity form) {
        // Fills every field the form checks before sending, so the later submit reaches the server
        // and can be refused there.
        type(form, R.id.rd_equipment, "跑步机");
        type(form, R.id.rd_equipmentFactory, "健身器材厂");
        type(form, R.id.rd_equipmentType, "T-100");
        type(form, R.id.rd_reporteReason, "皮带打滑");
        click(form, R.id.rd_buyDate);
        clickInDialog("确定");
    }
}
