package www.amisys.teabook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import webservice.WebService;

/** Starts the web service stand-in for one test, points CMS_Global.url at it, and waits for AsyncTask results. */
public class StandIn extends ExternalResource {

    WebService service;

    @Override
    protected void before() throws Throwable {
        service = new WebService(0);
        CMS_Global.url = "http://127.0.0.1:" + service.port() + "/android/tea_001/";
    }

    @Override
    protected void after() {
        service.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Calls the stand-in directly: a GET, or a POST of form data where form is not null. */
    static String call(String path, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(CMS_Global.url + path).openConnection();
        if (form != null) {
            con.setDoOutput(true);
            con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
