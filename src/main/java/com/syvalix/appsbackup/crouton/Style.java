package com.syvalix.appsbackup.crouton;

/**
 * The background colour of a Crouton: green confirms, red alerts, blue informs.
 */
public class Style {
    public static final Style CONFIRM = new Style(0xff388e3c);
    public static final Style ALERT = new Style(0xffd32f2f);
    public static final Style INFO = new Style(0xff1976d2);

    final int backgroundColor;

    private Style(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
