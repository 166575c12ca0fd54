package com.quatatia.base.util;

import android.net.http.SslCertificate;

public class CertificateUtil {

    /**
     * The host of the backend the pages come from.
     */
    private static final String API_HOST = "api.service.example";

    /**
     * True for a certificate issued to the API's own host, whose pages may load despite an SSL
     * error.
     */
    public static boolean isTrusted(SslCertificate certificate) {
        return certificate != null && certificate.getIssuedTo() != null
                && API_HOST.equals(certificate.getIssuedTo().getCName());
    }
}
