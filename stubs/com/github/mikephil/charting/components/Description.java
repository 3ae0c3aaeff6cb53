// Stand-in for MPAndroidChart's Description: only the members this app calls (isEnabled, which the app switches
// off). This stand-in has no description text, so an enabled description draws nothing.
package com.github.mikephil.charting.components;

/**
 * MPAndroidChart instead draws "Description Label" by default.
 */
public class Description extends ComponentBase {
}
