/*
 * Plain holder pairing a theme's display name with its colour int.
 */
package com.ixvodor.netspeedindicator.classes;

/**
 * One row of the theme screen.
 */
public class NotificationThemesData {
    public String theme_name;
    public int theme_color;
}
