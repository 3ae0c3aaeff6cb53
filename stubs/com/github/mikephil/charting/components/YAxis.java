// Stand-in for MPAndroidChart's YAxis: only the members this app calls (all from AxisBase). A vertical axis of LineChart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
