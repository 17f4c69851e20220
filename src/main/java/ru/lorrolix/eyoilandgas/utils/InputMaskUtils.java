package ru.lorrolix.eyoilandgas.utils;

public class InputMaskUtils {

	/**
	 * Removes dashes, parentheses and spaces, then regroups the digits by count. Counts 4 to 13
	 * get a mask; any other count is returned as bare digits. Other non-digit characters, or
	 * nothing left, make parseLong throw NumberFormatException.
	 */
	public static String formatPhoneNumber(String phone){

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

		// Parsing drops leading zeros and a leading '+', so the switch counts only the digits that
		// remain.
		Long mPhone = Long.parseLong(phone);

		String mString = mPhone.toString();

		switch (mPhone.toString().length()){

			case 4:
				mString = mString.substring(0, 3) + "-" +
						mString.substring(3, 4);
				break;

			case 5:
				mString = mString.substring(0, 3) + "-" +
						mString.substring(3, 5);
				break;

			case 6:
				mString = mString.substring(0, 3) + "-" +
						mString.substring(3, 6);
				break;

			case 7:
				mString = mString.substring(0, 3) + "-" +
						mString.substring(3, 6) + "-" +
						mString.substring(6);
				break;

			case 8:
				mString = mString.substring(0, 3) + "-" +
						mString.substring(3, 6) + "-" +
						mString.substring(6);
				break;

			case 9:
				mString = mString.substring(0, 3) + "-" +
						mString.substring(3, 6) + "-" +
						mString.substring(6);
				break;

			case 10:
				mString = mString.substring(0, 3) + "-" +
						mString.substring(3, 6) + "-" +
						mString.substring(6);
				break;

			// Example: 79161234567 becomes "+(7) 916-123-4567".
			case 11:
				mString =
						"+(" + mString.substring(0, 1) + ") "
						+ mString.substring(1, 4) + "-"
						+ mString.substring(4, 7) + "-"
						+ mString.substring(7);
				break;

			case 12:
				mString =
						"+(" + mString.substring(0, 2) + ") "
						+ mString.substring(2, 5) + "-"
						+ mString.substring(5, 8) + "-"
						+ mString.substring(8);
				break;

			case 13:
				mString =
						"+(" + mString.substring(0, 3) + ") "
						+ mString.substring(3, 6) + "-"
						+ mString.substring(6, 9) + "-"
						+ mString.substring(9);
				break;
		}

		return mString;

	}
}
