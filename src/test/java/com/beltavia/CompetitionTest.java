/*
 * Drives the Dashboard's navigation drawer under Robolectric and checks four areas: the country
 * grid with its video, each country's competitions and winners, the past-events search with its
 * zoom dialog, and sponsors by category. Each test starts from a fresh Dashboard built in the
 * @Before method after LocalServer.get(). A test then opens a screen with drawer(), waits for a
 * list's rows with shows(), and taps a laid-out row with tap(). The static helpers take any
 * activity, so they also work on PastCompetitiondeatils, which the tests build themselves from the
 * intent the Dashboard started.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.PastCompetitiondeatils;
import com.beltavia.Fragment.PastEventActivity;
import com.jsibbold.zoomage.ZoomageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 6: countries, competitions, past events and sponsors, from the Dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

    /**
     * The controller is kept next to the activity so that tests can drive the lifecycle later,
     * with pause/resume or pause/stop/destroy.
     */
    private ActivityController<Dashboard> controller;
    private Dashboard dashboard;

    @Before
    public void openDashboard() {
        // This runs before setup(), which takes the Dashboard through create, start and resume.
        // The call is in place before the activity's first load.
        LocalServer.get();
        controller = Robolectric.buildActivity(Dashboard.class).setup();
        dashboard = controller.get();
    }

    /**
     * Triggers the menu item by id, as if it were chosen in the drawer. It then idles the main
     * looper so that posted work, such as fragment changes, has run before the caller looks up
     * views.
     */
    static void drawer(Dashboard dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the recycler view with this id shows these texts in this text view, one per row. */
    static void shows(android.app.Activity activity, int list, int text, String... expected) {
        // texts() returns null until the list is ready, and List.equals(null) is false, so a list
        // that isn't ready keeps the wait going. With no expected strings, this waits for a bound
        // list with zero items and zero children.
        LocalServer.waitFor(() -> List.of(expected).equals(texts(activity.findViewById(list), text)));
    }

    static List<String> texts(RecyclerView r, int text) {
        List<String> out = new ArrayList<>();
        // Returns null unless the RecyclerView exists, has an adapter, and has every item laid out
        // as a child. A list with 5 items but only 4 children gives null, so only lists that fit
        // on screen can match.
        if (r == null || r.getAdapter() == null || r.getChildCount() != r.getAdapter().getItemCount()) return null;
        for (int i = 0; i < r.getChildCount(); i++) out.add(((TextView) r.getChildAt(i).findViewById(text)).getText().toString());
        return out;
    }

    /**
     * row is a child index, not an adapter position. The two match here only because shows() first
     * waited until every item was a child of the unscrolled list.
     */
    static void tap(android.app.Activity activity, int list, int row) {
        ((RecyclerView) activity.findViewById(list)).getChildAt(row).performClick();
    }

    /**
     * The four countries always arrive in this order, so row 0 is Portugal, 1 Korea, 2 Taiwan and
     * 3 France.
     */
    private void openCountry(int row) {
        drawer(dashboard, R.id.nav_Competition);
        shows(dashboard, R.id.recyclerview_country, R.id.countyname, "Portugal", "Korea", "Taiwan", "France");
        tap(dashboard, R.id.recyclerview_country, row);
    }

    @Test
    public void countriesShowWithFlagsAndOpenTheirPastEvents() {
        drawer(dashboard, R.id.nav_Competition);
        WebView web = dashboard.findViewById(R.id.youtube_view);
        assertEquals("https://www.youtube.com/embed/vU_2uXpgCjA", shadowOf(web).getLastLoadedUrl());
        // Pausing and resuming the activity must reach the embedded WebView's own onPause and
        // onResume.
        controller.pause().resume();
        assertTrue(shadowOf(web).wasOnPauseCalled() && shadowOf(web).wasOnResumeCalled());
        shows(dashboard, R.id.recyclerview_country, R.id.countyname, "Portugal", "Korea", "Taiwan", "France");
        RecyclerView grid = dashboard.findViewById(R.id.recyclerview_country);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView flag = grid.getChildAt(0).findViewById(R.id.countyflag);
        // The flag loads later, so the test waits for a BitmapDrawable before it reads the decoded
        // width.
        LocalServer.waitFor(() -> flag.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) flag.getDrawable()).getBitmap().getWidth());

        tap(dashboard, R.id.recyclerview_country, 1);
        // The past-event page appears only after the tap has been handled, so the test waits for
        // its pager view to exist.
        LocalServer.waitFor(() -> dashboard.findViewById(R.id.pager) != null);
        PastEventActivity page = (PastEventActivity) dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Row 1 (Korea) passes its id to the fragment as the string "2" in the "id" argument.
        assertEquals("2", page.getArguments().getString("id"));
    }

    @Test
    public void aCountrysCompetitionOpensItsDetailsAndWinners() {
        openCountry(0);
        shows(dashboard, R.id.recyclerview_competition, R.id.tvEventname, "Lisbon Voice 2023", "Porto Live 2022");
        tap(dashboard, R.id.recyclerview_competition, 0);

        // Robolectric records the started intent but does not launch the activity, so the next
        // line builds the details activity from that same intent.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PastCompetitiondeatils.class.getName(), next.getComponent().getClassName());
        PastCompetitiondeatils details = Robolectric.buildActivity(PastCompetitiondeatils.class, next).setup().get();
        // The details activity reuses the id recyclerview_competition, here for the list of
        // winners.
        shows(details, R.id.recyclerview_competition, R.id.tvname, "Ava Stone", "Rui Lopes");
        RecyclerView winners = details.findViewById(R.id.recyclerview_competition);
        assertEquals("2nd", ((TextView) winners.getChildAt(1).findViewById(R.id.tvplace)).getText().toString());
        String[] shown = new String[4];
        int[] ids = {R.id.tvEventname, R.id.tvDate, R.id.tvLocation, R.id.tvdiscription};
        // Reads the name, date, location and description views in the order given by ids. The
        // description shows its raw HTML tags as text.
        for (int i = 0; i < 4; i++) shown[i] = ((TextView) details.findViewById(ids[i])).getText().toString();
        assertEquals(List.of("Lisbon Voice 2023", "2023-06-10", "Lisbon", "<p>National singing finals.</p>"), List.of(shown));
        ImageView image = details.findViewById(R.id.image);
        LocalServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void eachCountryShowsOnlyItsOwnCompetitions() {
        openCountry(1);
        // Korea lists only its own single competition and none of Portugal's two.
        shows(dashboard, R.id.recyclerview_competition, R.id.tvEventname, "Seoul Stage 2023");
        tap(dashboard, R.id.recyclerview_competition, 0);
        PastCompetitiondeatils details = Robolectric.buildActivity(PastCompetitiondeatils.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        shows(details, R.id.recyclerview_competition, R.id.tvname, "Leo Park");

        openCountry(3);
        // For France (row 3) the message is a view inside the layout, not a Toast. The wait needs
        // the view to both exist and be visible.
        LocalServer.waitFor(() -> dashboard.findViewById(R.id.toastmsg) != null
                && dashboard.findViewById(R.id.toastmsg).getVisibility() == View.VISIBLE);
        assertEquals("No Competition Found", ((TextView) dashboard.findViewById(R.id.toastmsg)).getText().toString());
    }

    @Test
    public void pastEventsSearchByYearAndTypeAndZoomAnImage() {
        openCountry(0);
        // The past-events tab exists only once the country page has loaded.
        LocalServer.waitFor(() -> dashboard.findViewById(R.id.tab_past_events) != null);
        dashboard.findViewById(R.id.tab_past_events).performClick();
        Spinner years = dashboard.findViewById(R.id.spnyear), types = dashboard.findViewById(R.id.spntype);
        LocalServer.waitFor(() -> years.getAdapter() != null);
        assertEquals(List.of("2022", "2023", "2024"), texts(years));
        assertEquals(List.of("National", "International"), texts(types));
        // the year's list loads as soon as a year is chosen (first 2022, National); search loads the chosen type
        shows(dashboard, R.id.recyclerview_events, R.id.videoname, "Spring Gala");
        // The type listener is allowed to run before the year changes. The year change then loads
        // 2023 with International, which shows "Fan Meeting".
        types.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        years.setSelection(1);
        shows(dashboard, R.id.recyclerview_events, R.id.videoname, "Fan Meeting");
        types.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With the type set back to National, the search reloads 2023 as National, which shows
        // "Grand Final".
        dashboard.findViewById(R.id.btnsearch).performClick();
        shows(dashboard, R.id.recyclerview_events, R.id.videoname, "Grand Final");

        tap(dashboard, R.id.recyclerview_events, 0);
        // Tapping an event opens a dialog rather than an activity, so it is fetched from
        // ShadowDialog.
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        ZoomageView image = zoom.findViewById(R.id.image);
        LocalServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        zoom.findViewById(R.id.close).performClick();
        assertTrue(shadowOf(zoom).hasBeenDismissed());

        years.setSelection(2);
        // 2024 has no events, and shows() with no expected texts waits until the list is bound and
        // empty.
        shows(dashboard, R.id.recyclerview_events, R.id.videoname);
    }

    /**
     * This is an overload of texts() picked by the Spinner argument. It asks the adapter to build
     * a fresh view for each position. A row that is itself a TextView is read directly; otherwise
     * its texttt child is read.
     */
    private static List<String> texts(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View row = spinner.getAdapter().getView(i, null, spinner);
            out.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.texttt))).getText().toString());
        }
        return out;
    }

    @Test
    public void aSecondCountryAfterTheDrawerShowsBothPagesAgain() {
        openCountry(0);
        shows(dashboard, R.id.recyclerview_competition, R.id.tvEventname, "Lisbon Voice 2023", "Porto Live 2022");
        // Opening a second country replaces the pages of the first: Korea's single competition is
        // shown, and the year spinner is there again.
        openCountry(1);
        shows(dashboard, R.id.recyclerview_competition, R.id.tvEventname, "Seoul Stage 2023");
        assertNotNull(dashboard.findViewById(R.id.spnyear));
        // the pages leave with their country, none stays behind in the activity
        drawer(dashboard, R.id.Sponsors);
        // After the Sponsors screen opens, the fragment manager holds no fragment whose simple
        // class name starts with "Past".
        assertTrue(dashboard.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f.getClass().getSimpleName().startsWith("Past")));
    }

    /** Leaving before the countries, or a country's empty competitions (France), arrive. */
    @Test
    public void leavingBeforeTheListsArriveKeepsTheAppRunning() {
        TicketTest.choose(dashboard, R.id.nav_Competition);
        // The dialog that is latest right after Competition is chosen is kept. After the switch to
        // Sponsors, the test waits until it is no longer showing.
        Dialog countries = ShadowDialog.getLatestDialog();
        TicketTest.choose(dashboard, R.id.Sponsors);
        LocalServer.waitFor(() -> !countries.isShowing());

        openCountry(3);
        // only until its competitions are asked for, then the user leaves the app
        for (int i = 0; i < 1000 && dashboard.findViewById(R.id.toastmsg) == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // Snapshot of the dialogs shown before the activity is destroyed. Each must end up not
        // showing.
        List<Dialog> loading = new ArrayList<>(ShadowDialog.getShownDialogs());
        controller.pause().stop().destroy();
        LocalServer.waitFor(() -> loading.stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void sponsorsOfTheChosenCategoryOpenTheirLinks() throws Exception {
        drawer(dashboard, R.id.Sponsors);
        Spinner categories = dashboard.findViewById(R.id.spntype);
        LocalServer.waitFor(() -> categories.getAdapter() != null);
        assertEquals(List.of("Gold", "Silver"), texts(categories));
        shows(dashboard, R.id.recyclerview_events, R.id.tvtitle, "Sound Co", "Stage Lights");
        tap(dashboard, R.id.recyclerview_events, 1);
        // Row 1 (Stage Lights) has no website, so tapping it shows this toast.
        assertEquals("There is no website link of sponser website", ShadowToast.getTextOfLatestToast());

        categories.setSelection(1);
        shows(dashboard, R.id.recyclerview_events, R.id.tvtitle, "Cafe Aria");
        tap(dashboard, R.id.recyclerview_events, 0);
        Intent view = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Cafe Aria's link opens as an ACTION_VIEW intent carrying its URL.
        assertEquals("https://sponsor.example/cafe", view.getDataString());

        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. The same tap must then end in the no-link toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The earlier identical toast is cleared so that the assertion sees only the toast from
        // this tap.
        ShadowToast.reset();
        tap(dashboard, R.id.recyclerview_events, 0);
        assertEquals("There is no website link of sponser website", ShadowToast.getTextOfLatestToast());
        // Calls the category listener directly with a null view, position 0 and id 1.
        categories.getOnItemSelectedListener().onItemSelected(categories, null, 0, 1);
        TicketTest.leaveForHome(dashboard);
    }
}
