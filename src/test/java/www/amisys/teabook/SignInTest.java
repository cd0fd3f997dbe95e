package www.amisys.teabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public StandIn standIn = new StandIn();

    static SignIn attempt(String mobile, String password, boolean remember) {
        // Each attempt uses a new activity, so no error or text is left over from a previous
        // attempt.
        SignIn signIn = Robolectric.setupActivity(SignIn.class);
        ((EditText) signIn.findViewById(R.id.txtemail)).setText(mobile);
        ((EditText) signIn.findViewById(R.id.txtpassword)).setText(password);
        ((CheckBox) signIn.findViewById(R.id.chkloggedin)).setChecked(remember);
        signIn.findViewById(R.id.email_sign_in_button).performClick();
        return signIn;
    }

    static String error(SignIn signIn, int id) {
        CharSequence error = ((EditText) signIn.findViewById(id)).getError();
        // A field with no error gives null rather than an empty string.
        return error == null ? null : error.toString();
    }

    @Test
    public void emptyFieldsAreRefused() {
        SignIn signIn = attempt("", "", false);

        assertEquals(signIn.getString(R.string.error_field_required), error(signIn, R.id.txtemail));
        assertEquals(signIn.getString(R.string.error_field_required), error(signIn, R.id.txtpassword));
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void goodSignInOpensHome() throws Exception {
        SignIn signIn = attempt("5550100288", "ravi123", false);
        StandIn.waitFor(signIn::isFinishing);

        Intent home = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("11", home.getStringExtra("SignId"));
        assertEquals("Ravi", home.getStringExtra("SignName"));
        // A successful sign-in also updates the static CustSignId that other screens read.
        assertEquals("11", SignIn.CustSignId);
    }

    @Test
    public void badSignInsAreRefused() throws Exception {
        AtomicInteger sent = new AtomicInteger();
        // The wrapper counts each task passed to the paused AsyncTask executor. It still runs the
        // task on the thread pool, so the count shows how many sign-in requests were actually
        // sent.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            sent.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });

        // A 9-digit mobile number and a 4-character password are refused locally. Neither sends a
        // request, so the count stays at 0.
        SignIn shortMobile = attempt("555010019", "asha123", false);
        assertEquals(shortMobile.getString(R.string.error_invalid_email), error(shortMobile, R.id.txtemail));
        SignIn shortPassword = attempt("5550100199", "asha", false);
        assertEquals(shortPassword.getString(R.string.error_invalid_password), error(shortPassword, R.id.txtpassword));
        assertEquals(0, sent.get());

        // A 6-character password passes the local check. The server's refusal then comes back as
        // error text after exactly one request.
        SignIn wrongPassword = attempt("5550100199", "wrong1", false);
        TextView message = wrongPassword.findViewById(R.id.txtviewerror);
        StandIn.waitFor(() -> message.getText().length() > 0);
        assertEquals("Incorrect Username or Password", message.getText().toString());
        assertFalse(wrongPassword.isFinishing());
        assertEquals(1, sent.get());
    }

    @Test
    public void unreachableServiceLeavesSignInOpen() {
        standIn.service.stop();
        // Running queued tasks inline makes the failed request finish before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SignIn signIn = attempt("5550100199", "asha123", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void rememberMeFillsTheNextSignIn() throws Exception {
        // An attempt without remember-me must leave the next sign-in screen unchecked and empty.
        SignIn forgotten = attempt("5550100199", "asha123", false);
        StandIn.waitFor(forgotten::isFinishing);
        SignIn next = Robolectric.setupActivity(SignIn.class);
        assertFalse(((CheckBox) next.findViewById(R.id.chkloggedin)).isChecked());
        assertEquals("", ((EditText) next.findViewById(R.id.txtemail)).getText().toString());

        // With remember-me checked, the next screen is filled with the same mobile number and
        // password.
        SignIn remembered = attempt("5550100199", "asha123", true);
        StandIn.waitFor(remembered::isFinishing);
        next = Robolectric.setupActivity(SignIn.class);
        assertTrue(((CheckBox) next.findViewById(R.id.chkloggedin)).isChecked());
        assertEquals("5550100199", ((EditText) next.findViewById(R.id.txtemail)).getText().toString());
        assertEquals("asha123", ((EditText) next.findViewById(R.id.txtpassword)).getText().toString());
    }
}
