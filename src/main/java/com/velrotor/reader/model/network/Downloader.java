/*
 * Downloads a single page file on request through an IntentService, which handles one Intent at a
 * time on a worker thread. onHandleIntent reads the catalog, bitmap kind and page number from the
 * Intent extras. It passes the page's online and local locations to Storage, then notifies the
 * caller through the Messenger passed in the extras.
 */
package com.velrotor.reader.model.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;
import java.io.InputStream;

public class Downloader extends IntentService{
    
    private static final String TAG = Downloader.class.toString();

    /**
     * Extra keys read by onHandleIntent; the HANDLER_KEY extra must hold a Messenger.
     */
    public final static String CATALOG_ID_KEY = "catalog_id_key";
    
    public final static String BITMAPS_KEY = "bitmaps_key";
    
    public final static String PAGE_KEY = "page_key";
    
    public final static String HANDLER_KEY = "handler_key";


    public Downloader() {
        super("Downloader service");
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CatalogID catalogID = (CatalogID) intent.getSerializableExtra(CATALOG_ID_KEY);
        Bitmaps bitmaps = (Bitmaps) intent.getSerializableExtra(BITMAPS_KEY);
        // -1 when no page extra was given, and the request is then ignored.
        int pageNumber = intent.getIntExtra(PAGE_KEY, -1);
        if (pageNumber != -1) {
            if (catalogID != null) {
                Storage storage = Storage.getStorage(getApplicationContext());
                String remoteLocation = catalogID.getOnlineFileLocation(getApplicationContext(), bitmaps, pageNumber);
                String localLocation = catalogID.getLocalFileLocation(getApplicationContext(), bitmaps, pageNumber);
                // The returned stream is not read here, only closed.
                InputStream inputStream = storage.writeFileAndLoad(remoteLocation, localLocation, false);
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        L.d(TAG, getApplicationContext().getString(R.string.log_error_closing_reader));                    
                    }
                }
                Bundle extras = intent.getExtras();
                if(extras !=null) {
                    Messenger messenger = (Messenger) extras.get(HANDLER_KEY);
                    Message message = Message.obtain();
                    // what = 1 is sent whether or not a stream came back, so the receiver cannot
                    // tell success from failure.
                    message.what = 1;
                    try {
                        messenger.send(message);
                        L.d(TAG, "Sending message");
                    } catch (RemoteException e) {
                        L.w(this.getClass().getName(), "Exception sending message", e);

                    }

                }
            }
        }
    }
}
