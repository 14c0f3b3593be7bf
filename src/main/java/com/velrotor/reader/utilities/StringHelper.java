/*
 * Small string helpers plus lookups of configuration values from resources and stored preferences.
 * The text helpers for hashing, case changes, padding, joining and placeholder replacement work
 * only on their arguments. The prefix, folder and language lookups read resource strings first,
 * then fall back to preferences or check against a resource array, and throw
 * InvalidConfigurationException when the setup is unusable. getKioskSourceLog and
 * getAvailableSource fill eight-argument format resources, so their argument order must match the
 * placeholders in those resources.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.exception.InvalidConfigurationException;
import com.velrotor.reader.model.Bias;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public final class StringHelper {
	private static final String TAG = StringHelper.class.toString();

	private StringHelper() {

	}

	/**
	 * Calculates the md5 hash for the given input string.
	 * 
	 * @param string
	 *            The string from which to calculate the md5 hash
	 * @return Returns the md5 hash of the input string
	 */
	public static String md5(String string) {
		try {
			MessageDigest md;

			md = MessageDigest.getInstance("MD5");

			// getBytes uses the platform default charset, so for non-ASCII input the hash depends
			// on that charset.
			md.update(string.getBytes());
			byte[] messageDigest = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns a signed byte into 0..255, so a byte of -1 gives "ff"
				// instead of a sign-extended value, and a byte of 10 gives "a", which is padded
				// below to "0a"; the 16 digest bytes therefore always give 32 hex characters.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;

				hexString.append(h);
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			L.d(TAG, "MD5 not available");
			// Callers get null rather than an exception when the MD5 digest is unavailable.
			return null;
		}
	}

	/**
	 * Upper case the first letter in a string
	 */
	public static String upperCaseFirstLetter(String string) {
		// Null and empty strings come back unchanged; only the first character changes, so "hello"
		// becomes "Hello".
		if (string == null || string.length() == 0) {
			return string;
		}

		// Remove the first letter and upper case it
		Character firstcharacter = string.charAt(0);
		firstcharacter = Character.toUpperCase(firstcharacter);

		// Add the upper cased first character to the rest of the string
		if (string.length() == 1) {
			string = firstcharacter.toString();
		} else {
			string = firstcharacter.toString()
					+ string.subSequence(1, string.length());
		}

		return string;
	}

	/**
	 * Lower case the first letter in a string
	 */
	public static String lowerCaseFirstLetter(String string) {
		// Null and empty strings come back as they are, and "Hello" becomes "hello".
		if (string == null || string.length() == 0) {
			return string;
		}

		// Remove the first letter and lower case it
		Character firstcharacter = string.charAt(0);
		firstcharacter = Character.toLowerCase(firstcharacter);

		// Add the lower cased first character to the rest of the string
		if (string.length() == 1) {
			string = firstcharacter.toString();
		} else {
			string = firstcharacter.toString()
					+ string.subSequence(1, string.length());
		}

		return string;
	}

	public static boolean isStringNonEmpty(String string) {
		return string != null && string.length() > 0;
	}

	public static String addLeadingZero(int number) {
		if (number < 10) {
			// Pads with a single leading zero, so 7 becomes "07" while 12 stays "12".
			return String.format("0%d", number);
		}

		return String.valueOf(number);
	}

	public static String addLeading(String string, int desiredLength,
			char leadingSymbol) {

		if (string.length() < desiredLength) {
			StringBuilder builder = new StringBuilder();
			// The loop runs desiredLength minus the current length times: "7" with length 3 and
			// '0' gets two zeros, giving "007"; strings that are already long enough are returned
			// untouched.
			for (int i = string.length() + 1; i <= desiredLength; i++) {
				builder.append(leadingSymbol);
			}
			builder.append(string);
			string = builder.toString();
		}
		return string;
	}

	public static String replaceConstants(String url,
			String[] url_replacements, String[] placeholders) {
		assert placeholders.length == url_replacements.length;

		StringBuilder sb = new StringBuilder(url);

		for (int i = 0; i < placeholders.length; i++) {
			// indexOf finds only the first occurrence, so each placeholder is replaced at most
			// once, working through the arrays in order; a null replacement removes the
			// placeholder.
			int index = sb.indexOf(placeholders[i]);
			if (index > 0) {
				String sub = url_replacements[i] != null ? url_replacements[i]
						: "";
				sb.replace(index, index + placeholders[i].length(), sub);
			}
		}
		return sb.toString();
	}

	public static String join(Object[] strings, String seperator) {
		return join(Arrays.asList(strings), seperator);
	}

	public static String join(List<?> strings, String seperator) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (Object s : strings) {
			if (!first) {
				// The separator goes only between items, so an empty list yields "" and the items
				// a and b with "," yield "a,b"; null items are written as "null".
				builder.append(seperator);
			}
			first = false;
			builder.append(s);
		}
		return builder.toString();
	}

	public static String[] concat(String[] A, String[] B) {
		String[] C;
		// When either array is null or empty, the other array itself is returned without copying;
		// otherwise a new array holds A followed by B.
		if (A == null || A.length == 0) {
			C = B;
		} else if (B == null || B.length == 0) {
			C = A;
		} else {
			int aLen = A.length;
			int bLen = B.length;
			C = new String[aLen + bLen];
			System.arraycopy(A, 0, C, 0, aLen);
			System.arraycopy(B, 0, C, aLen, bLen);
		}
		return C;
	}

	public static String stripHtml(String html) {
		return html == null ? "" : Html.fromHtml(html).toString();

	}

	public static String stripNonAlphaNumeric(String text) {
		// Keeps only ASCII letters, digits and dots, so "v-1.2 b" becomes "v1.2b".
		return text.replaceAll("[^A-Za-z0-9.]", "");
	}


    public static String getCustomerPrefix() {
        String customerPrefix = Application.getAppContext().getString(R.string.customer_prefix);
        String mainPrefix = Application.getAppContext().getString(R.string.main_prefix);
        // customer_prefix wins when it is set; otherwise the stored default is used, and an empty
        // stored value is turned into null.
        if (TextUtils.isEmpty(customerPrefix)) {
            // Fall back to the stored default prefix
            customerPrefix = ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.default_customer_prefix");
            if (customerPrefix != null && customerPrefix.length() == 0) {
                customerPrefix = null;
            }
        }
        // The method throws only when both prefixes are missing, so when only main_prefix is set
        // it returns null instead of main_prefix.
        if ( TextUtils.isEmpty(customerPrefix) && TextUtils.isEmpty(mainPrefix) ) {
            throw new InvalidConfigurationException(Application.getAppContext().getString(R.string.app_prefix_not_set));
        }

		return customerPrefix;
	}

	public static String getPrimaryCustomerPrefix(Context context) {
		// This uses the opposite priority to getCustomerPrefix: main_prefix comes first, and
		// customer_prefix is used only when main_prefix is empty.
		String prefix = context.getString(R.string.main_prefix);

		if (prefix == null || prefix.length() <= 0) {
			prefix = context.getString(R.string.customer_prefix);
		}

		return prefix;
	}

	public static boolean isDate(String date) {
		// Checks only the shape (four digits, dash, two digits, dash, two digits); month and day
		// values are not validated.
		return date != null && date.matches("\\d{4}-\\d{2}-\\d{2}");
	}

    public static String getFolderId(Context context) {
        String folderId = context.getString(R.string.folder_id);
        // An empty resource value falls back to the stored default, which itself defaults to "".
        if (folderId == null || folderId.length() == 0) {
            // Fall back to the stored default folder id
            folderId = ReaderPreferenceUtilities.getPreferencesString(
                    "com.velrotor.reader.default_folder_id", "");
        }
        return folderId;
    }

	public static String getSearchLanguage() {
		return getSearchLanguage(Application.getAppContext());
	}

	public static String getSearchLanguage(Context context) {
		String applicationLanguage = context.getString(R.string.search_language);

		if (applicationLanguage == null || applicationLanguage.length() <= 0) {
			// A missing language only triggers a warning and yields the empty resource string.
			L.w(TAG, context.getString(R.string.log_warning_missing_search_language_set_up));
			applicationLanguage = context.getString(R.string.empty);
		} else {

			boolean supportedLanguage = false;
			String[] possibleLanguages = context.getResources().getStringArray(
					R.array.searchable_languages);

			for (String language : possibleLanguages) {
				if (applicationLanguage.equals(language)) {
					supportedLanguage = true;
					break;
				}
			}

			// A configured language that is not in searchable_languages is a setup error, and the
			// message ends with the rejected value.
			if (!supportedLanguage) {
				throw new InvalidConfigurationException(context.getString(
						R.string.log_error_invalid_search_language)
						+ applicationLanguage);
			}
		}

		return applicationLanguage;
	}

	public static String getKioskSourceLog(Context context) {
		return getKioskSourceLog(context, getCustomerPrefix());
	}
	public static String getKioskSourceLog(Context context, String customerPrefix) {

		String empty = context.getString(R.string.empty);

		// Only position six receives the prefix; the other seven placeholders get the empty
		// resource string. The one-argument overload takes the prefix from getCustomerPrefix,
		// which may throw.
		return context.getString(R.string.url_kiosksource, // Item to insert
															// into
															// formatted
															// string
				empty, // {0}
				empty, // {1}
				empty, // {2}
				empty, // {3}
				empty, // {4}
				empty, // {5}
				customerPrefix, // {6}
				empty); // {7}
	}

	public static String getForgottenPasswordSource(Context context, String email) {
		return context.getString(R.string.forgotten_password_login_url, email);
	}

	public static String getAvailableSource(
			Context context,
			int sourceId,
			String catalogId,
			Bias direction,
			String customerPrefix,
			String folderId) {

		String uuid = ReaderPreferenceUtilities
				.getPreferencesString("preference_unique_id");

		String empty = context.getString(R.string.empty);

		SharedPreferences preferences = context.getSharedPreferences("user_preferences", 0);

		String password = preferences.getString("user_password", empty);
		// Credentials are URI-encoded so that characters such as spaces or ampersands do not break
		// the URL that the format resource builds.
		password = Uri.encode(password);

		String username = preferences.getString("user_email", empty);
		username = Uri.encode(username);

		String subscription = preferences.getString("user_subscription_number", empty);
		subscription = Uri.encode(subscription);

		// Argument order fixes placeholders {0} through {7}, with folderId at {7}; direction is
		// inserted through its string form.
		return context.getString(sourceId, // Item to insert into formatted
				// string
				uuid, // {0}
				catalogId, // {1}
				direction, // {2}
				username, // {3}
				password, // {4}
				subscription, //{5}
				customerPrefix, // {6}
				folderId);
	}

}
