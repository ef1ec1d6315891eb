package com.teltevo.talleralpha.config;

/**
 * Addresses on the app's server. The base is the system property "server.url"; by default
 * it points at this machine, where the stand-in server of stubs/ runs.
 */
public class ApiConstant {
    public static final String URL_BASE = System.getProperty("server.url", "http://localhost:8765/");

    public static final String URL_COMPANY_LOGO_250 = URL_BASE + "company/logo/250/";
    public static final String URL_GET_SIGNATURE_200 = URL_BASE + "user/signature/200/";
    public static final String URL_GET_SIGNATURE_100 = URL_BASE + "user/signature/100/";
    public static final String URL_GET_DIAGNOSTIC_CLIENT = URL_BASE + "diagnostic/";
}
