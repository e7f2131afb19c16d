/*
 * Converts step counts into calories and into distance in km or miles, with distance truncated to
 * two decimals and using a dot as separator. The new_formula setting chooses between fixed
 * per-step factors and formulas based on height and weight.
 */
package com.obneno.ring.bizzaroplus.utils;

import android.content.Context;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SportCalculateUtils {

	public static DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

	public static String kmCount(Context context,float steps){
		String kmStr;
		Boolean newFormula = (Boolean) SPUtils.get(context, "new_formula",false);
		// The rounding mode is set on the shared formatter before each use; DOWN truncates, so
		// 0.6789 prints as 0.67.
		twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
		if (newFormula){
			int userHeight = (int) SPUtils.get(context,"user_height",168);

			kmStr = kmCount_New(steps, userHeight);
		}else {
			// Uses 0.6 m per step, so 1000 steps give 0.6; the comma replace covers locales that
			// format decimals with a comma.
			kmStr = twoDecimalFormat.format( steps * 0.6 * 0.001).replace(",", ".");
		}
		return kmStr;
	}

	public static String kmCount_New(float steps, int userHeight){
		twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
		// Stride is 41% of the height in cm: 168 cm and 10000 steps give 6.888 km, shown as 6.88.
		return twoDecimalFormat.format(userHeight * steps * 41.0f / 100.0f / 1000.0f / 100.0f).replace(",", ".");
	}

	public static String milesCount(Context context,float steps){
		String milesStr;
		Boolean newFormula = (Boolean) SPUtils.get(context, "new_formula",false);
		twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
		if (newFormula){
			int userHeight = (int) SPUtils.get(context,"user_height",168);

			milesStr = milesCount_New(steps, userHeight);
		}else {
			milesStr = twoDecimalFormat.format( steps * 0.6 * 0.001 * 0.62).replace(",", ".");
		}
		return milesStr;
	}

	public static String milesCount_New(float steps, int userHeight){
		twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
		// The factor 0.62 converts km to miles, so the same inputs give 4.27.
		return twoDecimalFormat.format(userHeight * steps * 41.0f / 100.0f / 1000.0f / 100.0f * 0.62).replace(",", ".");
	}

	public static String calorieCount(Context context,float steps){
		String calorieStr;
		boolean newFormula = (boolean) SPUtils.get(context,"new_formula",false);
		twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
		if (newFormula){

			int userHeight = (int) SPUtils.get(context,"user_height",168);
			int userWeight = (int) SPUtils.get(context,"user_weight", 55);

			calorieStr = calorieCount_New((int) steps, userHeight, userWeight);
		}else {


			calorieStr = (twoDecimalFormat.format(steps * 0.04) + " KCal").replace(",",".");
		}
		return calorieStr;
	}

	public static String calorieCount_New(int steps, int userHeight,int userWeight){
		twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
		// Integer arithmetic truncates at each division: 10000 steps, 168 cm and 55 kg give
		// 688800, then 378, then 391 KCal.
		return String.valueOf(steps * userHeight * 41 / 100 * userWeight / 100000 * 1036 / 1000).replace(",", ".") + " KCal";
	}

}
