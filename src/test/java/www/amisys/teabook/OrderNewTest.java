package www.amisys.teabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
public class OrderNewTest {

    @Rule
    public StandIn standIn = new StandIn();

    OrderNew order;
    ListView list;

    @Before
    public void openOrderNew() throws Exception {
        SignIn.SignId = "10";
        SignIn.CustSignId = "10";
        // SignName is set here because the saved order carries it as the customer name, asserted
        // later as om_custname.
        SignIn.SignName = "Asha";
        order = Robolectric.setupActivity(OrderNew.class);
        list = order.findViewById(R.id.lstorderlist1);
        StandIn.waitFor(() -> list.getAdapter() != null);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void placesAnOrder() throws Exception {
        MyListAdapter items = (MyListAdapter) list.getAdapter();
        // Without select-all, only the two items that have a rate for customer 10 are listed.
        assertEquals(2, items.getCount());
        View row = items.getView(0, null, list);
        assertEquals("Masala Tea", text(row, R.id.lbl1));
        assertEquals("18.0", text(row, R.id.lbl3));
        assertEquals("Lemon Tea", items.getItem(1).ProductName);

        row.findViewById(R.id.btnplus).performClick();
        row.findViewById(R.id.btnplus).performClick();
        // Two taps up and one down leave a quantity of 1, so the row total is 1 × 18.0 = 18.0.
        row.findViewById(R.id.btnminus).performClick();
        assertEquals("1", text(row, R.id.txto1));
        assertEquals("18.0", text(row, R.id.lbltotal5));

        order.findViewById(R.id.dtpdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March because DatePicker months are zero-based, which gives 15-03-2026.
        picker.updateDate(2026, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15-03-2026", text(order.getWindow().getDecorView(), R.id.dtpdate));

        order.findViewById(R.id.btnordersave).performClick();
        // After a successful save the screen replaces its item list; a new adapter marks that the
        // save has finished.
        StandIn.waitFor(() -> list.getAdapter() != items);
        assertEquals("Order Placed Successfully", ShadowToast.getTextOfLatestToast());

        // The order is read back for exactly the picked date, with status Pending.
        JSONArray orders = new JSONArray(StandIn.call("read_order.php?signid=10&search=&custid=10"
                + "&fromdate=15-03-2026&todate=15-03-2026&status=Pending", null));
        assertEquals(1, orders.length());
        JSONObject placed = orders.getJSONObject(0);
        assertEquals("Masala Tea x 1", placed.getString("Detail1"));
        assertEquals("1 x 18.0", placed.getString("SDetail1"));
        assertEquals("18.0", placed.getString("totalamt"));
        assertEquals("Asha", placed.getString("om_custname"));
    }

    @Test
    public void typedQuantityCountsForItsOwnRow() {
        MyListAdapter items = (MyListAdapter) list.getAdapter();
        View row = items.getView(0, null, list);
        // The row view from position 0 is recycled for position 1. Typing must then update only
        // item 1, not the item the view was first bound to.
        items.getView(1, row, list);
        ((EditText) row.findViewById(R.id.txto1)).setText("3");
        assertEquals(0, items.getItem(0).CartQuantity);
        assertEquals(3, items.getItem(1).CartQuantity);
        // 72.0 is 3 × 24.0, the price of item 1.
        assertEquals("72.0", text(row, R.id.lbltotal5));
    }

    @Test
    public void unreachableServiceNeitherPlacesNorLoads() {
        MyListAdapter items = (MyListAdapter) list.getAdapter();
        // One unit is added first so the save has something to send.
        items.getView(0, null, list).findViewById(R.id.btnplus).performClick();
        standIn.service.stop();
        // Queued tasks run inline, so the failed request completes before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        order.findViewById(R.id.btnordersave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Order not Placed", ShadowToast.getTextOfLatestToast());

        // A screen opened while the service is down gets no item list. Pressing save there must
        // not finish it.
        OrderNew offline = Robolectric.setupActivity(OrderNew.class);
        shadowOf(Looper.getMainLooper()).idle();
        offline.findViewById(R.id.btnordersave).performClick();
        assertFalse(offline.isFinishing());
    }

    @Test
    public void selectAllAndQuantityFloor() throws Exception {
        MyListAdapter rated = (MyListAdapter) list.getAdapter();
        View row = rated.getView(1, null, list);
        // Pressing minus at 0 keeps the quantity at 0 and the total at 0.0.
        row.findViewById(R.id.btnminus).performClick();
        assertEquals("0", text(row, R.id.txto1));
        assertEquals("0.0", text(row, R.id.lbltotal5));

        ((CheckBox) order.findViewById(R.id.chkselectall)).setChecked(true);
        StandIn.waitFor(() -> list.getAdapter() != rated);
        MyListAdapter all = (MyListAdapter) list.getAdapter();
        assertEquals(4, all.getCount());
        assertEquals("Green Tea", all.getItem(1).ProductName);
        assertEquals(30.0, all.getItem(1).ProductPrice, 0);
        assertEquals(24.0, all.getItem(2).ProductPrice, 0);
    }

    @Test
    public void rowsShowTheItemPictures() throws Exception {
        MyListAdapter items = (MyListAdapter) list.getAdapter();
        ImageView picture = items.getView(0, null, list).findViewById(R.id.imageView11);
        // Pictures load asynchronously, so the test waits until a drawable is set on the row's
        // image.
        StandIn.waitFor(() -> picture.getDrawable() != null);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());

        items.getItem(1).Strpath = CMS_Global.url + "images/items/missing.png";
        ImageView none = items.getView(1, null, list).findViewById(R.id.imageView11);
        StandIn.waitFor(() -> none.getDrawable() != null);
        // A missing picture still sets a drawable, but its bitmap is null.
        assertNull(((BitmapDrawable) none.getDrawable()).getBitmap());
    }
}
