/*
 * Turns a phone number typed with dashes, parentheses or spaces into a dashed display form,
 * choosing the layout from the digit count. Input is stripped of those separators, parsed as a
 * long, and the digits are regrouped.
 */
package ru.lorrolix.eyoilandgas.utils;

public class InputMaskUtils {

	public static String formatPhoneNumber(String phone){

		// Only these four separator characters are removed; any other non-digit left in the string
		// makes Long.parseLong throw NumberFormatException, and a null phone throws
		// NullPointerException.
		if (phone.contains("-")) {
			phone = phone.replaceAll("-","");
		}

		if(phone.contains("(")){
			phone = phone.replaceAll("\\(","");
		}

		if(phone.contains(")")){
			phone = phone.replaceAll("\\)","");
		}

		if(phone.contains(" ")){
			phone= phone.replaceAll(" ", "");
		}

		// Parsing drops leading zeros, so "0123" counts as 3 digits. A leading "+" is accepted as
		// a sign, so "+7 (912) 345-67-89" becomes 79123456789.
		Long number = Long.parseLong(phone);

		String formatted = number.toString();

		// Counts of 1–3 digits, or more than 13 digits, match no case and are returned as bare
		// digits.
		switch (number.toString().length()){

			case 4:
				formatted = formatted.substring(0, 3) + "-" +
						formatted.substring(3, 4);
				break;

			case 5:
				formatted = formatted.substring(0, 3) + "-" +
						formatted.substring(3, 5);
				break;

			case 6:
				formatted = formatted.substring(0, 3) + "-" +
						formatted.substring(3, 6);
				break;

			// Digits are grouped 3-3-rest; for example "9123456789" becomes "912-345-6789".
			case 7:
				formatted = formatted.substring(0, 3) + "-" +
						formatted.substring(3, 6) + "-" +
						formatted.substring(6);
				break;

			case 8:
				formatted = formatted.substring(0, 3) + "-" +
						formatted.substring(3, 6) + "-" +
						formatted.substring(6);
				break;

			case 9:
				formatted = formatted.substring(0, 3) + "-" +
						formatted.substring(3, 6) + "-" +
						formatted.substring(6);
				break;

			case 10:
				formatted = formatted.substring(0, 3) + "-" +
						formatted.substring(3, 6) + "-" +
						formatted.substring(6);
				break;

			// With 11 or more digits, the first 1–3 digits become a bracketed country code; for
			// example 79123456789 becomes "+(7) 912-345-6789".
			case 11:
				formatted =
						"+(" + formatted.substring(0, 1) + ") "
						+ formatted.substring(1, 4) + "-"
						+ formatted.substring(4, 7) + "-"
						+ formatted.substring(7);
				break;

			case 12:
				formatted =
						"+(" + formatted.substring(0, 2) + ") "
						+ formatted.substring(2, 5) + "-"
						+ formatted.substring(5, 8) + "-"
						+ formatted.substring(8);
				break;

			case 13:
				formatted =
						"+(" + formatted.substring(0, 3) + ") "
						+ formatted.substring(3, 6) + "-"
						+ formatted.substring(6, 9) + "-"
						+ formatted.substring(9);
				break;
		}

		return formatted;

	}
}
