/*
 * Checks FormatUtils on sample values: whole prices print without decimals, a single decimal is
 * padded to two, text that is not a number gives "0.0", and 12:30 reads as PM.
 */
package com.evvenor.nukkadshops.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The price rules that the cart, checkout and item screens print with. */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void pricesDropWholeFractionsAndPadSingleDecimals() {
        assertEquals("12", FormatUtils.formatPrice(12.0f));
        assertEquals("4.50", FormatUtils.padDecimal("4.5"));
        assertEquals("4.25", FormatUtils.padDecimal("4.25"));
        assertEquals("3", FormatUtils.formatFloatString("3.0"));
        assertEquals("0.0", FormatUtils.formatTwoDecimals("not a number"));
    }

    @Test
    public void aStoresNoonHourTimeReadsPm() {
        assertEquals("12:30 PM", FormatUtils.to12HourTime("12:30"));
    }
}
