// Stand-in for MPAndroidChart's IndexAxisValueFormatter: only the members this app calls. Turns an axis value into
// the label at that index; values that are not a whole index inside the list get an empty label.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= values.size() || index != (int) value) return "";
        return values.get(index);
    }
}
