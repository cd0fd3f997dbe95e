/*
 * Signs a user in by mobile number and password against the server and opens MainActivity on
 * success. attemptLogin validates the two fields, getJSON performs the GET on a background thread,
 * and loadIntoListView copies the first result row into the public static fields that OrderNew
 * reads. When the remember checkbox is ticked, SavedData writes the credentials and ids to the Sp
 * preferences file, and onCreate refills the fields from it on the next launch.
 */
package www.amisys.teabook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends AppCompatActivity {

    public CheckBox mcheckbox;
    public EditText mMobileView;
    public EditText mPasswordView;
    String strMobile,strPassword;
    /**
     * Static, so other activities can read the signed-in ids after this one finishes; every server
     * reply overwrites them.
     */
    public static String SignId = "10";
    public static String SignName = "Asha";
    public static String CustSignId = "10";
    public static String Mobile1="5550100199";

    /**
     * The file name used both when reading in onCreate and when writing in SavedData.
     */
    public static final String Shared_Pref = "Sp";
    public static final String Shared_Pref1 = "Sp1";

    public static final String username = "abc";
    public static final String password = "abc";
    public static final String saveflag = "flag";
    boolean blnflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);

        // Each time the screen is created, SignId and SignName are reset to their initial
        // defaults.
        SignId="10";
        SignName="Asha";

        mcheckbox = (CheckBox) findViewById(R.id.chkloggedin);

        mMobileView = (EditText) findViewById(R.id.txtemail);
        mPasswordView = (EditText) findViewById(R.id.txtpassword);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Tapping Done on the soft keyboard, or a hardware Enter reported as IME_NULL,
                // submits just like the button.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // The checkbox is restored from the stored flag, and the two fields are filled only when
        // that flag is true.
        SharedPreferences prefs = getSharedPreferences(Shared_Pref, MODE_PRIVATE);
        blnflag = prefs.getBoolean("saveflag", false);
        strMobile = prefs.getString("username", "");
        strPassword = prefs.getString("password", "");
        mcheckbox.setChecked(blnflag);
        if (mcheckbox.isChecked()) {
            mMobileView.setText(strMobile);
            mPasswordView.setText(strPassword);
        }

    }

    /**
     * Each value goes through its own editor with apply, all into the same file, under the keys
     * username, password, saveflag, loginid, logincustid, loginmobile and logincustname. It runs
     * only when the box is ticked, so saveflag is stored as true.
     */
    public void SavedData(){
        //Store mobile number
        SharedPreferences.Editor editor1 = getSharedPreferences(Shared_Pref, MODE_PRIVATE).edit();
        strMobile =mMobileView.getText().toString();
        editor1.putString("username", strMobile);
        editor1.putBoolean("saveflag",mcheckbox.isChecked());
        editor1.apply();

        //Store password
        SharedPreferences.Editor editor2 = getSharedPreferences(Shared_Pref, MODE_PRIVATE).edit();
        strPassword =mPasswordView.getText().toString();
        editor2.putString("password", strPassword);
        editor2.apply();

        //Save Login Id
        SharedPreferences.Editor editor3 = getSharedPreferences(Shared_Pref, MODE_PRIVATE).edit();
        editor3.putString("loginid", SignId);
        editor3.apply();

        SharedPreferences.Editor editor31 = getSharedPreferences(Shared_Pref, MODE_PRIVATE).edit();
        editor31.putString("logincustid", CustSignId);
        editor31.apply();

        SharedPreferences.Editor editor32 = getSharedPreferences(Shared_Pref, MODE_PRIVATE).edit();
        editor32.putString("loginmobile", Mobile1);
        editor32.apply();

        SharedPreferences.Editor editor33 = getSharedPreferences(Shared_Pref, MODE_PRIVATE).edit();
        editor33.putString("logincustname", SignName);
        editor33.apply();
    }

    /**
     * Only the length is checked: exactly 10 characters, whether or not they are digits.
     */
    private boolean isMobileValid(String mobile) {
        return mobile.length() == 10;
    }

    /**
     * At least 5 characters.
     */
    private boolean isPasswordValid(String password) {
        return (password.length() > 4);
    }

    private void attemptLogin() {

        mMobileView.setError(null);
        mPasswordView.setError(null);
        strMobile = mMobileView.getText().toString();
        strPassword = mPasswordView.getText().toString();
        View focusView = null;
        boolean cancel = false;

        // The password is checked before the mobile number, so when both fail, focus lands on the
        // mobile field because its assignment comes later.
        if (TextUtils.isEmpty(strPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(strPassword)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(strMobile)) {
            mMobileView.setError(getString(R.string.error_field_required));
            focusView = mMobileView;
            cancel = true;
        } else if (!isMobileValid(strMobile)) {
            mMobileView.setError(getString(R.string.error_invalid_email));
            focusView = mMobileView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            try {
                // Both values are URL-encoded into the query string of a GET.
                getJSON(CMS_Global.url + "login_customer.php?username=" + URLEncoder.encode(strMobile, "UTF-8") + "&password=" + URLEncoder.encode(strPassword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null on any exception, in which case onPostExecute returns early and the screen
     * shows no error text.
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

    private void loadIntoListView(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);

        // Only the first row is read; an empty array throws JSONException, which onPostExecute
        // only logs.
        JSONObject obj = jsonArray.getJSONObject(0);

        // All five keys must be present, or getString throws. The statics are overwritten before
        // ctr is examined, so they change even when ctr is not 1.
        String str=obj.getString("ctr");
        SignId=obj.getString("id");
        CustSignId=obj.getString("custid");
        Mobile1=obj.getString("mobileno");
        SignName=obj.getString("custname");

        TextView txtviewmsg = (TextView) findViewById(R.id.txtviewerror);
        // A ctr of 1 means success. SavedData runs before leaving, so the ids just read are the
        // ones stored.
        if (str.equals("1")) {
            if (mcheckbox.isChecked())
                SavedData();

            Intent i = new Intent(SignIn.this, MainActivity.class);
            txtviewmsg.setText("");
            i.putExtra("SignId", SignId);
            i.putExtra("SignName", SignName);
            startActivity(i);

            // Finishing here removes the sign-in screen, so Back from MainActivity does not return
            // to it.
            finish();
        }
        else {
            txtviewmsg.setText("Incorrect Username or Password");
        }
    }
}
