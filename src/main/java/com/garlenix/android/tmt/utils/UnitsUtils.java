/*
 * Converts between meters or meters per second and the display units chosen in the stored
 * settings, and turns values, coordinates and colors into text. Every setting-dependent method
 * builds a new TrackerStateManager from the Context and reads getUnits or getGeoCoordFormat at
 * call time, so a changed setting takes effect on the next call. Unit settings 0, 1 and 3 lead to
 * metric, imperial and nautical output; any other value falls back to meters, km/h or -1,
 * depending on the method. Formatted strings are rounded through round() and printed with a number
 * format for the Context's locale, so separators follow the device locale.
 */
package com.garlenix.android.tmt.utils;

import android.content.Context;
import android.graphics.Color;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UnitsUtils
{
    /**
     * Multiplying a value in the first unit by a factor gives the second unit, e.g. 90 s *
     * S_TO_MIN = 1.5 min.
     */
    public static final double S_TO_MS = 1000;
    public static final double MS_TO_S = 0.001;
    public static final double S_TO_MIN = 1.0/60.0;
    public static final double MIN_TO_S = 60;
    public static final double MIN_TO_HR = 1.0/60.0;
    public static final double HR_TO_MIN = 60;

    public static final double DEG_TO_RAD = 0.017453292519943295;

	public static enum DistanceFormats { METER, KILOMETER, FEET, YARDS, MILES, NAUTICALMILES };
	public static enum SpeedFormats   { KMH, MPH, KNOTS };

	/**
	 * Each pair of conversions multiplies by a factor one way and divides by the same factor the
	 * other way, so a round trip returns the input up to float rounding; the double result is cast
	 * back to float.
	 */
	public static float meter2Feet(float m)
	{
		return (float)(m*3.2808399);
	}

	public static float feet2Meter(float feet)
	{
		return (float)(feet/3.2808399);
	}

	public static float meter2Yards(float m)
	{
		return (float)(m*1.0936);
	}

	public static float yards2Meter(float yards)
	{
		return (float)(yards/1.0936);
	}

	public static float meter2Miles(float m)
	{
		return (float)(m*0.00062137);
	}

	public static float miles2Meter(float miles)
	{
		return (float)(miles/0.00062137);
	}

	public static float meter2Kilometer(float m)
	{
		return (m/1000);
	}

	public static float kilometer2Meter(float km)
	{
		return (km*1000);
	}

	/**
	 * This pair uses float literals, so its arithmetic stays in float.
	 */
	public static float meter2NauticalMiles(float m)
	{
		return (m*0.0005399568f);
	}

	public static float nauticalMiles2Meter(float nauticalmiles)
	{
		return (nauticalmiles/0.0005399568f);
	}

	/**
	 * The speed conversions take or give meters per second; for example, 10 m/s becomes 36 km/h.
	 */
	public static float metersec2kmh(float speed)
	{
		return (speed*3.6f);
	}

	public static float kmh2metersec(float speed)
	{
		return (speed/3.6f);
	}

	public static float metersec2mph(float speed)
	{
		return (speed*2.2369363f);
	}

	public static float mph2metersec(float speed)
	{
		return (speed/2.2369363f);
	}

	public static float metersec2knots(float speed)
	{
		return (speed*1.9438444f);
	}

	public static float knots2metersec(float speed)
	{
		return (speed/1.9438444f);
	}

	/**
	 * Picks the label with the same thresholds formatDistance uses to pick its unit, and the two
	 * must stay identical or the label will not match the number. distance is in meters: metric
	 * switches from meters to kilometers at 1000, imperial uses yards below 1609.344 and miles
	 * from there, and nautical uses feet below 1852 and nautical miles from there. For example,
	 * 1500 gives the kilometer label under setting 0 and the yards label under setting 1.
	 */
	public static String getDistanceUnits(Context ctx, double distance)
	{
		TrackerStateManager sm = new TrackerStateManager(ctx);
		int currentUnit = sm.getUnits();
		DistanceFormats unit = DistanceFormats.METER;

		switch (currentUnit)
		{
			case 0: // metric
				if (distance >= 1000.0f)
				{
					unit = DistanceFormats.KILOMETER;
				}
				break;

			case 1: // imperial
				if (distance >= 1609.344)
				{
					unit = DistanceFormats.MILES;
				}
				else
				{
					unit = DistanceFormats.YARDS;
				}
				break;
            case 3: // nautical
                if (distance >= 1852)
                {
                    unit = DistanceFormats.NAUTICALMILES;
                }
                else
                {
                    unit = DistanceFormats.FEET;
                }
                break;
		}

		// METER and any unit not listed here fall through to the meter label below.
		switch (unit)
		{
			case MILES:
				return ctx.getResources().getString(R.string.distance_miles);
			case YARDS:
				return ctx.getResources().getString(R.string.distance_yards);
			case FEET:
				return ctx.getResources().getString(R.string.distance_feet);
			case KILOMETER:
				return ctx.getResources().getString(R.string.distance_kilometer);
            case NAUTICALMILES:
                return ctx.getResources().getString(R.string.distance_nauticalmiles);
			default:
				break;
		}

		return ctx.getResources().getString(R.string.distance_meter);
	}

	/**
	 * Converts meters into the small unit of each setting, without the size-based unit switch in
	 * formatDistance: meters for 0, yards for 1, feet for 3, and -1 for any other setting.
	 * formatDistanceToMeter reverses it; under setting 1, 100 m gives 109.36, and passing 109.36
	 * back returns about 100.
	 */
	public static float formatDistanceFromMeter(Context ctx, float m)
	{
		TrackerStateManager sm = new TrackerStateManager(ctx);
		int currentUnit = sm.getUnits();
		switch (currentUnit)
		{
			case 0:
				return m;
			case 1:
				return meter2Yards(m);
			case 3:
				return meter2Feet(m);

		}
		return -1;
	}


    public static float formatDistanceToMeter(Context ctx, float m)
    {
        TrackerStateManager sm = new TrackerStateManager(ctx);
        int currentUnit = sm.getUnits();
        switch (currentUnit)
        {
            case 0:
                return m;
            case 1:
                return yards2Meter(m);
            case 3:
                return feet2Meter(m);

        }
        return -1;
    }

	/**
	 * Altitude always uses a small unit: feet for settings 1 and 3, and meters otherwise, which
	 * matches formatAltitude.
	 */
	public static String getAltitudeUnits(Context ctx)
	{
		TrackerStateManager sm = new TrackerStateManager(ctx);
		int currentUnit = sm.getUnits();
		DistanceFormats unit = DistanceFormats.METER;

		switch (currentUnit)
		{
			case 1:
			case 3:
				unit = DistanceFormats.FEET;
				break;
		}

		switch (unit)
		{
			case MILES:
				return ctx.getResources().getString(R.string.distance_miles);
			case YARDS:
				return ctx.getResources().getString(R.string.distance_yards);
			case FEET:
				return ctx.getResources().getString(R.string.distance_feet);
			case KILOMETER:
				return ctx.getResources().getString(R.string.distance_kilometer);
			default:
				break;
		}

		return ctx.getResources().getString(R.string.distance_meter);
	}

	/**
	 * Settings 0, 1 and 3 give the km/h, mph and knots labels; any other setting keeps the KMH
	 * starting value, so the km/h label is returned.
	 */
	public static String getSpeedUnits(Context ctx, double distance)
	{
		TrackerStateManager sm = new TrackerStateManager(ctx);
		int currentUnit = sm.getUnits();
		SpeedFormats unit = SpeedFormats.KMH;

		switch (currentUnit)
		{
			case 0:
				unit = SpeedFormats.KMH;
				break;

			case 1:
				unit = SpeedFormats.MPH;
				break;

            case 3:
                unit = SpeedFormats.KNOTS;
                break;
		}

		switch (unit)
		{
			case KMH:
				return ctx.getResources().getString(R.string.unit_speed_km_h);
			case MPH:
				return ctx.getResources().getString(R.string.unit_speed_mph);
            case KNOTS:
                return ctx.getResources().getString(R.string.unit_speed_knots);
			default:
				break;
		}

		return ctx.getResources().getString(R.string.distance_meter);
	}

	/**
	 * Format 1 gives decimal degrees, rounded half-up to five places and printed with up to five
	 * fraction digits in the locale's style, e.g. 12.345678 becomes 12.34568, or 12,34568 in a
	 * locale with a decimal comma. Format 2 gives degrees and decimal minutes, and any other value
	 * gives degrees, minutes and seconds. isLatitude affects only those two text forms, where it
	 * selects N/S or E/W.
	 */
	public static String formatGeoCoords(Context ctx, float degrees, boolean isLatitude)
	{

		TrackerStateManager sm = new TrackerStateManager(ctx);
		int currentFormat = sm.getGeoCoordFormat();

		switch (currentFormat)
		{
			case 1: // decimal degrees
                BigDecimal value_6_precision = round(degrees, 5);
                NumberFormat nf_6_digit = NumberFormat.getNumberInstance(ctx.getResources().getConfiguration().locale);
                DecimalFormat df_6_digit = (DecimalFormat) nf_6_digit;
                // Only the maximum is set, so trailing zeros are dropped; 12.5 prints as 12.5
                // rather than 12.50000.
                nf_6_digit.setMaximumFractionDigits(5);
                return df_6_digit.format(value_6_precision);
			case 2: // degrees and decimal minutes
				return UnitsUtils.formatDegreesAsDDM(ctx, degrees, isLatitude);
			default:
				return UnitsUtils.formatDegreesAsDMS(degrees, isLatitude);
		}
	}

	/**
	 * Uses the same selection as getSpeedUnits; an unknown setting also ends on the km/h label
	 * because unit starts as KMH.
	 */
	public static String getSpeedUnit(Context ctx)
	{
		TrackerStateManager sm = new TrackerStateManager(ctx);
		int currentUnit = sm.getUnits();
		SpeedFormats unit = SpeedFormats.KMH;
		switch (currentUnit) {
			case 0:
				unit = SpeedFormats.KMH;
				break;
			case 1:
				unit = SpeedFormats.MPH;
				break;
			case 3:
				unit = SpeedFormats.KNOTS;
				break;
		}
		switch (unit) {
			case KMH:
				return ctx.getResources().getString(R.string.unit_speed_km_h);
			case MPH:
				return ctx.getResources().getString(R.string.unit_speed_mph);
			case KNOTS:
				return ctx.getResources().getString(R.string.unit_speed_knots);
			default:
				return ctx.getResources().getString(R.string.unit_speed_m_s);
		}
	}

	/**
	 * Converts to the unit named by getSpeedUnit without rounding, and returns -1 for an unknown
	 * setting. formatSpeedToMeterPerSec reverses it, e.g. 36 km/h goes back to 10 m/s.
	 */
	public static float formatSpeedFromMetersPerSec(Context ctx, float m_sec)
	{
		TrackerStateManager sm = new TrackerStateManager(ctx);
		int currentUnit = sm.getUnits();
		switch (currentUnit)
		{
			case 0:
				return metersec2kmh(m_sec);
			case 1:
				return metersec2mph(m_sec);
            case 3:
                return metersec2knots(m_sec);
		}
		return -1;
	}

    public static float formatSpeedToMeterPerSec(Context ctx, float value)
    {
        TrackerStateManager sm = new TrackerStateManager(ctx);
        int currentUnit = sm.getUnits();
        switch (currentUnit)
        {
            case 0:
                return kmh2metersec(value);
            case 1:
                return mph2metersec(value);
            case 3:
                return knots2metersec(value);
        }
        return -1;
    }

	/**
	 * Converts meters to feet for settings 1 and 3, keeps meters otherwise, and then rounds to two
	 * places. For 100 m under setting 1, the value is 328.08399, which is rounded to 328.08 and
	 * printed with the feet label when showUnitSign is true.
	 */
	public static String formatAltitude(Context ctx, float value, boolean showUnitSign)
	{
		// we receive meters
		TrackerStateManager sm = new TrackerStateManager(ctx);
		int units = sm.getUnits();
		DistanceFormats unit = DistanceFormats.METER;

		switch (units)
		{
			case 1:
			case 3:
				unit = DistanceFormats.FEET;
				break;
		}

		String unitString = ctx.getResources().getString(R.string.distance_meter);

		switch (unit)
		{
			case MILES:
				value = meter2Miles(value);
				unitString = ctx.getResources().getString(R.string.distance_miles);
				break;
			case YARDS:
				value = meter2Yards(value);
				unitString = ctx.getResources().getString(R.string.distance_yards);
				break;
			case FEET:
				value = meter2Feet(value);
				unitString = ctx.getResources().getString(R.string.distance_feet);
				break;
			case KILOMETER:
				value = meter2Kilometer(value);
				unitString = ctx.getResources().getString(R.string.distance_kilometer);
				break;
			default:
				break;
		}

		// NaN or infinite values are shown as 0; round() applies the same guard.
		if (java.lang.Float.isNaN(value) || java.lang.Float.isInfinite(value))
			value = 0;

		BigDecimal value_2_precision = round(value, 2);
		NumberFormat nf_2_digit = NumberFormat.getNumberInstance(ctx.getResources().getConfiguration().locale);
		DecimalFormat df_2_digit = (DecimalFormat) nf_2_digit;
		// The default number instance keeps at most three fraction digits and drops trailing
		// zeros, so 328.08 stays 328.08 while 36.00 prints as 36.
		if (showUnitSign)
			return df_2_digit.format(value_2_precision) + " " + unitString;
		else
			return df_2_digit.format(value_2_precision);
	}

	/**
	 * Settings 0, 1 and 3 give km/h, mph and knots, and any other setting converts to km/h because
	 * unit starts as KMH. For 10 m/s under setting 3, the value is 19.438444, which is rounded to
	 * 19.44 and shown with the knots label.
	 */
	public static String formatSpeed(Context ctx, float value, boolean showUnitSign)
	{
		// we receive m/sec
		TrackerStateManager sm = new TrackerStateManager(ctx);
		int units = sm.getUnits();
		SpeedFormats unit = SpeedFormats.KMH;
		switch (units)
		{
			case 0:
				unit = SpeedFormats.KMH;
				break;
			case 1:
				unit = SpeedFormats.MPH;
				break;
			case 3:
				unit = SpeedFormats.KNOTS;
				break;
		}

		String unitString = ctx.getResources().getString(R.string.unit_speed_km_h);

		switch (unit)
		{
			case KMH:
				value = metersec2kmh(value);
				unitString = ctx.getResources().getString(R.string.unit_speed_km_h);
				break;
			case MPH:
				value = metersec2mph(value);
				unitString = ctx.getResources().getString(R.string.unit_speed_mph);
				break;
			case KNOTS:
				value = metersec2knots(value);
				unitString = ctx.getResources().getString(R.string.unit_speed_knots);
				break;
			default:
				value = metersec2kmh(value);
				unitString = ctx.getResources().getString(R.string.unit_speed_m_s);
				break;
		}


		if (java.lang.Float.isNaN(value) || java.lang.Float.isInfinite(value))
			value = 0;

		BigDecimal value_2_precision = round(value, 2);
		NumberFormat nf_2_digit = NumberFormat.getNumberInstance(ctx.getResources().getConfiguration().locale);
		DecimalFormat df_2_digit = (DecimalFormat) nf_2_digit;
		if (showUnitSign)
			return df_2_digit.format(value_2_precision) + " " + unitString;
		else
			return df_2_digit.format(value_2_precision);
	}

	/**
	 * Chooses the unit from both the setting and the size of the meter value, using the same
	 * thresholds as getDistanceUnits. Under setting 0, 999 m prints as 999 with the meter label
	 * and 1500 m as 1.5 with the kilometer label. Under setting 1, 1500 m is below 1609.344 and
	 * becomes about 1640.4 yards, while 3218.688 m becomes about 1.999996 miles and prints as 2.
	 */
	public static String formatDistance(Context ctx, float value, boolean showUnitSign)
	{
		// we receive meters
		TrackerStateManager sm = new TrackerStateManager(ctx);
		int units = sm.getUnits();
		DistanceFormats unit = DistanceFormats.METER;

		switch (units)
		{
			case 0:
				if (value >= 1000)
				{
					unit = DistanceFormats.KILOMETER;
				}
				break;
			case 1:
				if (value >= 1609.344)
				{
					unit = DistanceFormats.MILES;
				}
				else
				{
					unit = DistanceFormats.YARDS;
				}
				break;
			case 3:
				if (value >= 1852)
				{
					unit = DistanceFormats.NAUTICALMILES;
				}
				else
				{
					unit = DistanceFormats.FEET;
				}
				break;
		}

		String unitString = ctx.getResources().getString(R.string.distance_meter);

		switch (unit)
		{
			case MILES:
				value = meter2Miles(value);
				unitString = ctx.getResources().getString(R.string.distance_miles);
				break;
			case YARDS:
				value = meter2Yards(value);
				unitString = ctx.getResources().getString(R.string.distance_yards);
				break;
			case FEET:
				value = meter2Feet(value);
				unitString = ctx.getResources().getString(R.string.distance_feet);
				break;
			case KILOMETER:
				value = meter2Kilometer(value);
				unitString = ctx.getResources().getString(R.string.distance_kilometer);
				break;
            case NAUTICALMILES:
                value = meter2NauticalMiles(value);
                unitString = ctx.getResources().getString(R.string.distance_nauticalmiles);
                break;
			default:
				break;
		}

		if (java.lang.Float.isNaN(value) || java.lang.Float.isInfinite(value))
			value = 0;

		BigDecimal bddistance = round(value, 2);
		NumberFormat nf_distance = NumberFormat.getNumberInstance(ctx.getResources().getConfiguration().locale);
		DecimalFormat df_distance = (DecimalFormat) nf_distance;
		if (showUnitSign)
			return df_distance.format(bddistance) + " " + unitString;
		else
			return df_distance.format(bddistance);
	}

	/**
	 * Builds the BigDecimal from Float.toString, so it starts from the float's short decimal form
	 * rather than its full binary expansion, and then rounds half-up; 2.345 to two places gives
	 * 2.35. NaN and infinities become 0, because the BigDecimal string constructor rejects them.
	 */
	public static BigDecimal round(float d, int decimalPlace)
	{
		if (java.lang.Float.isNaN(d) || java.lang.Float.isInfinite(d))
			d = 0;

		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd;
	}

	/**
	 * Returns an empty string for null. The sign is removed and turned into the hemisphere letter,
	 * then degrees, minutes and seconds are each truncated, not rounded, from the remaining
	 * fraction. For -73.5 with isLatitude false, deg is 73 and the fraction 0.5 times 60 gives 30
	 * minutes, leaving 0 seconds, so the text is 73° 30' 0" W.
	 */
	public static String formatDegreesAsDMS(Float degrees, boolean isLatitude)
	{
		if (degrees == null) return "";

		boolean negative = false;
		if (degrees > 0)
		{
			negative = false;
		}
		else
		{
			negative = true;
			degrees = -degrees;
		}

		// Split into degrees, and decimal portion of degrees
		Integer deg;
		Integer min;
		Integer sec;
		Float decimal = degrees;
		deg = decimal.intValue();
		decimal -= deg;
		decimal *= 60.0f;
		min = decimal.intValue();
		decimal -= min;
		decimal *= 60.0f;
		sec = decimal.intValue();

		StringBuffer buf = new StringBuffer();
		buf.append(deg);
		buf.append("° ");
		buf.append(min);
		buf.append("' ");
		buf.append(sec);
		buf.append("\" ");
		buf.append(isLatitude ? (negative ? 'S' : 'N') : (negative ? 'W' : 'E'));

		return buf.toString();
	}

	/**
	 * Works like formatDegreesAsDMS but keeps the minutes as a fraction, rounded half-up to four
	 * places and printed in the locale's style with trailing zeros dropped. For 10.25 as a
	 * latitude, the minutes are 15.0, so the text is 10° 15' N.
	 */
	public static String formatDegreesAsDDM(Context ctx, Float degrees, boolean isLatitude)
	{
		if (degrees == null) return "";

		boolean negative = false;
		if (degrees > 0)
		{
			negative = false;
		}
		else
		{
			negative = true;
			degrees = -degrees;
		}

		// Split into degrees, and decimal portion of degrees
		Integer deg;
		Float min;
		Float decimal = degrees;
		deg = decimal.intValue();
		decimal -= deg;
		decimal *= 60.0f;
		min = decimal;

		StringBuffer buf = new StringBuffer();
		buf.append(deg);
		buf.append("° ");

		BigDecimal value_4_precision = new BigDecimal(String.valueOf(min)).setScale(4, BigDecimal.ROUND_HALF_UP);
		NumberFormat nf_4_digit = NumberFormat.getNumberInstance(ctx.getResources().getConfiguration().locale);
		DecimalFormat df_4_digit = (DecimalFormat) nf_4_digit;
		nf_4_digit.setMaximumFractionDigits(4);
		buf.append(df_4_digit.format(value_4_precision));

		buf.append("' ");
		buf.append(isLatitude ? (negative ? 'S' : 'N') : (negative ? 'W' : 'E'));

		return buf.toString();
	}

    /**
     * Takes each 8-bit channel through Color and pads a single hex digit with a leading zero, so
     * every channel takes exactly two lowercase characters; 0xFF0A0B0C gives 0a0b0c.
     */
    public static String convertToRGB(int color)
    {
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));

        if (red.length()==1)
        {
            red = "0" + red;
        }

        if (green.length()==1)
        {
            green = "0" + green;
        }

        if (blue.length()==1)
        {
            blue = "0" + blue;
        }
        return red+green+blue;
    }

    /**
     * Same padding with alpha first: 0xFF0A0B0C gives ff0a0b0c.
     */
    public static String convertToARGB(int color)
    {
        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));

        if (alpha.length()==1)
        {
            alpha = "0" + alpha;
        }

        if (red.length()==1)
        {
            red = "0" + red;
        }

        if (green.length()==1)
        {
            green = "0" + green;
        }

        if (blue.length()==1)
        {
            blue = "0" + blue;
        }
        return alpha+red+green+blue;
    }

    /**
     * Channels come out in reverse order: 0xFF0A0B0C gives 0c0b0a.
     */
    public static String convertToBGR(int color)
    {
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));

        if (red.length()==1)
        {
            red = "0" + red;
        }

        if (green.length()==1)
        {
            green = "0" + green;
        }

        if (blue.length()==1)
        {
            blue = "0" + blue;
        }

        return blue+green+red;
    }

    /**
     * Alpha comes first, then blue, green and red: 0xFF0A0B0C gives ff0c0b0a.
     */
    public static String convertToABGR(int color)
    {
        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));

        if (alpha.length()==1)
        {
            alpha = "0" + alpha;
        }

        if (red.length()==1)
        {
            red = "0" + red;
        }

        if (green.length()==1)
        {
            green = "0" + green;
        }

        if (blue.length()==1)
        {
            blue = "0" + blue;
        }

        return alpha+blue+green+red;
    }
}
