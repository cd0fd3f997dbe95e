package www.amisys.teabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void emptyFieldsAreRefused() {
        SignIn signIn = Robolectric.setupActivity(SignIn.class);
        signIn.findViewById(R.id.email_sign_in_button).performClick();

        assertEquals(signIn.getString(R.string.error_field_required), ((EditText) signIn.findViewById(R.id.txtemail)).getError().toString());
        assertEquals(signIn.getString(R.string.error_invalid_password), ((EditText) signIn.findViewById(R.id.txtpassword)).getError().toString());
        assertFalse(signIn.isFinishing());
    }
}
