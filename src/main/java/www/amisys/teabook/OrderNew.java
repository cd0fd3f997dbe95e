/*
 * Lets a signed-in user pick an order date and item quantities, then posts the order to the
 * server. onCreate wires up the date field, the select-all checkbox and the save button. fill_list
 * builds a read URL from SignIn's static ids and the checkbox state, getJSON fetches it off the
 * main thread, and loadIntoListView replaces the product list and adapter. Save reads quantities
 * back out of the adapter, serialises rows with a positive quantity into one JSON array and hands
 * it to InsertData for a form POST. It then starts a list reload without waiting for the POST.
 */
package www.amisys.teabook;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNew extends AppCompatActivity {

    ListView listView;
    Spinner sp;
    TextView morderdate;
    CheckBox checkbox;
    /**
     * orderdate holds the dd-MM-yyyy text last read from morderdate; LocalTime holds the HH:mm
     * time computed in Save.
     */
    String LocalTime,currentdate,orderdate;
    /**
     * Shared by the initial date in onCreate and by onDateSet, so each pick moves this calendar to
     * the chosen day.
     */
    Calendar cal;
    SimpleDateFormat CurrentTime;
    SimpleDateFormat month_date;
    DatePickerDialog dtpdialog;
    DatePickerDialog.OnDateSetListener objDatePickerDialog;

    /**
     * Rebuilt as a new list on each load; Save reads quantities through the adapter's own list,
     * not through this field.
     */
    ArrayList<Product> lstproducts = new ArrayList<Product>();
    /**
     * Copies of the rows with a positive quantity from the latest Save; cleared at the start of
     * each Save.
     */
    ArrayList<Product> lstproductOrders = new ArrayList<Product>();

    /**
     * Copied from SignIn.SignId once in onCreate, so it stays fixed for the life of this activity.
     */
    String signid="";

    private MyListAdapter ObjMyListAdapter;

    String ServerURL="";
    String ServerURL1="";
    String ServerURL2="";

    /**
     * Set on the background thread to the raw response body of a POST that returned status 200.
     */
    String OrderNo="";
    String CustId="";
    String CustName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_new);

        signid = SignIn.SignId;

        ServerURL2 = CMS_Global.url + "insert_order.php?signid=" + signid;

        morderdate = (TextView) findViewById(R.id.dtpdate);

        checkbox = (CheckBox) findViewById(R.id.chkselectall);

        cal = Calendar.getInstance();

        // The date text is always dd-MM-yyyy, and the click handler below depends on it by slicing
        // fixed positions: day 0-2, month 3-5, year 6-10.
        month_date = new SimpleDateFormat("dd-MM-yyyy");
        currentdate=month_date.format(cal.getTime());
        morderdate.setText(currentdate);

        morderdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-parses the shown text each time, so the dialog opens on the last chosen day;
                // the month is shifted from 1-12 to the picker's 0-11, so text month 04 opens at
                // index 3.
                orderdate = morderdate.getText().toString();
                String DD = orderdate.substring(0, 2);
                String YYYY = orderdate.substring(6, 10);
                String MM = orderdate.substring(3, 5);
                int yy1 = Integer.parseInt(YYYY);
                int mm1 = Integer.parseInt(MM);
                int dd1 = Integer.parseInt(DD);

                // objDatePickerDialog is assigned further down in onCreate, and onCreate finishes
                // before any click can arrive, so the listener is set by the time this runs.
                dtpdialog = new DatePickerDialog(OrderNew.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, objDatePickerDialog, yy1, mm1 - 1, dd1);
                dtpdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dtpdialog.show();
            }
        });

        // The picker reports months 0-based, which is also what Calendar.set expects, so no offset
        // is needed when writing back.
        objDatePickerDialog = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                cal.set(year, month, day);
                currentdate=month_date.format(cal.getTime());
                morderdate.setText(currentdate);
            }
        };


        listView = (ListView) findViewById(R.id.lstorderlist1);

        // The first load uses the checkbox's initial state for the selectall parameter.
        fill_list();

        sp = (Spinner) findViewById(R.id.spinner_customer);
        sp.setEnabled(true);
        sp.setPrompt("Select a Customer");

        // Every toggle reloads the list from the server; loadIntoListView then builds a new
        // adapter, which drops any quantities entered so far.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fill_list();
            }
        });

        Button btnsave = (Button) findViewById(R.id.btnordersave);
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save();

            }
        });

    }

    public void fill_list()
    {
        // CustId is re-read from SignIn on every load, unlike signid.
        CustId=SignIn.CustSignId;
        String chkall="";

        // The boolean becomes the literal text true or false in the selectall query parameter.
        chkall=checkbox.isChecked()+"";

        ServerURL=CMS_Global.url+"read_itemfororder.php?signid="+signid+"&custid="+CustId+"&selectall="+chkall;
        getJSON(ServerURL);
    }

    /**
     * Performs a GET on a background thread and returns the trimmed body. Any exception, including
     * the IOException that getInputStream throws for an error status, yields null, and
     * onPostExecute then leaves the list as it was.
     */
    private void getJSON(String urlWebService) {
        class GetJSON extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) return;
                try {
                    // A body that is not a JSON array throws JSONException here; the exception is
                    // only logged.
                    loadIntoListView(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                    return sb.toString().trim();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        GetJSON getJSON = new GetJSON();
        getJSON.execute();
    }

    /**
     * Each element needs the keys CRate, im_itemid, im_itemname and im_filename. CRate and
     * im_itemid must parse as numbers, because a NumberFormatException is not covered by the
     * caller's JSONException catch.
     */
    private void loadIntoListView(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);

        String strurl="";

        lstproducts = new ArrayList<Product>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            double dblprice=Double.parseDouble(obj.getString("CRate"));
            int strid=Integer.parseInt(obj.getString("im_itemid"));
            // The image URL is the server base followed by images/items/ and im_filename, so a
            // file tea.png becomes base + images/items/tea.png.
            strurl = CMS_Global.url + "images/items/";
            strurl = strurl + obj.getString("im_filename");

            lstproducts.add(new Product(obj.getString("im_itemname"), dblprice,strid,strurl));
        }

        // A fresh adapter over the new list, with no cart quantities carried over from the
        // previous one.
        ObjMyListAdapter = new MyListAdapter(this, lstproducts);
        listView.setAdapter(ObjMyListAdapter);

    }

    private void Save() {
        // Nothing can be saved until the first list load has finished and created the adapter.
        if (ObjMyListAdapter == null) return;

        orderdate = morderdate.getText().toString();
        // The time part uses a fixed +5:30 offset regardless of the device's zone. The order date
        // comes from the text field, not from this clock.
        Date localTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30")).getTime();

// set sdf for format that you want
        DateFormat sdf = new SimpleDateFormat("HH:mm");

// set format for India timezone
        sdf.setTimeZone((TimeZone.getTimeZone("GMT+5:30")));

        LocalTime=sdf.format(localTime);

        CustId=SignIn.CustSignId;
        CustName=SignIn.SignName;

        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();

        JSONArray jsonArray = new JSONArray();

        lstproductOrders.clear();
        // Only rows with CartQuantity above zero are sent; if there are none, an empty array is
        // still posted.
        for (int i = 0; i < ObjMyListAdapter.listProducts.size(); i++) {

            if (ObjMyListAdapter.listProducts.get(i).CartQuantity > 0) {
                // Builds a new Product from the adapter row and copies its quantity and totals
                // across.
                Product temp = new Product(ObjMyListAdapter.listProducts.get(i).ProductName, ObjMyListAdapter.listProducts.get(i).ProductPrice,ObjMyListAdapter.listProducts.get(i).ItemId,ObjMyListAdapter.listProducts.get(i).Strpath);
                temp.CartQuantity = ObjMyListAdapter.listProducts.get(i).CartQuantity;
                temp.Total=ObjMyListAdapter.listProducts.get(i).Total;
                temp.GrandTotal=ObjMyListAdapter.listProducts.get(i).GrandTotal;
                JSONObject json = new JSONObject();
                try {
                    // Every value is sent as a string, and each line starts with status F and
                    // empty remarks.
                    json.put("status", "F");
                    json.put("remarks", "");
                    json.put("itemid",temp.ItemId+"");
                    json.put("custid",CustId);
                    json.put("itemname", temp.ProductName+"");
                    json.put("custname", CustName);
                    json.put("localtime",LocalTime);
                    json.put("rate",temp.ProductPrice+"");
                    json.put("qty", temp.CartQuantity+"");
                    json.put("total",temp.Total+"");
                    json.put("orderdate",orderdate);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(json);

                lstproductOrders.add(temp);

            }
        }
        // The whole order travels in a single form field, jsonorder, that holds the serialised
        // array.
        nameValuePairs.add(new BasicNameValuePair("jsonorder", jsonArray.toString()));

        InsertData(nameValuePairs);

        // The reload starts right after the POST task is queued, not after the server replies.
        fill_list();

        morderdate.requestFocus();

    }

    /**
     * Posts objdata form-encoded to ServerURL2 on a background thread. A non-200 status or an I/O
     * error yields null, which onPostExecute turns into the failure toast. The method returns true
     * as soon as the task starts, so its result says nothing about the outcome.
     */
    public boolean InsertData(final List<NameValuePair> objdata) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... urlpath) {
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(ServerURL2);

                    // The order list is sent as form-encoded name-value pairs
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(objdata);
                    httpPost.setEntity(urlEncodedFormEntity);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    if (httpResponse.getStatusLine().getStatusCode() != 200) return null;

                    HttpEntity httpEntity = httpResponse.getEntity();
                    OrderNo=EntityUtils.toString(httpEntity);

                } catch (ClientProtocolException cpe) {
                    return null;
                } catch (IOException ioe) {
                    return null;
                }
                return "Data Inserted Successfully";
            }

            @Override
            protected void onPostExecute(String stringFromDoInBackground) {
                super.onPostExecute(stringFromDoInBackground);
                Toast.makeText(OrderNew.this, stringFromDoInBackground == null ? "Order not Placed" : "Order Placed Successfully", Toast.LENGTH_LONG).show();
            }
        }

        // This is how we start our AsyncTask
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

        return true;
    }

}
