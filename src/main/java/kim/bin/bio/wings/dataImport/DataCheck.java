package kim.bin.bio.wings.dataImport;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import kim.bio.Sex;

/**
 * Check the data.
 * Track if it is of the expected type and contains proper data
 */
public class DataCheck implements Sex {

    private int type;
    public final static int INT = 0;
    public final static int DOUBLE = 1;
    public final static int SEX = 2;
    public final static int DATE = 3;
    public final static int TIME = 4;
    public final static int STRING = 100;

    /**
     * claims an instance for the DataCheck class
     * @param type the data type expected
     */
    public DataCheck(int type) {
        this.type = type;
    } // DataCheck

    /**
     * checks the data according to type
     * @param value the data value to be checked
     * @return the correct data type
     */
    public Object check(String value) {
        // Returns the parsed Integer or Double, a sex code, the date or time string, or the text as
        // given. A value failing its check yields null rather than an exception.
        try {
            switch (this.type) {
                case DataCheck.DOUBLE:
                    return DataCheck.checkDouble(value);
                case DataCheck.INT:
                    return DataCheck.checkInt(value);
                case DataCheck.STRING:
                    return value;
                case DataCheck.SEX:
                    return DataCheck.checkSex(value);
                case DataCheck.DATE:
                    return DataCheck.checkDate(value);
                case DataCheck.TIME:
                    return DataCheck.checkTime(value);
                default:
                    return value;
            } // switch
        } catch (DataException ex) {
            return null;
        } // try
    } // check

    /**
     * see if a string contains a integer value
     * @param value the value to be tracked
     * @return int the correct value
     * @throws kim.bin.bio.wings.dataImport.DataException when it is not understood
     */
    public static int checkInt(String value) throws DataException {
        try {
            // A null value also ends up as DataException, since Integer.parseInt throws
            // NumberFormatException for null.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new DataException("String value '" + value + "' is not a integer");
        } // try
    } // checkInt

    /**
     * see if a string contains a double value
     * @param value the value to be tracked
     * @return double the correct value
     * @throws kim.bin.bio.wings.dataImport.DataException when it is not understood
     */
    public static double checkDouble(String value) throws DataException {
        try {
            // Unlike checkInt, a null value throws NullPointerException here, which check does not
            // catch.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new DataException("String value '" + value + "' is not a double");
        } // try
    } // checkDouble

    /**
     * see if a string contains a sex indicator
     * @param value the value to be tracked
     * @return int the correct value
     * @throws kim.bin.bio.wings.dataImport.DataException when it is not understood
     */
    public static int checkSex(String value) throws DataException {
        // Matching is trimmed and case-insensitive, so " male" and "M" both give 1. Only the exact
        // forms below match: "Pseudo-Male" or "Pseudo Male" is rejected.
        value = value.trim();
        // sex codes: 1 male, 2 female, 3 pseudo male, 4 pseudo female, 5 intersex
        if (value.equalsIgnoreCase("F")) {
            return 2;
        } else if (value.equalsIgnoreCase("Female")) {
            return 2;
        } else if (value.equalsIgnoreCase("M")) {
            return 1;
        } else if (value.equalsIgnoreCase("Male")) {
            return 1;
        } else if (value.equalsIgnoreCase("PM")) {
            return 3;
        } else if (value.equalsIgnoreCase("PseudoMale")) {
            return 3;
        } else if (value.equalsIgnoreCase("PF")) {
            return 4;
        } else if (value.equalsIgnoreCase("PseudoFemale")) {
            return 4;
        } else if (value.equalsIgnoreCase("IS")) {
            return 5;
        } else if (value.equalsIgnoreCase("Intersex")) {
            return 5;
        } else {
            throw new DataException("String value '" + value + "' is not a sex indicator");
        } //else
    } // checkSex

    /**
     * see if a string contains a date
     * @param value the value to be tracked
     * @return String the checked value
     * @throws kim.bin.bio.wings.dataImport.DataException when it is not understood
     */
    public static String checkDate(String value) throws DataException {
        int day = -1;
        int month = -1;
        int year = -1;
        StringTokenizer cells;
        String element;
        try {
            // The default-locale date format is tried first. Whatever it parses is returned
            // unchanged, and it may accept a value whose tail it never read.
            DateFormat.getDateInstance().parse(value);
            return value;
        } catch (ParseException pe) {
            // The fallback splits on '-', '\', '/', '_', '.' and space into day, month and year,
            // in that order.
            cells = new StringTokenizer(value, "-\\/_. ");
            // A value with no separator is read by fixed position: the first two characters are the
            // day, the next two the month, and the fifth onward the year.
            if (cells.countTokens() == 1) {
                try {
                    day = Integer.parseInt(value.substring(0, 2));
                    month = Integer.parseInt(value.substring(2, 4));
                    year = Integer.parseInt(value.substring(4));
                    return value;
                } catch (Exception e) {
                    throw new DataException("Input value '" + value + "' is an invalid date format");
                } // try
            } // if
            try {
                day = Integer.parseInt(cells.nextToken());
            } catch (NumberFormatException nfe2) {
                throw new DataException("Input value '" + value + "' is an invalid date format");
            } // try
            try {
                element = cells.nextToken();
            } catch (NoSuchElementException nsee) {
                throw new DataException("Input value '" + value + "' is an invalid date format");
            } // try
            // The month may be a number or an English name. Only its first three letters count, so
            // "Sept" and "september" both give 9.
            try {
                month = Integer.parseInt(element);
            } catch (NumberFormatException nfe2) {
                element = element.toLowerCase();
                if (element.startsWith("jan")) {
                    month = 1;
                } else if (element.startsWith("feb")) {
                    month = 2;
                } else if (element.startsWith("mar")) {
                    month = 3;
                } else if (element.startsWith("apr")) {
                    month = 4;
                } else if (element.startsWith("may")) {
                    month = 5;
                } else if (element.startsWith("jun")) {
                    month = 6;
                } else if (element.startsWith("jul")) {
                    month = 7;
                } else if (element.startsWith("aug")) {
                    month = 8;
                } else if (element.startsWith("sep")) {
                    month = 9;
                } else if (element.startsWith("oct")) {
                    month = 10;
                } else if (element.startsWith("nov")) {
                    month = 11;
                } else if (element.startsWith("dec")) {
                    month = 12;
                } else {
                    throw new DataException("Input value '" + value + "' is an invalid date format");
                } // if
            } // try
            // A missing year token is rejected, but tokens after the year are not looked at.
            try {
                year = Integer.parseInt(cells.nextToken());
            } catch (NumberFormatException nfe2) {
                throw new DataException("Input value '" + value + "' is an invalid date format");
            } catch (NoSuchElementException nsee) {
                throw new DataException("Input value '" + value + "' is an invalid date format");
            } // try
            Calendar c = Calendar.getInstance();
            c.setLenient(false);
            try {
                // At noon, so that no daylight saving gap fails the check; getTime rejects a day
                // the month does not have.
                c.set(year, month - 1, day, 12, 0);
                c.getTime();
            } catch (Exception e) {
                throw new DataException("Input value '" + value + "' is an invalid date format");
            } // try
        } // try
        // The input string is returned as given, not as a normalized date.
        return value;
    } // checkDate

    /**
     * see if a string contains a time stamp
     * @param value the value to be tracked
     * @return String the value
     * @throws kim.bin.bio.wings.dataImport.DataException when it is not understood
     */
    public static String checkTime(String value) throws DataException {
        // Every value, including null, is accepted and returned as is.
        return value;
    } // checkTime

}
