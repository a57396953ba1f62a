/*
 * Robolectric tests that log a user in through LoginActivity against LocalServer, open the
 * drawer's ticket pages and follow a purchase into MakePaymentActivity. The lists arrive over
 * HTTP, so tickets polls until a tab shows the expected titles. credit reads the user's coins and
 * airtime from the server's profile API before and after each purchase. Free tickets are credited
 * as soon as the buy button is pressed; paid ones go through PayPal's PaymentActivity, and only an
 * approved confirmation changes the credit.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.MakePaymentActivity;
import com.beltavia.Fragment.BoradcastingAirTimeTicket;
import com.beltavia.Fragment.HomeFragment;
import com.beltavia.Fragment.TicketFragment;
import com.beltavia.Login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

/** Issue 7: tickets from the drawer, and buying them (free, unpaid, approved). */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    @Before
    public void server() {
        LocalServer.get();
    }

    /**
     * Set by the helpers; buy uses dashboard to find the intent a row click started.
     */
    private Dashboard dashboard;
    private RecyclerView air, votes;

    /** Leo opens "Ticket" in the drawer: air-time tickets on the first tab, vote tickets on the second. */
    private void openTickets() {
        dashboard = loggedIn("leo@beltavia.test", "leo12345");
        CompetitionTest.drawer(dashboard, R.id.Ticket);
        air = tickets(dashboard, BoradcastingAirTimeTicket.class, "Air time trial", "Air time");
        // The second tab holds the vote tickets.
        dashboard.findViewById(R.id.tab2).performClick();
        votes = tickets(dashboard, TicketFragment.class, "Free vote", "10 votes");
    }

    /** Logs in through LoginActivity and opens the Dashboard it starts. */
    static Dashboard loggedIn(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Login is answered over HTTP, so this waits for LoginActivity to finish before taking the
        // Dashboard intent it started.
        LocalServer.waitFor(login::isFinishing);
        return Robolectric.buildActivity(Dashboard.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** A GET to the server replacement, as JSON. */
    static JsonObject get(String path) throws Exception {
        // Sends no API key headers, unlike StreamDevices.get.
        try (InputStreamReader in = new InputStreamReader(new URL(LocalServer.get().url() + path).openStream())) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    private static int credit(String user, String kind) throws Exception {
        // Reads data.profile.<kind> as an integer; the tests pass user "2".
        return get("/i-singworld/public/api/profile/" + user).getAsJsonObject("data")
                .getAsJsonObject("profile").get(kind).getAsInt();
    }

    private static RecyclerView tickets(Dashboard dashboard, Class<? extends Fragment> page, String... titles) {
        RecyclerView[] list = new RecyclerView[1];
        LocalServer.waitFor(() -> {
            // Searches the child fragments of the fragment in R.id.frame. A list counts only once
            // its page has a view and shows exactly the given titles, in order.
            for (Fragment f : dashboard.getSupportFragmentManager().findFragmentById(R.id.frame).getChildFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) list[0] = f.getView().findViewById(R.id.recyclerview_tickets);
            }
            return list[0] != null && List.of(titles).equals(CompetitionTest.texts(list[0], R.id.tvtitle));
        });
        return list[0];
    }

    /** Picks a drawer item and runs its fragment transaction, without letting HTTP answers in. */
    static void choose(Dashboard dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Commits the fragment change without idling the main looper, so queued HTTP answers are
        // not delivered yet.
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }

    /** Goes Home, then lets in the answers to what the screen left behind asked; only Home's fragment stays. */
    static void leaveForHome(Dashboard dashboard) throws InterruptedException {
        choose(dashboard, R.id.nav_home);
        // The 500 ms let answers to the old screen's requests reach the main looper's queue; idle
        // then delivers them.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only fragments from the app's own package count, so library fragments don't affect the
        // check; the ticket pages must be gone.
        assertEquals(List.of(HomeFragment.class), dashboard.getSupportFragmentManager().getFragments().stream()
                .map(Object::getClass).filter(c -> c.getPackage() == HomeFragment.class.getPackage())
                .collect(Collectors.toList()));
    }

    @Test
    public void leavingTheTicketsBeforeTheirListsArriveTakesThePagesAlong() throws Exception {
        dashboard = loggedIn("leo@beltavia.test", "leo12345");
        choose(dashboard, R.id.Ticket);
        // The pager is measured before leaving, so the test also covers pages laid out while their
        // lists are still on the way.
        dashboard.findViewById(R.id.pager).measure(0, 0);
        leaveForHome(dashboard);
    }

    /** Opens the ticket row and the MakePaymentActivity it starts. */
    private MakePaymentActivity buy(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        // The row click starts MakePaymentActivity from the Dashboard, and its intent carries the
        // ticket's extras.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(MakePaymentActivity.class, intent).setup().get();
    }

    @Test
    public void bothTicketTabsListTheServersTicketsAndOpenPayment() {
        openTickets();
        assertEquals("10 Vote", ((TextView) votes.getChildAt(1).findViewById(R.id.tvtime)).getText().toString());

        MakePaymentActivity pay = buy(votes, 1);
        Intent extras = pay.getIntent();
        // Extras are read as tag, price, sku, id: tag "1" for vote tickets and "2" for air-time
        // tickets.
        assertEquals(List.of("1", "2", "vote_10", "2"), List.of(extras.getStringExtra("tag"), extras.getStringExtra("price"),
                extras.getStringExtra("sku"), extras.getStringExtra("id")));
        assertEquals("2$", ((TextView) pay.findViewById(R.id.price)).getText().toString());
        extras = buy(air, 1).getIntent();
        assertEquals(List.of("2", "3", "air_2", "4"), List.of(extras.getStringExtra("tag"), extras.getStringExtra("price"),
                extras.getStringExtra("sku"), extras.getStringExtra("id")));
    }

    @Test
    public void freeTicketsAreCreditedAtOnceToVotesOrAirtime() throws Exception {
        openTickets();
        // Credits are compared with their values at the start, so state left by other tests does
        // not matter.
        int coins = credit("2", "coins"), airtime = credit("2", "airtime");

        // Row 0 on each tab is free; the pay button has id login_button.
        buy(votes, 0).findViewById(R.id.login_button).performClick();
        LocalServer.waitFor(() -> "Votes added to your account".equals(ShadowToast.getTextOfLatestToast()));
        // The free vote ticket adds 1 coin, and the free air ticket then adds 120 airtime.
        assertEquals(List.of(coins + 1, airtime), List.of(credit("2", "coins"), credit("2", "airtime")));

        buy(air, 0).findViewById(R.id.login_button).performClick();
        LocalServer.waitFor(() -> "Airtime added to your account".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(coins + 1, airtime + 120), List.of(credit("2", "coins"), credit("2", "airtime")));
    }

    /** Pays through the PayPal stand-in, which answers unpaid, and hands its answer back to MakePaymentActivity. */
    private static void payPal(MakePaymentActivity pay) {
        pay.findViewById(R.id.login_button).performClick();
        // The button starts PaymentActivity for a result.
        Intent intent = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        Activity paypal = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // PaymentActivity finishes as soon as it is set up, and its result code and intent go back
        // to the payment screen as an activity result.
        assertTrue(paypal.isFinishing());
        shadowOf(pay).receiveResult(intent, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
    }

    /** The test, not the stand-in, hands MakePaymentActivity an approved PayPal confirmation. */
    private static void approved(MakePaymentActivity pay) {
        pay.findViewById(R.id.login_button).performClick();
        Intent intent = shadowOf(pay).getNextStartedActivityForResult().intent;
        // The parcel holds one JSON string with state approved; rewinding to position 0 lets
        // CREATOR read it from the start, and the parcel is recycled once read.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("{\"response\":{\"id\":\"PAY-1\",\"state\":\"approved\",\"intent\":\"sale\","
                + "\"create_time\":\"2026-12-18T10:00:00Z\"}}");
        parcel.setDataPosition(0);
        PaymentConfirmation confirmation = PaymentConfirmation.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // RESULT_OK, with the confirmation under EXTRA_RESULT_CONFIRMATION.
        shadowOf(pay).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation));
    }

    @Test
    public void paidTicketsAreCreditedOnlyWhenPayPalApproves() throws Exception {
        openTickets();
        int coins = credit("2", "coins"), airtime = credit("2", "airtime");

        payPal(buy(votes, 1));
        // An unpaid answer is logged under the tag paymentExample and leaves the credits as they
        // were.
        assertEquals("The user canceled.", ShadowLog.getLogsForTag("paymentExample").get(0).msg);
        assertEquals(List.of(coins, airtime), List.of(credit("2", "coins"), credit("2", "airtime")));

        approved(buy(votes, 1));
        LocalServer.waitFor(() -> "Votes added to your account".equals(ShadowToast.getTextOfLatestToast()));
        // An approved 10-vote ticket adds 10 coins, and the approved air ticket adds 120 airtime.
        assertEquals(List.of(coins + 10, airtime), List.of(credit("2", "coins"), credit("2", "airtime")));
        approved(buy(air, 1));
        LocalServer.waitFor(() -> "Airtime added to your account".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(coins + 10, airtime + 120), List.of(credit("2", "coins"), credit("2", "airtime")));
    }
}
