/*
 * Shows orders for the signed-in user, filtered by a from date, a to date and a status, and lets a
 * pending order be cancelled. onCreate wires the date labels to date pickers, and wires the status
 * spinner and Show button to fill_list. fill_list builds a read_order.php query from those fields.
 * getJSON downloads the result in the background, and loadIntoListView turns the JSON array into
 * SimpleAdapter rows. A row's cancel image stores the order number in SelectedOrder and asks for
 * confirmation. dialogClickListener then calls delete_record, which posts cancel_order.php and
 * reloads the list with fill_list.
 */
package www.amisys.teabook;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends AppCompatActivity {
    ListView objlstlist;

    SimpleAdapter Listadapter;
    /**
     * The default "10" is replaced with SignIn.SignId in onCreate before any request is built.
     */
    String signid = "10";
    String Search = "";

    public static String EditId = "";

    /**
     * Order number picked by the cancel click and read afterwards by delete_record's request, so
     * it must be set before the dialog is confirmed.
     */
    String SelectedOrder = "0";
    String  SelectedOrderStatus = "";
    /**
     * Accumulates the totalamt of every order row parsed in loadIntoListView.
     */
    double GrandTotal = 0;
    TextView mgrandTotal;
    String ServerURL = "";
    String ServerURL1 = "";
    String ServerURL2 = "";
    String CustId = "";
    String Result = "";

    String status = "Pending";

    Spinner spstatus;

    /**
     * Stays false while the spinner is first filled in onCreate; only after it is set does a
     * spinner selection reload the list.
     */
    boolean filterflag = false;

    TextView mfromdate;
    TextView mtodate;

    String fromdate;

    String todate;
    String currentdate;



    /**
     * Pattern dd-MM-yyyy; the label text, the substring parsing in the date click handlers and the
     * request dates all depend on this layout.
     */
    SimpleDateFormat month_date;
    DatePickerDialog.OnDateSetListener objDatePickerDialog;
    DatePickerDialog.OnDateSetListener objDatePickerDialogto;
    DatePickerDialog dtpdialog;
    DatePickerDialog dtpdialogto;
    /**
     * Calendar shared by both date pickers; each pick overwrites it before formatting.
     */
    Calendar cal;

    List<AmisysSpinnerItem> AmisysList = new ArrayList<AmisysSpinnerItem>();

    SearchView mSearchView;

    /**
     * Sets up the screen and starts both date labels at today. The list is loaded by the Show
     * button or by a later spinner selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        signid = SignIn.SignId;
        EditId="";

        Button btnshoworder =(Button) findViewById(R.id.btnshoworder);

        btnshoworder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fill_list();
            }
        });
        mfromdate = (TextView)findViewById(R.id.dtpOrderfrom);
        mtodate = (TextView)findViewById(R.id.dtpOrderto);


        //Assign event handler
        objlstlist = (ListView)findViewById(R.id.lstorderlist);

        //Attach the on click listener to the ListView object
        objlstlist.setOnItemClickListener(new ListClickHandler());

        //Assign current date
        cal = Calendar.getInstance();
        // Both date labels start with today's date in the same dd-MM-yyyy form the query sends.
        month_date = new SimpleDateFormat("dd-MM-yyyy");
        currentdate = month_date.format(cal.getTime());
        mfromdate.setText(currentdate);
        mtodate.setText(currentdate);

        mfromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects the label in dd-MM-yyyy form: characters 0-1 are the day, 3-4 the month
                // and 6-9 the year. Any other text fails in substring or parseInt.
                String date=mfromdate.getText().toString();
                String DD = date.substring(0,2);
                String YYYY = date.substring(6,10);
                String MM = date.substring(3,5);
                int iiYY = Integer.parseInt(YYYY);
                int iiMM = Integer.parseInt(MM);
                int iiDD = Integer.parseInt(DD);

                // The month is reduced by one because DatePickerDialog counts months from zero.
                dtpdialog = new DatePickerDialog(OrderList.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth, objDatePickerDialog, iiYY, iiMM-1, iiDD);
                dtpdialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dtpdialog.show();
            }
        });



        mtodate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String date=mtodate.getText().toString();
                String DD = date.substring(0,2);
                String YYYY = date.substring(6,10);
                String MM = date.substring(3,5);
                int iiYY = Integer.parseInt(YYYY);
                int iiMM = Integer.parseInt(MM);
                int iiDD = Integer.parseInt(DD);

                dtpdialogto = new DatePickerDialog(OrderList.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth, objDatePickerDialogto, iiYY, iiMM-1, iiDD);
                dtpdialogto.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dtpdialogto.show();

            }
        });

        // The date listeners are assigned after the click handlers but still inside onCreate, so
        // they exist before any click can pass them to a dialog.
        objDatePickerDialog =new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based like Calendar's, so formatting cal turns it back into
                // the label's 1-based month.
                cal.set(year, monthOfYear, dayOfMonth);
                currentdate = month_date.format(cal.getTime());
                mfromdate.setText(currentdate);

            }
        };

        objDatePickerDialogto =new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cal.set(year, monthOfYear, dayOfMonth);
                currentdate = month_date.format(cal.getTime());
                mtodate.setText(currentdate);

            }
        };

        spstatus = (Spinner) findViewById(R.id.spinner_status);
        spstatus.setEnabled(true);
        spstatus.setPrompt("Select a status");
        // The spinner is filled before the selection listener is attached and before filterflag
        // becomes true.
        Fill_status();

        spstatus.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        if(filterflag == true)
                        {
                            fill_list();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        filterflag=true;

    }

    /**
     * Reads the current filters, builds the read_order.php query and starts the background fetch;
     * the list changes only when the response arrives.
     */
    public void fill_list(){

        // The spinner label is sent as the status text, for example "All" or "Delivered"; with no
        // items, the field keeps its default "Pending".
        if (spstatus.getAdapter().getCount() > 0) {
            status = spstatus.getSelectedItem().toString();
        }
        fromdate=mfromdate.getText().toString() ;
        todate=mtodate.getText().toString() ;

        // The query carries the sign id, search text, customer id, both dates in dd-MM-yyyy form
        // and the status label.
        ServerURL = CMS_Global.url + "read_order.php?signid="+ signid + "&search=" + Search + "&custid=" + SignIn.CustSignId+"&fromdate=" + fromdate+"&todate=" + todate  +"&status=" + status;
        getJSON(ServerURL);
    }


    //this method is actually fetching the json string
    private void getJSON(final String urlWebService) {
        // Local AsyncTask that does the HTTP GET off the UI thread and hands the body to
        // loadIntoListView on the UI thread.
        class GetJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A failed request yields null, which is ignored, so the list already on screen
                // stays as it was.
                if (s == null) return;
                try {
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
                    // Joins all response lines with newlines, and the result is trimmed before
                    // parsing.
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

    //this method is loading the list from json
    private void loadIntoListView(String json) throws JSONException {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        JSONArray jArray = new JSONArray(json);
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jo = jArray.getJSONObject(i);
            // totalamt is kept as text for display and also parsed as a double for GrandTotal, so
            // a non-numeric value throws NumberFormatException.
            String amt = jo.getString("totalamt");

            Map<String, String> datum = new HashMap<String, String>(2);
            datum.put("txt", jo.getString("om_custname"));
            datum.put("description", jo.getString("Detail1"));
            datum.put("description1", jo.getString("SDetail1"));
            datum.put("date", "" + jo.getString("om_date"));
            datum.put("time", "" + jo.getString("om_time"));
            datum.put("status", "" + jo.getString("om_status"));
            // The amount is shown with an "Rs." prefix, for example 250 becomes "Rs.250".
            datum.put("amount", "Rs." + amt);
            datum.put("id", "" + jo.getString("om_orderno"));
            datum.put("custid", "" + jo.getString("om_custid"));
            GrandTotal = GrandTotal + Double.parseDouble(amt);
            data.add(datum);
        }

        // from and to pair by index: date goes to txtamount1, time to txtamount2, amount to
        // txtamount3 and status to txtstatus.
        String[] from = {"txt","description","description1","id","date","time","amount","custid","status"};
        int[] to = {R.id.txtname,R.id.txtdescription,R.id.txtdescription2,R.id.txtorderid,
                R.id.txtamount1,R.id.txtamount2,R.id.txtamount3,R.id.txtcustid,R.id.txtstatus };


        // getView is overridden to colour each row by status and to attach the cancel handler,
        // after SimpleAdapter has filled the text views.
        Listadapter = new SimpleAdapter(getBaseContext(), data, R.layout.listview_layout_orderlist, from, to)
        {
            @Override
            public View getView (int position, View convertView, ViewGroup parent){
                View row = super.getView(position, convertView, parent);
                TextView   txtstatus = (TextView) row.findViewById(R.id.txtstatus);
                ImageView  objcancel = (ImageView) row.findViewById(R.id.imgcancel);
                // The row is stored as the image's tag, while the click handler below reads the
                // row it captured directly.
                objcancel.setTag(row);

                // Status "T" and "C" each get their own background colour; any other status resets
                // it to transparent so a recycled row loses its old colour.
                SelectedOrderStatus = txtstatus.getText().toString();
                if(SelectedOrderStatus.equals("T") ){ row.setBackgroundColor(Color.parseColor("#b3ffcc")); }
                else if(SelectedOrderStatus.equals("C") ){   row.setBackgroundColor(Color.parseColor("#ffb3b3")); }
                else { row.setBackgroundColor(Color.TRANSPARENT); }



                // The handler reads the status and order number from the row's text views at click
                // time rather than from the data list.
                objcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                public void onClick(View v) {
                        TextView   txtstatus = (TextView) row.findViewById(R.id.txtstatus);

                        SelectedOrderStatus = "F";
                        if(txtstatus!= null){    SelectedOrderStatus = txtstatus.getText().toString(); }

                        // Only status "F" opens the confirmation. "C" shows a cancel-order
                        // message, and any other status is refused.
                        if(SelectedOrderStatus.equals("F")) {
                            TextView txtorderno = (TextView)  row.findViewById(R.id.txtorderid);
                            if(txtorderno!= null){  SelectedOrder = txtorderno.getText().toString();  }
                            new AlertDialog.Builder(OrderList.this).setMessage("Are you sure you want cancel this order? ").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                        }
                        else if(SelectedOrderStatus.equals("C")) {
                            Toast.makeText(OrderList.this, "this is  cancel order", Toast.LENGTH_LONG).show();
                        }
                        else{
                        Toast.makeText(OrderList.this, "You can not cancel this order", Toast.LENGTH_LONG).show();
                        }
                    }});

                return row;
            }
        };

        objlstlist.setAdapter(Listadapter);

    }

    /**
     * Shared by both dialog buttons; only the positive button acts, by starting the cancel
     * request.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    delete_record();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                     break;
            }
        }
    };

    /**
     * Posts a cancel request for SelectedOrder in the background, reports the reply and reloads
     * the list.
     */
    private void delete_record() {

        //json post class
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            //Sending post request to server
            @Override
            protected String doInBackground(String... params) {
                // Result is cleared first, so a failed request returns an empty string rather than
                // a previous reply.
                Result = "";
                try {
                    // Both parameters travel in the query string of the POST, which has no body.
                    String url = CMS_Global.url + "cancel_order.php?signid=" + signid + "&orderno=" + SelectedOrder;

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    HttpResponse response = httpclient.execute(httppost);
                    Result = EntityUtils.toString(response.getEntity()).trim();

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }

                return Result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Only a trimmed reply of exactly "1" counts as success; an empty reply from a
                // failed request shows the refusal message.
                if(s.equals("1")) { Toast.makeText(OrderList.this, "Order cancelled Successfully", Toast.LENGTH_LONG).show();  }
                else { Toast.makeText(OrderList.this, "You can not cancel this order", Toast.LENGTH_LONG).show();
                }
              // The list is reloaded after every attempt, so a cancelled order shows its new
              // status.
              fill_list();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    //this is our list item listener
    public class ListClickHandler implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add action opens OrderNew and finishes this screen, so Back does not return here.
        if (id == R.id.action_add) {

            Intent intent = new Intent(OrderList.this, OrderNew.class);
            startActivity(intent);
            finish();
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the status spinner with four fixed labels, which fill_list sends verbatim as the
     * status parameter.
     */
    public void Fill_status() {
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("All");
        spinnerArray.add("Pending");
        spinnerArray.add("Delivered");
        spinnerArray.add("Cancel");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spstatus.setAdapter(adapter);

        // Index 1 selects "Pending", the same value as the status field's default.
        spstatus.setSelection(1);

    }

}
