/*
 * Covers the venue and place screens against rows in the test server's store: nearby lists,
 * filters and search, detail pages, maps, the match form and the city picker. Screens are built
 * with Robolectric from intents. After a tap that opens another screen, next builds the activity
 * from the intent the first screen started. First loads start on a delay, so load advances the
 * looper 600 ms before waiting, and loaded waits out the loading dialog that filters and searches
 * show. Failure paths are driven by handlers swapped in with server.on, a stopped server and
 * shadow network states.
 */
package com.selletra.jksx.venue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.ActivityDetailPagesActivity;
import com.selletra.jksx.activity.ActivitySiteActivity;
import com.selletra.jksx.activity.CityActivity;
import com.selletra.jksx.activity.CompetitionHall;
import com.selletra.jksx.activity.DetailPagesActivity;
import com.selletra.jksx.activity.MapActivity;
import com.selletra.jksx.activity.MonitorActivity;
import com.selletra.jksx.activity.MonitorDetailPagesActivity;
import com.selletra.jksx.activity.MultifunctionActivity;
import com.selletra.jksx.activity.SearchActivity;
import com.selletra.jksx.activity.TurnvereinActivity;
import com.selletra.jksx.activity.TurnvereinDetailPagesActivity;
import com.selletra.jksx.activity.VenueYueSActivity;
import com.selletra.jksx.fragment.FitnessFragment;
import com.selletra.jksx.fragment.VenueFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location comes from a last-known GPS location set by setLocation or, when there is none, from
 * the XI_AN place. Distances and nearest-first orders in the assertions are measured from that
 * point.
 */
public class VenueTest extends AppTest {

    /** The place the screens use when there is no location fix (Xi'an), as "lng,lat". */
    private static final String XI_AN = "108.952055,34.347674";

    /** Lets a screen's first load start (500 ms after it opens), then waits for the condition. */
    private static void load(BooleanSupplier condition) {
        // 600 ms is 100 ms past the 500 ms delay, so the scheduled first load has started before
        // the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(condition);
    }

    /** Waits until the loading dialog that a search or a filter shows has gone. */
    private static void loaded() {
        // A dialog must have been shown: if none was, getLatestDialog gives null and this fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static int rows(ListView list) {
        // A list whose adapter has not been set yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The titles the list's rows show, top to bottom. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            // Builds a fresh row view for each position from the adapter instead of reading the
            // list's children, so rows count even before the list lays them out.
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.tv_shangjia));
        }
        return titles;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view reaches views anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }


    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void setLocation(double lat, double lng) {
        // Only sets the last known GPS location. Unlike a simulated location, no update is pushed
        // to listeners.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static <T extends Activity> T open(Class<T> screen, String key, String value) {
        // Carries a single string extra. Screens needing more extras get intents built in the
        // tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen started last by the given one, opened. */
    private static Activity next(Activity from) {
        // getNextStartedActivity takes intents off the queue, so each call gets the next one
        // started. When nothing was started it gives null, which fails in intentClass.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(intentClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // Resolves the component name to its class so Robolectric builds the right activity
            // type. A name with no class ends the test with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The venue tab, hosted as the main screen hosts it. */
    private static VenueFragment venueTab() {
        // The host is set up first, so the fragment is added to a resumed activity and commitNow
        // creates its view at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VenueFragment tab = new VenueFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /** Chooses a spinner entry (with setSelection(int, boolean): Robolectric reports setSelection(int) twice). */
    private static void select(View parent, int spinner, String entry) {
        Spinner view = (Spinner) parent.findViewById(spinner);
        // Entries are compared with equals, so the spinner's items must be the strings themselves,
        // and the first matching position is chosen.
        for (int i = 0; i < view.getCount(); i++) {
            if (entry.equals(view.getItemAtPosition(i))) {
                // A frame before and after, for the layout passes that report the choice.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                view.setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return;
            }
        }
        throw new AssertionError(entry + " not in the spinner");
    }

    /** Pulls the view as a drag from its start or its end does, and waits until the refresh has ended. */
    private static void pull(PullToRefreshScrollView view, PullToRefreshBase.Mode from) {
        // The requested end must be one the view allows, either that mode or BOTH.
        assertTrue(view.getMode() == from || view.getMode() == PullToRefreshBase.Mode.BOTH);
        try {
            // mCurrentMode is private to the library. Setting it tells the view which end the
            // refresh comes from, and the tests use PULL_FROM_START to reload and PULL_FROM_END to
            // ask for the next page.
            Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
            mode.setAccessible(true);
            mode.set(view, from);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.setRefreshing();
        // This wait checks that the screen ends its refresh, whatever the server answered.
        waitFor(() -> !view.isRefreshing());
    }

    /** n more places in the table, copies of its first one. */
    private void morePlaces(String table, int n) {
        // The table must not be empty. Each copy keeps the first row's fields and key order and
        // gets a new id, so the copies match the same filters and lie at the same distance.
        List<Map<String, Object>> places = server.store.table(table);
        for (int i = 0; i < n; i++) {
            Map<String, Object> copy = new LinkedHashMap<>(places.get(0));
            copy.put("id", server.store.newId());
            places.add(copy);
        }
    }

    private static NetworkInfo wifi(boolean connected) {
        // A Wi-Fi NetworkInfo, available in both cases, whose detailed and coarse states are both
        // connected or both disconnected.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void venueTabListsVenuesNearMeFilteredAndThePopularOnes() {
        // Distances and the nearest-first order below are measured from this location.
        setLocation(34.3690, 108.9410);
        VenueFragment tab = venueTab();
        View view = tab.getView();
        ListView list = (ListView) view.findViewById(R.id.lv_venue);
        LinearLayout gallery = (LinearLayout) view.findViewById(R.id.id_gallery);
        load(() -> rows(list) == 5 && gallery.getChildCount() == 2);
        // Nearest first; the Baoji venue is beyond the 30 km the tab asks for.
        assertEquals(Arrays.asList("城北游泳馆", "钟楼健身会所", "西安市体育馆", "新城区全民健身活动中心", "城东笼式足球场"),
                titles(list));
        assertEquals("144.2米", text(list.getAdapter().getView(0, null, list), R.id.gongli));
        assertEquals("西安市体育馆", text(gallery.getChildAt(0), R.id.venue_name));

        // The three spinners narrow the same list in turn, first by sport, then to 3 km, then by
        // venue type, taking it from five rows to two, one and none.
        select(view, R.id.sp_exercise, "乒乓球");
        loaded();
        assertEquals(Arrays.asList("西安市体育馆", "新城区全民健身活动中心"), titles(list));
        select(view, R.id.sp_distance, "3公里");
        loaded();
        assertEquals(Arrays.asList("西安市体育馆"), titles(list));
        select(view, R.id.sp_venues, "全民健身活动中心");
        loaded();
        assertEquals(0, rows(list));
        // No child views either, so no row from an earlier result is still drawn.
        assertEquals(0, list.getChildCount());

        // The second gallery card's button opens that venue's detail with its id, 103.
        gallery.getChildAt(1).findViewById(R.id.venue_yuesai).performClick();
        Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(DetailPagesActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("id"));
    }

    @Test
    public void searchFindsVenuesByNameAndShowsWhenNoneMatch() {
        SearchActivity search = open(SearchActivity.class, "locations", XI_AN);
        ListView list = (ListView) search.findViewById(R.id.lv_mft_data);
        // With the field empty, the search button only toasts a prompt.
        tap(search.findViewById(R.id.search));
        assertEquals("请输入搜索场馆", ShadowToast.getTextOfLatestToast());

        type(search, R.id.Edit, "体育馆");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search).getVisibility());
        tap(search.findViewById(R.id.search));
        loaded();
        assertEquals("西安市体育馆", titles(list).get(0));
        // Tapping a row opens that venue's detail and passes its id.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_multifunction).performClick();
        assertEquals("101", shadowOf(search).getNextStartedActivity().getStringExtra("id"));

        // A term that no venue name contains empties the list and toasts that nothing was found.
        type(search, R.id.Edit, "网球中心");
        tap(search.findViewById(R.id.search));
        loaded();
        assertEquals(0, rows(list));
        assertEquals("暂无搜索信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void venueDetailShowsPhotosFeeHoursPhoneAndThePlaceOnTheMap() {
        // Venue 101 has a full record: name, address, fee, phone, hours, and two photos in the
        // carousel, the ViewPager that is the board's first child.
        DetailPagesActivity detail = open(DetailPagesActivity.class, "id", "101");
        load(() -> text(detail, R.id.name).length() > 0);
        assertEquals("西安市体育馆", text(detail, R.id.name));
        assertEquals("西安市新城区体育场路1号", text(detail, R.id.region));
        assertEquals("羽毛球场30元/小时，篮球场120元/场", text(detail, R.id.chargingStandard));
        assertEquals("029-87650101", text(detail, R.id.contactPhone));
        assertEquals("09:00-21:00", text(detail, R.id.openDate));
        LinearLayout board = (LinearLayout) detail.findViewById(R.id.llAdvertiseBoard);
        assertEquals(2, ((ViewPager) board.getChildAt(0)).getAdapter().getCount());

        tap(detail.findViewById(R.id.rl_map));
        // The map screen marks the venue at its stored coordinates and centres on it. The 1e-9
        // tolerance allows only for double rounding.
        MapActivity map = (MapActivity) next(detail);
        assertEquals("西安市新城区体育场路1号", text(map, R.id.tv_map_address));
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        MarkerOptions marker = (MarkerOptions) baiduMap.getOverlays().get(0);
        assertEquals(34.35, marker.getPosition().latitude, 1e-9);
        assertEquals(108.954, marker.getPosition().longitude, 1e-9);
        assertEquals(34.35, baiduMap.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void venueDetailWithoutFeeOrPhoneAndAMapOpenedBeforeTheLoad() {
        DetailPagesActivity detail = open(DetailPagesActivity.class, "id", "102");
        // Tapped before the page has loaded: no place to show yet.
        tap(detail.findViewById(R.id.rl_map));
        // Opened before anything has loaded, the map draws no marker and toasts that there is no
        // location.
        MapActivity map = (MapActivity) next(detail);
        assertTrue(((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());
        assertEquals("暂无位置信息", ShadowToast.getTextOfLatestToast());

        load(() -> text(detail, R.id.name).length() > 0);
        // Without a fee the page shows "0" and without a phone it shows the placeholder, and
        // tapping the phone row then starts no activity.
        assertEquals("0", text(detail, R.id.chargingStandard));
        assertEquals("暂无信息", text(detail, R.id.contactPhone));
        tap(detail.findViewById(R.id.rl_phone));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void matchIsPublishedAtAVenueOnceTheFormIsFull() {
        Map<String, Object> user = addUser("13800000041", "secret");
        // Logs in with the same three preferences that StepsTest.logIn writes.
        prefs().putString("user_id", (String) user.get("user_id"));
        prefs().putString("nick_name", (String) user.get("nick_name"));
        prefs().putBoolean("login_success", true);
        DetailPagesActivity detail = open(DetailPagesActivity.class, "id", "101");
        load(() -> text(detail, R.id.name).length() > 0);
        // The match button carries the loaded venue into the form, which opens with its name and
        // address filled in.
        tap(detail.findViewById(R.id.txt_yuesai));
        VenueYueSActivity form = (VenueYueSActivity) next(detail);
        assertEquals("西安市体育馆", text(form, R.id.tv_name));
        assertEquals("西安市新城区体育场路1号", text(form, R.id.Edit_address));

        // Each tap on publish checks the fields in order and toasts the first one missing:
        // project, then end time, then maximum number. No match is stored until the form is full.
        type(form, R.id.Edit_headline, "周六羽毛球赛");
        tap(form.findViewById(R.id.txt_yuesai));
        assertEquals("请输入运动项目", ShadowToast.getTextOfLatestToast());
        type(form, R.id.Edit_project, "羽毛球");
        tap(form.findViewById(R.id.txt_yuesai));
        assertEquals("请输入结束时间", ShadowToast.getTextOfLatestToast());
        // The end time comes from a picker dialog. Its positive button accepts the value shown,
        // and the idle runs what follows.
        tap(form.findViewById(R.id.tv_time_end));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.Edit_phone, "13800000041");
        tap(form.findViewById(R.id.txt_yuesai));
        assertEquals("请输入最多人数", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.table("matches").isEmpty());

        type(form, R.id.Edit_max, "8");
        tap(form.findViewById(R.id.txt_yuesai));
        // On success the form closes with a toast. The match row holds the typed values, with the
        // venue's name as the place and the end time as the form shows it.
        waitFor(form::isFinishing);
        assertEquals("约赛发布成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> matches = server.store.where("matches", "userId", user.get("user_id"));
        assertEquals(1, matches.size());
        assertEquals("周六羽毛球赛", matches.get(0).get("title"));
        assertEquals("西安市体育馆", matches.get(0).get("place"));
        assertEquals("羽毛球", matches.get(0).get("item"));
        assertEquals(text(form, R.id.tv_time_end), matches.get(0).get("endDate"));
        // max is stored as the integer 8, not as the typed string.
        assertEquals(8, matches.get(0).get("max"));
    }

    @Test
    public void cityRowSwitchesThePlaceTheVenueListFollows() {
        VenueFragment tab = venueTab();
        View view = tab.getView();
        ListView list = (ListView) view.findViewById(R.id.lv_venue);
        // With no location set, the tab lists from its default place, and the city stadium comes
        // first.
        load(() -> rows(list) == 5);
        assertEquals("西安市体育馆", titles(list).get(0));

        tap(view.findViewById(R.id.rl_city));
        ShadowActivity host = shadowOf(tab.getActivity());
        // The city row starts CityActivity for a result. Its intent is taken from the host's
        // queue, and the chosen city's result intent is handed back through receiveResult as the
        // system would.
        Intent pick = host.getNextStartedActivityForResult().intent;
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        tap(city.findViewById(R.id.bao_ji));
        assertTrue(city.isFinishing());
        host.receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        assertEquals("宝鸡市", text(view, R.id.tv_city));
        // The choice is both shown and kept in the region preference, and after a refresh only the
        // Baoji venue is listed.
        assertEquals("610300", prefs().getString("region"));

        ((PullToRefreshScrollView) view.findViewById(R.id.scrollView_venue)).setRefreshing();
        waitFor(() -> rows(list) == 1);
        assertEquals("宝鸡市体育馆", titles(list).get(0));
    }

    @Test
    public void venuesOfOneTypeFollowTheUsersHobbiesAndMatchVenuesAreNearestFirst() {
        Map<String, Object> user = addUser("13800000042", "secret");
        // The hobby spinner is filled from these hobbies, and three entries are waited for.
        user.put("hobby", "football,basketball");
        prefs().putString("user_id", (String) user.get("user_id"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultifunctionActivity.class)
                .putExtra("name", "体育馆").putExtra("type", "space_type_A01").putExtra("locations", XI_AN);
        MultifunctionActivity venues = Robolectric.buildActivity(MultifunctionActivity.class, intent).setup().get();
        Spinner hobbies = (Spinner) venues.findViewById(R.id.spinner4);
        ListView list = (ListView) venues.findViewById(R.id.lv_mft_data);
        load(() -> hobbies.getCount() == 3 && rows(list) > 0);
        // Choosing a hobby filters the list: basketball leaves the city stadium, while football
        // leaves nothing and toasts that nothing was found.
        select(venues.getWindow().getDecorView(), R.id.spinner4, "basketball");
        loaded();
        assertEquals(Arrays.asList("西安市体育馆"), titles(list));
        select(venues.getWindow().getDecorView(), R.id.spinner4, "football");
        loaded();
        assertEquals(0, rows(list));
        assertEquals("暂无搜索信息", ShadowToast.getTextOfLatestToast());

        // With this location set, CompetitionHall lists six venues nearest first, including the
        // Baoji one that lies beyond the tab's 30 km.
        setLocation(34.3690, 108.9410);
        CompetitionHall hall = Robolectric.buildActivity(CompetitionHall.class).setup().get();
        ListView halls = (ListView) hall.findViewById(R.id.lv_competition_hall);
        load(() -> rows(halls) == 6);
        assertEquals("城北游泳馆", titles(halls).get(0));
        assertEquals("宝鸡市体育馆", titles(halls).get(5));
        halls.getAdapter().getView(0, null, halls).findViewById(R.id.rl_multifunction).performClick();
        assertEquals("103", shadowOf(hall).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void fitnessSpaceOpensThePlacesNearTheUser() {
        setLocation(34.3690, 108.9410);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FitnessFragment()).commitNow();
        tap(host, R.id.rl_hoop);
        Activity space = next(host);
        shadowOf(Looper.getMainLooper()).idle();    // the location service reports the user's place
        tap(space, R.id.tv_space_a07);
        Intent type = shadowOf(space).getNextStartedActivity();
        assertEquals("游泳场地", type.getStringExtra("name"));
        assertEquals("space_type_A07", type.getStringExtra("type"));
        // The location 34.3690, 108.9410 is passed on as "lng,lat" with the trailing zeros
        // dropped: 108.941,34.369.
        assertEquals("108.941,34.369", type.getStringExtra("locations"));
        MultifunctionActivity venues = (MultifunctionActivity) Robolectric.buildActivity(MultifunctionActivity.class,
                type).setup().get();
        ListView venueList = (ListView) venues.findViewById(R.id.lv_mft_data);
        load(() -> rows(venueList) == 1);
        assertEquals("城北游泳馆", titles(venueList).get(0));

        // Each pair is the row to tap on the space screen and the list id of the screen that row
        // opens.
        int[][] rowsAndLists = {{R.id.tv_monitor, R.id.lv_monitor_data}, {R.id.tv_site, R.id.lv_site_data},
                {R.id.tv_turnverein, R.id.lv_turnverein_data}, {R.id.tv_competition_hall, R.id.lv_competition_hall}};
        for (int[] rowAndList : rowsAndLists) {
            tap(space, rowAndList[0]);
            Activity places = next(space);
            ListView list = (ListView) places.findViewById(rowAndList[1]);
            load(() -> rows(list) > 0);
            // CompetitionHall is checked for its order by distance from the user. The other three
            // screens are checked only for having received the user's place as their locations
            // extra.
            if (rowAndList[0] == R.id.tv_competition_hall) {
                assertEquals("城北游泳馆", titles(list).get(0));    // nearest the user first
            } else {
                assertEquals("108.941,34.369", places.getIntent().getStringExtra("locations"));
            }
            list.getAdapter().getView(0, null, list).findViewById(R.id.rl_multifunction).performClick();
            // The first row of every list opens a detail screen, judged by its class name
            // containing "Detail".
            assertTrue(shadowOf(places).getNextStartedActivity().getComponent().getClassName().contains("Detail"));
        }
    }

    @Test
    public void monitorSitesNearAPlaceAndOneSitesDetail() {
        MonitorActivity sites = open(MonitorActivity.class, "locations", XI_AN);
        ListView list = (ListView) sites.findViewById(R.id.lv_monitor_data);
        load(() -> rows(list) == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新城区国民体质监测站", text(first, R.id.tv_shangjia));
        // Each row shows a compass direction and the distance from the given place in km.
        assertEquals("东南  :  1.0公里", text(first, R.id.gongli));
        assertEquals("体质测试,骨密度", text(first, R.id.item));

        first.findViewById(R.id.rl_multifunction).performClick();
        MonitorDetailPagesActivity site = (MonitorDetailPagesActivity) next(sites);
        load(() -> text(site, R.id.siteName).length() > 0);
        assertEquals("详细地址 : 西安市新城区东新街200号", text(site, R.id.region));
        assertEquals("029-87650301", text(site, R.id.linkPhone));
        assertEquals("负责人 :  李医生", text(site, R.id.linkMan));
        assertEquals("提供体质测试、骨密度检测和运动处方。", text(site, R.id.siteContent).trim());
        tap(site.findViewById(R.id.rl_map));
        Intent map = shadowOf(site).getNextStartedActivity();
        // The map intent carries the site's coordinates as strings under lat and lng.
        assertEquals("34.344", map.getStringExtra("lat"));
        assertEquals("108.962", map.getStringExtra("lng"));
    }

    @Test
    public void monitorSiteWithoutDetailsAndAListWithoutTheServer() {
        MonitorDetailPagesActivity site = open(MonitorDetailPagesActivity.class, "id", "302");
        load(() -> text(site, R.id.siteName).length() > 0);
        // A missing phone, grade or description shows the no-info placeholder, and the grade keeps
        // its label in front.
        assertEquals("暂无信息", text(site, R.id.linkPhone));
        assertEquals("站点等级 :  暂无信息", text(site, R.id.grade));
        assertEquals("暂无信息", text(site, R.id.siteContent));

        // With the server stopped, the list screen's first load fails. The wait lasts while
        // fl_monitor is visible and ends with the network-timeout toast.
        server.stop();
        MonitorActivity sites = open(MonitorActivity.class, "locations", XI_AN);
        waitWhileTimePasses(() -> sites.findViewById(R.id.fl_monitor).getVisibility() == View.VISIBLE);
        assertEquals("网络连接超时，请检查网络!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activityStationsNearAPlaceAndOneStationsDetail() {
        ActivitySiteActivity stations = open(ActivitySiteActivity.class, "locations", XI_AN);
        ListView list = (ListView) stations.findViewById(R.id.lv_site_data);
        load(() -> rows(list) == 2);
        assertEquals(Arrays.asList("北院门社区活动站", "长乐坊社区活动站"), titles(list));
        // The second row opens the second station. Its missing contact shows the placeholder after
        // the label.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_multifunction).performClick();
        ActivityDetailPagesActivity station = (ActivityDetailPagesActivity) next(stations);
        load(() -> text(station, R.id.name).length() > 0);
        assertEquals("长乐坊社区活动站", text(station, R.id.name));
        assertEquals("活动项目 :  健步走", text(station, R.id.activeItem));
        assertEquals("活动时间 :  周一至周五 18:30-20:00", text(station, R.id.activeDay));
        assertEquals("负责人 :  暂无信息", text(station, R.id.contactor));
        assertEquals(2, ((ViewPager) ((LinearLayout) station.findViewById(R.id.llAdvertiseBoard)).getChildAt(0))
                .getAdapter().getCount());
    }

    @Test
    public void sportsAssociationsNearAPlaceAndOneAssociationsDetail() {
        TurnvereinActivity associations = open(TurnvereinActivity.class, "locations", XI_AN);
        ListView list = (ListView) associations.findViewById(R.id.lv_turnverein_data);
        load(() -> rows(list) == 2);
        assertEquals(Arrays.asList("西安市羽毛球协会", "西安市健步走协会"), titles(list));
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_multifunction).performClick();
        TurnvereinDetailPagesActivity association = (TurnvereinDetailPagesActivity) next(associations);
        load(() -> text(association, R.id.jointName).length() > 0);
        assertEquals("详细地址 : 西安市新城区体育场路1号", text(association, R.id.region));
        assertEquals("029-87650401", text(association, R.id.contactorPhone));
        assertEquals("组织全市羽毛球比赛和培训。", text(association, R.id.intro).trim());
        tap(association.findViewById(R.id.rl_map));
        MapActivity map = (MapActivity) next(association);
        // The association's map opens centred on its stored latitude.
        assertEquals(34.3505, ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus().target.latitude,
                1e-9);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void detailPagesLoadOnceTheWifiIsOnAndShowOneCarouselWhateverTheRefreshes() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // The screen, the place, its name's view, its photos, its scroll view, its server path.
        Object[][] pages = {
                {DetailPagesActivity.class, "101", R.id.name, 2, R.id.scrollView_detail_data, "fitness.jhtml"},
                {ActivityDetailPagesActivity.class, "202", R.id.name, 2, R.id.scrollView_activity_data,
                        "activeStation.jhtml"},
                {MonitorDetailPagesActivity.class, "301", R.id.siteName, 1, R.id.scrollView_monitor_data,
                        "monitorSite.jhtml"},
                {TurnvereinDetailPagesActivity.class, "401", R.id.jointName, 1, R.id.scrollView_turnerein_data,
                        "joint.jhtml"}};
        for (Object[] page : pages) {
            // A phone without mobile radio, its Wi-Fi off when the page opens: nothing loads.
            network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(false));
            // Toasts are reset so the busy toast checked below comes from this page, not from the
            // one before.
            ShadowToast.reset();
            Activity detail = open((Class<? extends Activity>) page[0], "id", (String) page[1]);
            // After the load delay with no connection, the page only toasts that the network is
            // busy and leaves its name empty.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals("网络繁忙，请稍后再试！", ShadowToast.getTextOfLatestToast());
            assertEquals("", text(detail, (int) page[2]));

            network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(true));
            PullToRefreshScrollView scroll = (PullToRefreshScrollView) detail.findViewById((int) page[4]);
            // Two pulls with Wi-Fi on: the first loads the page, and the second must not add
            // another carousel, so the board still has exactly one child.
            pull(scroll, PullToRefreshBase.Mode.PULL_FROM_START);
            pull(scroll, PullToRefreshBase.Mode.PULL_FROM_START);
            assertTrue(text(detail, (int) page[2]).length() > 0);
            LinearLayout board = (LinearLayout) detail.findViewById(R.id.llAdvertiseBoard);
            assertEquals(1, board.getChildCount());
            assertEquals(page[3], ((ViewPager) board.getChildAt(0)).getAdapter().getCount());

            // An answer without the place ends the refresh too.
            server.on((String) page[5], request -> Map.of("result", 1, "message", "成功"));
            // The wait inside pull is the check here: a result-1 answer without a record must
            // still end the refresh.
            pull(scroll, PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void placeListsAskAgainForAPageThatFailedOrCameBackEmpty() {
        // The copies give each table more rows than the ten its first page shows, so a page 2
        // exists.
        morePlaces("associations", 9);
        morePlaces("venues", 5);
        // Pages 2 fail: a network error on the associations, an empty answer on the venues.
        List<String> pagesAsked = new ArrayList<>();
        Object[][] lists = {{TurnvereinActivity.class, R.id.lv_turnverein_data, R.id.scrollView_turnverein_data},
                {CompetitionHall.class, R.id.lv_competition_hall, R.id.pull_refresh_scrollview}};
        for (Object[] screen : lists) {
            Activity places = open((Class<? extends Activity>) screen[0], "locations", XI_AN);
            ListView list = (ListView) places.findViewById((int) screen[1]);
            load(() -> rows(list) == 10);
            // The handler records the page each request asks for. It refuses the associations and
            // sends the venues an empty body.
            server.on(screen[0] == TurnvereinActivity.class ? "jointPage.jhtml" : "fitnessPage.jhtml", request -> {
                pagesAsked.add(request.param("page"));
                return screen[0] == TurnvereinActivity.class ? Map.of("result", 0, "message", "系统繁忙") : "";
            });
            PullToRefreshScrollView scroll = (PullToRefreshScrollView) places.findViewById((int) screen[2]);
            pull(scroll, PullToRefreshBase.Mode.PULL_FROM_END);
            pull(scroll, PullToRefreshBase.Mode.PULL_FROM_END);
            // Both pulls asked for page 2, so a page that failed or came back empty is asked for
            // again, not skipped, and the ten rows shown stay.
            assertEquals(Arrays.asList("2", "2"), pagesAsked);
            assertEquals(10, rows(list));
            // Cleared so that the next screen's requests are counted on their own.
            pagesAsked.clear();
        }
    }

    /** The two filtered venue lists, loaded: the gyms of one sport, and a search for gyms. */
    private Activity[] filteredVenueLists() {
        // Both screens have finished loading before they are returned, so later pulls start from a
        // shown first page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultifunctionActivity.class)
                .putExtra("name", "体育馆").putExtra("type", "space_type_A01").putExtra("locations", XI_AN);
        MultifunctionActivity venues = Robolectric.buildActivity(MultifunctionActivity.class, intent).setup().get();
        select(venues.getWindow().getDecorView(), R.id.spinner1, "乒乓球");
        loaded();
        SearchActivity search = open(SearchActivity.class, "locations", XI_AN);
        type(search, R.id.Edit, "体育馆");
        tap(search.findViewById(R.id.search));
        loaded();
        return new Activity[]{venues, search};
    }

    @Test
    public void venueListsAskAgainForAnEmptyPageOnceMoreVenuesAreThere() {
        // Five copies of the first venue. Pulling up under the filter and under the search still
        // finds page 2 empty and toasts that nothing was found.
        morePlaces("venues", 5);
        Activity[] screens = filteredVenueLists();
        int[] before = new int[2];
        for (int i = 0; i < 2; i++) {
            ListView list = (ListView) screens[i].findViewById(R.id.lv_mft_data);
            before[i] = rows(list);
            pull((PullToRefreshScrollView) screens[i].findViewById(R.id.scrollView_mft_data),
                    PullToRefreshBase.Mode.PULL_FROM_END);
            assertEquals("暂无搜索信息", ShadowToast.getTextOfLatestToast());
        }
        // Page 2 has venues now: the next pull-up asks for it again.
        morePlaces("venues", 10);
        for (int i = 0; i < 2; i++) {
            ListView list = (ListView) screens[i].findViewById(R.id.lv_mft_data);
            pull((PullToRefreshScrollView) screens[i].findViewById(R.id.scrollView_mft_data),
                    PullToRefreshBase.Mode.PULL_FROM_END);
            // More rows than before the first pull, so the empty page was not counted as read.
            assertTrue(rows(list) > before[i]);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void placeListsEndARefusedRefreshWithNoRowsShown() {
        Activity[] screens = filteredVenueLists();
        ListView[] filtered = {(ListView) screens[0].findViewById(R.id.lv_mft_data),
                (ListView) screens[1].findViewById(R.id.lv_mft_data)};
        // Both filtered lists must show rows before any refusal, so their later emptiness comes
        // from the refusal.
        waitWhileTimePasses(() -> filtered[0].getChildCount() > 0 && filtered[1].getChildCount() > 0);
        // The screen, its list, its scroll view, its server path.
        Object[][] lists = {
                {ActivitySiteActivity.class, R.id.lv_site_data, R.id.scrollView_site_data, "activeStationPage.jhtml"},
                {MonitorActivity.class, R.id.lv_monitor_data, R.id.scrollView_monitor_data, "monitorSitePage.jhtml"},
                {TurnvereinActivity.class, R.id.lv_turnverein_data, R.id.scrollView_turnverein_data, "jointPage.jhtml"},
                {CompetitionHall.class, R.id.lv_competition_hall, R.id.pull_refresh_scrollview, "fitnessPage.jhtml"}};
        for (Object[] screen : lists) {
            Activity places = open((Class<? extends Activity>) screen[0], "locations", XI_AN);
            ListView list = (ListView) places.findViewById((int) screen[1]);
            load(() -> rows(list) > 0 && list.getChildCount() > 0);
            // This screen's page path now refuses, and a reload from the start must end with no
            // rows drawn.
            server.on((String) screen[3], request -> Map.of("result", 0, "message", "系统繁忙"));
            pull((PullToRefreshScrollView) places.findViewById((int) screen[2]), PullToRefreshBase.Mode.PULL_FROM_START);
            waitWhileTimePasses(() -> list.getChildCount() == 0);
        }

        // A new filter and a new search, refused as well.
        select(screens[0].getWindow().getDecorView(), R.id.spinner1, "羽毛球");
        loaded();
        tap(screens[1].findViewById(R.id.search));
        loaded();
        // Both filtered lists must end with no rows drawn, as the list screens above did.
        waitWhileTimePasses(() -> filtered[0].getChildCount() == 0 && filtered[1].getChildCount() == 0);
    }
}
