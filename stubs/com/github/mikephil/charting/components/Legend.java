// Stand-in for MPAndroidChart's Legend: only the members this app calls (isEnabled, which the app switches off).
// This stand-in keeps no data set labels, so an enabled legend draws nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
