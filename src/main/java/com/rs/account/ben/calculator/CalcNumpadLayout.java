/*
 * Holds the view ids of the ten calculator digit buttons under one layout constant.
 */
package com.rs.account.ben.calculator;

import com.rs.account.ben.R;

public enum CalcNumpadLayout {
    CALCULATOR(
    		R.id.button_number_0, R.id.button_number_1, R.id.button_number_2,
            R.id.button_number_3, R.id.button_number_4, R.id.button_number_5,
            R.id.button_number_6, R.id.button_number_7, R.id.button_number_8,
            R.id.button_number_9);

    CalcNumpadLayout(int... buttonIds) {
        this.buttonIds = buttonIds;
    }

    /**
     * Indexed by digit, so buttonIds[7] is the id of the 7 button.
     */
    public int[] buttonIds;
}
