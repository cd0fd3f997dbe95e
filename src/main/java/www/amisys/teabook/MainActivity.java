/*
 * The home screen shows the name passed in the SignName extra. It wires four buttons, and each
 * button starts its own screen. Nothing is passed on to those screens and nothing is returned.
 */
package www.amisys.teabook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView txtsignname = (TextView) findViewById(R.id.txtsignname);
        // If the extra is absent, getStringExtra gives null and the label is left without text.
        txtsignname.setText(getIntent().getStringExtra("SignName"));

        openOnClick(R.id.btnneworder, OrderNew.class);
        openOnClick(R.id.btnorderlist, OrderList.class);
        openOnClick(R.id.btncontactas, contactas.class);
        openOnClick(R.id.btnsignout, SignOut.class);
    }

    /**
     * screen is final so the anonymous listener can capture it. Each click builds a new explicit
     * intent with no extras, so the target screen gets none of this screen's data.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
