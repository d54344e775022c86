package com.drarivik.safe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.drarivik.safe.ui.FlashDangerDialog;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks for apps that use the "Fake ID" signature flaw: an app whose signature carries a
 * certificate chain that names Adobe, so that old WebViews trust it as the Flash plugin. When
 * such apps are installed, the user is shown FlashDangerDialog to remove them.
 */
public class FakeIdDetector {
    static final String ADOBE_SUBJECT = "Adobe Systems";

    private static FakeIdDetector instance;
    private final Context context;

    private FakeIdDetector(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FakeIdDetector getInstance(Context context) {
        if (instance == null) {
            instance = new FakeIdDetector(context);
        }
        return instance;
    }

    /**
     * Returns the apps found; shows the warning when there are any.
     */
    public List<PackageInfo> detect() {
        ArrayList<PackageInfo> found = new ArrayList<PackageInfo>();
        List<PackageInfo> packages = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo info : packages) {
            if (isFakeId(info.signatures)) {
                found.add(info);
            }
        }
        if (!found.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("malwareList", found);
            Intent intent = new Intent(context, FlashDangerDialog.class);
            intent.putExtra("bundle", bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return found;
    }

    /**
     * A chain of more than one certificate where a certificate names Adobe as its subject.
     */
    static boolean isFakeId(Signature[] signatures) {
        if (signatures == null || signatures.length < 2) {
            return false;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : signatures) {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(signature.toByteArray()));
                if (cert.getSubjectDN().getName().contains(ADOBE_SUBJECT)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // an unreadable signature is no Fake ID chain
        }
        return false;
    }
}
