package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ArticleHelpers;
import com.velrotor.reader.model.content.Article;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Wraps a cached article image in a one-page PDF, and hands content to the Google Cloud Print app.
 */
public class PrintUtility {

    private static final String CLOUD_PRINT = "com.google.android.apps.cloudprint";
    private static final String TAG = PrintUtility.class.toString();

    public interface PdfFileReceiver {
        public void ready(File file);
    }

    /**
     * Create a pdf file with the image that you want to print.
     * You can retrieve the created file by implementing the PdfFileReceiver interface
     * 
     * @param context The related context of the app, used to display toast if errors.
     * @param article The article that contains the image.
     * @param receiver The Receiver of the Pdf File.
     */
    public static void createArticleImagePdf(final Context context, final Article article, final PdfFileReceiver receiver) {
        // The work runs on a new thread, so receiver.ready() is called off the UI thread, with
        // null when the PDF could not be created.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                File articleImage = ArticleHelpers.getArticleImageFile(article, context);
                BufferedInputStream dataInputStream = new BufferedInputStream(ArticleHelpers.getArticleImageInputStream(article, context));
                File pdfFile = createPdfToPrint(context, dataInputStream, articleImage);
                receiver.ready(pdfFile);
            }
        }).start();
        
    }

    /**
     * Creates the pdf file by adding the retrieved image to a template file with
     * the right height and width. It basically adds the raw image data to a pdf file
     * without doing any conversion.
     * 
     * @param context The related context of the app, used to display toast if errors.
     * @param dataInputStream The data retrieved from the cache or server of the image.
     * @param image The image file from the cache.
     * @return The created pdf file, null if not created.
     */
    private static File createPdfToPrint(Context context, InputStream dataInputStream, File image) {
        // The name is fixed, so each call overwrites the previous print.pdf in the cache
        // directory.
        File file = new File(context.getCacheDir(), "print.pdf");
        int pdfHeight;
        int pdfWidth;
        try {
            // The bitmap is decoded only to read its size and is recycled straight away. ARGB_8888
            // takes 4 bytes per pixel, e.g. 2000x3000 needs 24 MB, hence the OutOfMemoryError
            // catch.
            Bitmap bitmap = image == null ? null : createBitmap(image);
            if (bitmap == null) {
                showError(context);
                return null;
            }
            pdfHeight = bitmap.getHeight();
            pdfWidth = bitmap.getWidth();
            bitmap.recycle();
        } catch (OutOfMemoryError e) {
            showError(context);
            return null;
        }
        writeDataToPdf(context, dataInputStream, image, file, pdfHeight, pdfWidth);
        return file;
    }

    /**
     * Add header, raw image data and trailing text to the pdf file.
     * 
     * @param context The related context of the app, used to display error messages
     * @param dataInputStream The data retrieved from the cache or server of the image
     * @param image The image file from the cache.
     * @param file The pdf file were the data should be added.
     * @param pdfHeight The height of the image.
     * @param pdfWidth The width of the image.
     */
    private static void writeDataToPdf(Context context, InputStream dataInputStream, File image, File file, int pdfHeight, int pdfWidth) {

        OutputStream pdfOutputStream = null;

        String pdfStart = "%PDF-1.3\n";
        // The format arguments go in pairs of width then height: the scale matrix, the MediaBox,
        // then the image object. Scaling by the pixel size maps one image pixel to one PDF unit.
        // /DCTDecode means the streamed bytes must already be JPEG data, because they are copied
        // without conversion.
        String pdfHeader = "3 0 obj\n<</Type /Page\n/Parent 1 0 R\n/Resources 2 0 R\n/Contents 4 0 R>>\n" + "endobj\n" + "4 0 obj\n<</Length 58>>stream\n" + "2 J\n" + "0.57 w\n" + "q %d 0 0 %d 0.00 0.00 cm /I1 Do Q\n" + "endstream\n" + "endobj\n" + "1 0 obj\n<</Type /Pages\n/Kids [3 0 R ]\n/Count 1\n/MediaBox [0 0 %d %d]\n" + ">>\n" + "endobj\n" + "5 0 obj\n<</Type /XObject\n/Subtype /Image\n/Width %d\n/Height %d\n"
                + "/ColorSpace /DeviceRGB\n/BitsPerComponent 8\n/Filter /DCTDecode\n";
        String pdfLength = "/Length %d>>\n" + "stream\n";
        String pdfEnd = "\nendstream\n" + "endobj\n" + "2 0 obj\n<<\n/ProcSet [/PDF /Text /ImageB /ImageC /ImageI]\n/Font <<\n>>\n/XObject <<\n/I1 5 0 R\n>>\n>>\nendobj\n" + "6 0 obj\n<<\n/Producer (FPDF 1.6)\n/CreationDate (D:20140211132318)\n>>\nendobj\n" + "7 0 obj\n<<\n/Type /Catalog\n"
                + "/Pages 1 0 R\n/OpenAction [3 0 R /FitH null]\n/PageLayout /OneColumn\n" + ">>\nendobj\n" + "xref\n" + "0 8\n" + "0000000000 65535 f \n" + "0000000211 00000 n \n" + "0000335904 00000 n \n" + "0000000009 00000 n \n" + "0000000087 00000 n \n" + "0000000299 00000 n \n" + "0000336008 00000 n \n"
                + "0000336083 00000 n \n" + "trailer\n" + "<<\n" + "/Size 8\n" + "/Root 7 0 R\n" + "/Info 6 0 R\n" + ">>\n" + "startxref\n" + "336186\n" + "%%EOF\n\n";

        try {
            pdfOutputStream = new DataOutputStream(new FileOutputStream(file));
            pdfOutputStream.write(pdfStart.getBytes("UTF-8"));
            pdfOutputStream.write(String.format(pdfHeader, pdfWidth, pdfHeight, pdfWidth, pdfHeight, pdfWidth, pdfHeight).getBytes("UTF-8"));
            // /Length is taken from the cache file, but the bytes are copied from dataInputStream,
            // so both must hold the same image data.
            pdfOutputStream.write(String.format(pdfLength, image.length()).getBytes("UTF-8"));
            final int BUFFER_SIZE = 8092;
            byte[] buffer = new byte[BUFFER_SIZE];
            int length = -1;
            while ((length = dataInputStream.read(buffer)) != -1) {
                pdfOutputStream.write(buffer, 0, length);
            }
            pdfOutputStream.write(pdfEnd.getBytes("UTF-8"));

        } catch (FileNotFoundException e) {
            L.e(TAG, context.getString(R.string.log_error_file_not_found), e);
            showError(context);
        } catch (UnsupportedEncodingException e) {
            L.e(TAG, context.getString(R.string.log_error_unsupported_encoding_exception), e);
            showError(context);
        } catch (IOException e) {
            L.e(TAG, context.getString(R.string.log_debug_io_exception_caught), e);
            showError(context);
        } finally {
            // This method closes the input stream even though the caller opened it; callers must
            // not reuse it.
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (pdfOutputStream != null) {
                    pdfOutputStream.close();
                }
            } catch (IOException e) {
                L.e(TAG, context.getString(R.string.log_debug_io_exception_caught), e);
            }
        }
    }

    /**
     * Creates a bitmap from the image file.
     * 
     * @param image The image file that will be used.
     * @return The bitmap from the file
     */
    private static Bitmap createBitmap(File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(image.getAbsolutePath(), options);
    }

    /**
     * Print the file content with the Google Cloud Print android feature.
     * 
     * @param activity The activity that will print the content.
     * @param content The uri of the content to print.
     */
    public static void printViaGoogleCloudPrintApp(Activity activity, Uri content) {
        Intent printIntent = new Intent(Intent.ACTION_SEND);
        // setPackage limits the intent to the Cloud Print app; if that app is absent,
        // startActivity throws ActivityNotFoundException, so check hasGoogleCloudPrint() first.
        printIntent.setPackage(CLOUD_PRINT);
        printIntent.setType("image/*");
        printIntent.putExtra(Intent.EXTRA_TITLE, "Print Test Title");
        printIntent.putExtra(Intent.EXTRA_STREAM, content);
        activity.startActivity(printIntent);
    }

    /**
     * Sends the user to the google play to install the Google Cloud Print app
     * This is only needed if the user hasn't already installed the app.
     * See {@link #hasGoogleCloudPrint(Activity)}
     * 
     * @param activity The activity that will be used to load the other activity, normally the current open activity
     */
    public static void startPlayStore(Activity activity) {
        // The market scheme opens the Play Store listing for the Cloud Print package.
        Uri uri = Uri.parse("market://details?id=" + CLOUD_PRINT);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * Return true if the android device has Google Cloud Print installed.
     * 
     * @param activity The activity that will be used to load the other activity, normally the current open activity
     * @return True if the Google Cloud Print has installed, false if not.
     */
    public static boolean hasGoogleCloudPrint(Activity activity) {
        boolean installed = false;
        PackageManager pm = activity.getPackageManager();
        try {
            // Only whether the package exists matters; a missing package throws
            // NameNotFoundException.
            pm.getPackageInfo(CLOUD_PRINT, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing 
        }
        return installed;
    }

    private static void showError(final Context context) {
        // Posted to the main looper so this can be called from the background PDF thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private PrintUtility() {
        // Prevent from creating.
    }
}
