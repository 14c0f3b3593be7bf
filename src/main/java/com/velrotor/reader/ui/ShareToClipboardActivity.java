package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velrotor.reader.R;

/**
 * The "copy to clipboard" choice of {@link ShareDialog}: takes the shared text of an
 * {@link Intent#ACTION_SEND} intent, puts it on the clipboard, says so and closes. It shows nothing.
 */
public class ShareToClipboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing intent or text copies nothing, shows no toast, and the screen still closes.
        CharSequence text = intent != null ? intent.getCharSequenceExtra(Intent.EXTRA_TEXT) : null;
        if (text != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Without a clipboard service nothing is copied and no toast is shown.
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.copy_to_clipboard), text));
                Toast.makeText(this, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        }
        // The screen always ends at once, because it shows nothing.
        finish();
    }
}
