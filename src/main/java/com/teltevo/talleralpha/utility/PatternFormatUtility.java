package com.teltevo.talleralpha.utility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats the server's values for printing. Dates come as "yyyy-MM-dd HH:mm:ss".
 */
public class PatternFormatUtility {
    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

    public static String GET_DATE_FORMAT(String created_at) {
        return FORMAT_DATE(created_at, "dd/MM/yyyy");
    }

    public static String GET_DATE_FORMAT_TIME_12(String created_at) {
        return FORMAT_DATE(created_at, "hh:mm a");
    }

    public static String GET_DATE_FORMAT_DAY(String created_at) {
        return FORMAT_DATE(created_at, "d");
    }

    public static String GET_DATE_FORMAT_MOUTH(String created_at) {
        return FORMAT_DATE(created_at, "MMMM");
    }

    public static String GET_DATE_FORMAT_YEAR(String created_at) {
        return FORMAT_DATE(created_at, "yyyy");
    }

    /**
     * Groups thousands and keeps up to two decimals: 45200 gives "45,200", 1.5 gives "1.5".
     */
    public static String NUMBER_FORMAT(double number) {
        return new DecimalFormat("#,##0.##").format(number);
    }

    /**
     * The currency symbol before the amount with two decimals: "$1,250.00".
     */
    public static String CURRENCY_FORMAT_POS(double price, String symbol) {
        return (symbol == null ? "" : symbol) + new DecimalFormat("#,##0.00").format(price);
    }

    /**
     * An empty text when the date is missing or not in the server's format.
     */
    private static String FORMAT_DATE(String created_at, String pattern) {
        if (Utility.IS_EMPTY_OR_NULL(created_at)) {
            return "";
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new SimpleDateFormat(SERVER_DATE, Locale.US).parse(created_at));
        } catch (ParseException e) {
            return "";
        }
    }
}
