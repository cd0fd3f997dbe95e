/*
 * Signs out by returning to SignIn: onCreate immediately starts it with CLEAR_TASK together with
 * NEW_TASK, which empties the current task so SignIn is left alone, then finishes itself.
 */
package www.amisys.teabook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SignOut extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_out);

        logout();
    }

    private void logout() {
        Intent loginintent = new Intent(SignOut.this, SignIn.class);
        loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginintent);
        finish();
    }

}
