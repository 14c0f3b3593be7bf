/*
 * Prints one PDF file and closes itself when printing ends. The static print method puts the
 * file's absolute path and a title into an intent. onCreate checks that the path names an existing
 * file and, on a first start only, gives PrintManager a PdfFileAdapter built from that file and
 * title. The print system then calls the adapter's onLayout, which describes one document with no
 * page count, and its onWrite, which copies the file's bytes unchanged to the destination.
 * onFinish, the adapter's last callback, closes the activity.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.velrotor.reader.utilities.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a PDF file (an article made printable by {@code PrintUtility}) through the platform's print
 * dialog, then closes.
 */
public class PrintDialogActivity extends Activity {

    private static final String TAG = PrintDialogActivity.class.toString();

    public static final String EXTRA_FILE = "com.velrotor.reader.print.file";
    public static final String EXTRA_TITLE = "com.velrotor.reader.print.title";

    /** Opens the print dialog for the PDF file under this title. */
    public static void print(Activity activity, File file, String title) {
        // With a null activity or file, nothing starts. Whether the file exists is checked only
        // later, in onCreate.
        if (activity == null || file == null) {
            return;
        }
        Intent intent = new Intent(activity, PrintDialogActivity.class);
        intent.putExtra(EXTRA_FILE, file.getAbsolutePath());
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_FILE);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // If the extra is missing, or the path is not a regular file (a directory, or a file
        // deleted since), the screen ends without opening a dialog.
        if (path == null || !new File(path).isFile()) {
            L.w(TAG, "Nothing to print: " + path);
            finish();
            return;
        }
        // This runs only on a first start. After a re-creation such as a rotation, the job started
        // before is still open, and calling print again would start a second job.
        if (savedInstanceState == null) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            if (printManager == null) {
                finish();
                return;
            }
            // The job is named by the title, or by the app name when no title was passed.
            printManager.print(title != null ? title : getString(R.string.app_name), new PdfFileAdapter(new File(path), title), null);
        }
    }

    /** Hands the PDF file to the print system as it is. */
    private class PdfFileAdapter extends PrintDocumentAdapter {

        private final File file;
        private final String name;

        PdfFileAdapter(File file, String title) {
            this.file = file;
            // Each character other than ASCII letters, digits, underscore, hyphen and space
            // becomes an underscore, and ".pdf" is added. For example, the title "Q&A: Rates"
            // gives "Q_A_ Rates.pdf".
            this.name = (title != null ? title : file.getName()).replaceAll("[^\\w\\- ]", "_") + ".pdf";
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();
            // No page count is set, so the print system works it out from the written file. The
            // layout is reported as changed only when the new attributes differ from the old ones.
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(file);
                out = new FileOutputStream(destination.getFileDescriptor());
                byte[] buffer = new byte[16 * 1024];
                int read;
                // The loop stops at the end of the file or as soon as cancellation is seen. The
                // check below tells which of the two ended it.
                while ((read = in.read(buffer)) >= 0 && !cancellationSignal.isCanceled()) {
                    out.write(buffer, 0, read);
                }
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                } else {
                    // The whole file is written, whatever pages were asked for, so all pages are
                    // reported.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }
            } catch (IOException e) {
                L.e(TAG, "Cannot print " + file, e);
                callback.onWriteFailed(e.getMessage());
            } finally {
                close(in);
                close(out);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // This is the print system's last call for the job, so the activity closes here.
            finish();
        }
    }

    /**
     * Closes quietly. A failure to close, after a finished or failed write, is not passed on.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
