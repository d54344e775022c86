package com.drarivik.safe;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Parcel;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.safe.ui.FlashDangerDialog;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FakeIdDetectorTest {
    /** A certificate that names Adobe Systems as its subject, and an app's own one. */
    private static final String ADOBE = "MIIBpzCCAU2gAwIBAgIUe54OqyvYCQDmEb13A99HaXgBm5owCgYIKoZIzj0EAwIwKDEWMBQGA1UECgwNQWRvYmUgU3lzdGVtczEOMAwGA1UEAwwFRmxhc2gwIBcNMjYxMjE2MTA0MDMwWhgPMjEyNjExMjIxMDQwMzBaMCgxFjAUBgNVBAoMDUFkb2JlIFN5c3RlbXMxDjAMBgNVBAMMBUZsYXNoMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAErPYA5dszpJ8GayAAVeoLfnJ4280Oiy93idyaczVgyjtUAxCGS63Qh7g77v0YBRcC+cZg94hWuc04QdqbIQnotqNTMFEwHQYDVR0OBBYEFEIvqxlNuHfJMzItIQMRFASbQ75WMB8GA1UdIwQYMBaAFEIvqxlNuHfJMzItIQMRFASbQ75WMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgA6pEacSMhMMPoMdpFvr3MydvUyLy8247eh8R3VBW9VwCIQD+q0SrCfcJBQub0exdDGrtlsNw7qmJnHqB7b9IE3IuTQ==";
    private static final String APP = "MIIBczCCARmgAwIBAgIUeob0+fAQYQ066FnGKCwFtv6GJ4cwCgYIKoZIzj0EAwIwDjEMMAoGA1UEAwwDYXBwMCAXDTI2MTIxNjEwNDAzMFoYDzIxMjYxMTIyMTA0MDMwWjAOMQwwCgYDVQQDDANhcHAwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASs9gDl2zOknwZrIABV6gt+cnjbzQ6LL3eJ3JpzNWDKO1QDEIZLrdCHuDvu/RgFFwL5xmD3iFa5zThB2pshCei2o1MwUTAdBgNVHQ4EFgQUQi+rGU24d8kzMi0hAxEUBJtDvlYwHwYDVR0jBBgwFoAUQi+rGU24d8kzMi0hAxEUBJtDvlYwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiEA7kvn9T5I9jarG53Jbwgv04UXnZGIajoTEPgvSWZ0BdkCIFcaUCUXq2hGP1D8yHkgtOnEBZq75bBmvtuYHHunr1Q1";

    @Test
    public void anAppWithAFakeIdChainIsListedByTheWarningItOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One detector a process: this test's application gets its own.
        Field detector = FakeIdDetector.class.getDeclaredField("instance");
        detector.setAccessible(true);
        detector.set(null, null);
        PackageInfo fake = new PackageInfo();
        fake.packageName = "com.example.flash";
        fake.applicationInfo = new ApplicationInfo();
        fake.applicationInfo.packageName = fake.packageName;
        fake.applicationInfo.nonLocalizedLabel = "Flash Player";
        fake.signatures = new Signature[] {
                new Signature(Base64.decode(APP, 0)), new Signature(Base64.decode(ADOBE, 0))};
        Shadows.shadowOf(app.getPackageManager()).installPackage(fake);

        assertEquals(1, FakeIdDetector.getInstance(app).detect().size());

        // The system hands the intent on through a Parcel.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FlashDangerDialog dialog = Robolectric.buildActivity(FlashDangerDialog.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        ListView list = (ListView) dialog.findViewById(R.id.qi);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.z8);
        assertEquals("Flash Player", name.getText().toString());
    }
}
