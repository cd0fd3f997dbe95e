/*
 * A Robolectric test walks the home screen. It checks that the SignName extra reaches the name
 * label and that each of the four buttons starts its matching screen. It then builds the contact
 * and sign-out screens from the intents it captured.
 */
package www.amisys.teabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeOpensEachScreen() {
        // MainActivity reads only SignName; SignId is carried so the intent looks like one from a
        // sign-in.
        Intent signedIn = new Intent().putExtra("SignId", "10").putExtra("SignName", "Asha");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        assertEquals("Asha", ((TextView) home.findViewById(R.id.txtsignname)).getText().toString());

        int[] buttons = {R.id.btnneworder, R.id.btnorderlist, R.id.btncontactas, R.id.btnsignout};
        Class<?>[] screens = {OrderNew.class, OrderList.class, contactas.class, SignOut.class};
        Intent[] started = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is matched
            // against exactly the one intent it started.
            started[i] = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }

        // started[2] is the intent from the contact button, so the screen is built as that button
        // would launch it.
        contactas contact = Robolectric.buildActivity(contactas.class, started[2]).setup().get();
        ViewGroup content = contact.findViewById(android.R.id.content);
        assertEquals("Contact us", ((TextView) content.getChildAt(0)).getText().toString());

        SignOut signOut = Robolectric.buildActivity(SignOut.class, started[3]).setup().get();
        Intent signIn = shadowOf(signOut).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), signIn.getComponent().getClassName());
        // Sign-out must reopen SignIn at the root of a fresh task, with exactly these two flags,
        // and finish itself.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, signIn.getFlags());
        assertTrue(signOut.isFinishing());
    }
}
