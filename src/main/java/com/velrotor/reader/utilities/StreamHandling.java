/*
 * Copies streams and reads them into text: writeData moves bytes from an input to an output stream
 * in 8 KB chunks and returns the byte count, getContent turns a whole stream into a String, and
 * closeInputStream closes a stream quietly. writeData and getContent close the streams they are
 * handed on success and on failure, so callers must not reuse them afterwards.
 */
package com.velrotor.reader.utilities;

import android.content.Context;

import com.velrotor.reader.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamHandling {
	private static final String TAG = StreamHandling.class.toString();

	private StreamHandling() {
	}

	public static long writeData(Context context, OutputStream pOs,InputStream pIs) throws IOException {
		OutputStream os = pOs;
		InputStream in = pIs;
		BufferedInputStream input_stream = new BufferedInputStream(in, 8192);
		int length;
		byte[] data = new byte[8192];

		int total = 0;
		try {
			while ((length = input_stream.read(data)) != -1) {
				os.write(data, 0, length);
				total += length;
			}
			os.flush();

		} catch (IOException e) {
			L.d(TAG, context.getString(R.string.log_error_writing_data));
			// The failure is logged and then rethrown, and the finally block still closes both
			// streams before the exception leaves the method.
			throw e;
		} finally {
			input_stream.close();
			if (null != os) {
				os.close();
			}
		}
		return total;
	}

	public static String getContent(InputStream is) throws IOException {
		if (is == null) {
			return null;
		} else {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				int character;
				while ((character = is.read()) != -1) {
					stream.write(character);
				}
				// The collected bytes are decoded with the platform default charset.
				return new String(stream.toByteArray());
			} finally {
				is.close();
			}

		}

	}
	
	public static void closeInputStream(InputStream in, Context context){
		assert in != null;
		try {
			in.close();
		} catch (IOException e) {
			L.w(TAG, context.getString(R.string.log_warn_closing_stream));
		}
	}
}
