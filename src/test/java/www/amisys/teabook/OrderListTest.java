package www.amisys.teabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Rule
    public StandIn standIn = new StandIn();

    OrderList orders;
    ListView list;
    String today;

    @Before
    public void openOrderList() throws Exception {
        // The signed-in ids are set as static fields before the screen starts, so its requests
        // concern customer 10, the custid that placeOrder and the direct calls use.
        SignIn.SignId = "10";
        SignIn.CustSignId = "10";
        orders = Robolectric.setupActivity(OrderList.class);
        list = orders.findViewById(R.id.lstorderlist);
        // The first load is asynchronous, and the adapter exists only once its result has reached
        // the main thread.
        StandIn.waitFor(() -> list.getAdapter() != null);
        today = ((TextView) orders.findViewById(R.id.dtpOrderfrom)).getText().toString();
    }

    /** Places a one-line order for today through insert_order.php and answers its number. */
    String placeOrder(String status) throws Exception {
        // One line of 2 at a rate of 24.0 gives the total of 48.0. The status given sets the
        // stored order's status.
        JSONObject line = new JSONObject().put("status", status).put("remarks", "").put("itemid", "3")
                .put("custid", "10").put("itemname", "Lemon Tea").put("custname", "Asha").put("localtime", "09:15")
                .put("rate", "24.0").put("qty", "2").put("total", "48.0").put("orderdate", today);
        // The array travels URL-encoded in a single form field named jsonorder.
        String form = "jsonorder=" + URLEncoder.encode(new JSONArray().put(line).toString(), "UTF-8");
        return StandIn.call("insert_order.php?signid=10", form);
    }

    /**
     * The wait succeeds only when a new adapter object is installed. If the action never triggers
     * a reload, StandIn.waitFor throws after 10 seconds.
     */
    void reloadWith(Runnable action) throws Exception {
        ListAdapter before = list.getAdapter();
        action.run();
        StandIn.waitFor(() -> list.getAdapter() != before);
    }

    void selectStatus(int position) throws Exception {
        reloadWith(() -> ((Spinner) orders.findViewById(R.id.spinner_status)).setSelection(position));
    }

    void pickDate(int viewId, int year, int month, int day) {
        orders.findViewById(viewId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener's update reach the field before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        // A null convertView makes each call inflate a fresh row, so no state carries over from an
        // earlier binding.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int background(View row) {
        // The cast requires the row's background to be a plain colour; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void listsOrdersByDateAndStatus() throws Exception {
        // DatePicker months are zero-based, so 7 is August, which is why the row shows 01-08-2026.
        pickDate(R.id.dtpOrderfrom, 2026, 7, 1);
        pickDate(R.id.dtpOrderto, 2026, 7, 1);
        reloadWith(() -> orders.findViewById(R.id.btnshoworder).performClick());
        assertEquals(0, list.getAdapter().getCount());

        // Status position 2 is expected to list delivered orders, which show status T.
        selectStatus(2);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(0);
        assertEquals("Asha", text(row, R.id.txtname));
        assertEquals("Masala Tea x 2", text(row, R.id.txtdescription));
        assertEquals("2 x 18", text(row, R.id.txtdescription2));
        assertEquals("1", text(row, R.id.txtorderid));
        assertEquals("01-08-2026", text(row, R.id.txtamount1));
        assertEquals("10:30", text(row, R.id.txtamount2));
        assertEquals("Rs.36.0", text(row, R.id.txtamount3));
        assertEquals("T", text(row, R.id.txtstatus));
        assertEquals(Color.parseColor("#b3ffcc"), background(row));
    }

    @Test
    public void cancelsAPendingOrder() throws Exception {
        // The new order is pending (F) and dated today, so it appears under the screen's default
        // filter.
        String orderno = placeOrder("F");
        reloadWith(() -> orders.findViewById(R.id.btnshoworder).performClick());
        View row = row(0);
        assertEquals(orderno, text(row, R.id.txtorderid));

        row.findViewById(R.id.imgcancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want cancel this order? ", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Confirming the cancel triggers a reload, so the button press runs inside reloadWith.
        reloadWith(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals("Order cancelled Successfully", ShadowToast.getTextOfLatestToast());
        // Once cancelled, the order no longer matches the current filter, which leaves the list
        // empty.
        assertEquals(0, list.getAdapter().getCount());

        // Position 3 is expected to list cancelled orders, where the same order number now shows
        // C.
        selectStatus(3);
        row = row(0);
        assertEquals(orderno, text(row, R.id.txtorderid));
        assertEquals("C", text(row, R.id.txtstatus));
        assertEquals(Color.parseColor("#ffb3b3"), background(row));
    }

    @Test
    public void cancelFailsWhenTheServiceIsDown() throws Exception {
        placeOrder("F");
        placeOrder("F");
        reloadWith(() -> orders.findViewById(R.id.btnshoworder).performClick());
        row(0).findViewById(R.id.imgcancel).performClick();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first cancel succeeds while the service is up. This leaves the second pending order
        // in row 0 for the offline attempt.
        reloadWith(() -> first.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("Order cancelled Successfully", ShadowToast.getTextOfLatestToast());

        standIn.service.stop();
        // Running queued tasks inline makes the request fail at once instead of on a pool thread.
        // Idling the looper then delivers the failure toast without any waiting loop.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        row(0).findViewById(R.id.imgcancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You can not cancel this order", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelRefusedOrDeclinedAndAddMenu() throws Exception {
        placeOrder("F");
        placeOrder("T");
        StandIn.call("cancel_order.php?signid=10&orderno=" + placeOrder("F"), "");
        // Position 0 is expected to show every status, so all three rows are listed.
        selectStatus(0);
        assertEquals(3, list.getAdapter().getCount());

        row(0).findViewById(R.id.imgcancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new JSONArray(StandIn.call("read_order.php?signid=10&search=&custid=10&fromdate="
                + today + "&todate=" + today + "&status=Pending", null)).length());

        // Rows are expected in the order they were placed: row 2 is the cancelled one and row 1
        // the delivered one.
        row(2).findViewById(R.id.imgcancel).performClick();
        assertEquals("this is  cancel order", ShadowToast.getTextOfLatestToast());
        row(1).findViewById(R.id.imgcancel).performClick();
        assertEquals("You can not cancel this order", ShadowToast.getTextOfLatestToast());
        // Neither refused row opened a dialog, so the latest dialog is still the one declined
        // above.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        shadowOf(orders).clickMenuItem(R.id.action_add);
        assertEquals(OrderNew.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        // The add menu item opens the new-order screen and finishes this list.
        assertTrue(orders.isFinishing());
    }
}
