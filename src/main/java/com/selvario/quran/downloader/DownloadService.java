/*
 * Downloads the URLs in QuranDownloader.listSourceFiles one by one on the IntentService worker
 * thread into the directory named by the destRep extra. Status, per-file progress, low space and
 * write failures are reported to the ResultReceiver from the receiver extra. Static flags are
 * shared with other code: isDownloading is true while the loop runs, and setting stopDownload ends
 * the loop before its next file. URLs ending in 000.mp3 fetch sura 1 ayat 1 but are saved under
 * the requested sura, and sura 1 and 9 files are saved with the ayat number lowered by one.
 */
package com.selvario.quran.downloader;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.selvario.quran.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadService extends IntentService {
	/**
	 * Result codes passed to receiver.send, which tell the kinds of bundle apart.
	 */
	public final static int UPDATE_PROGRESS = 8344;
    public final static int UPDATE_INFORMATION = 8345;
    public final static int UPDATE_NO_SPACE = 8346;
    public final static int NO_PERMISSION = 8347;
    public static ResultReceiver receiver;
    public static boolean isDownloading = false;
    public static boolean stopDownload = false;
    /**
     * Holds the most recent progress bundle so callers can read it through getLastBundle without a
     * receiver callback.
     */
    private static Bundle lastBundle = null;
	 
	public DownloadService() {
		super("DownloadService");
		// Resets the shared static flags each time a service instance is created.
		this.stopDownload = false;
        this.isDownloading = false;
	}
	
	public static void setReceiver(ResultReceiver rec) {
		receiver = rec;
	}
	
	 private String extractFileName(String path) {
	        if (path != null)
	                return path.substring(path.lastIndexOf('/') + 1, path.length());

	        return path;
	    }

	    /**
	     * Returns the first three characters of the last path segment, so ".../002255.mp3" gives
	     * "002"; extractAyat takes characters 3 to 5 of the same segment, giving "255".
	     */
	    private String extractSura(String fileName) {
	    	if (fileName != null)
                return fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length()).substring(0, 3);

	    	return fileName;
	    }
	    
	    private String extractAyat(String fileName) {
	    	if (fileName != null)
                return fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length()).substring(3, 6);

	    	return fileName;
	    }
	    
    private void connecting(ResultReceiver receiver) {
        Bundle resultData = new Bundle();
        resultData.putString("info", "Connecting...");
        receiver.send(UPDATE_INFORMATION, resultData);
    }
    
    private void checkingFile(ResultReceiver receiver) {
        Bundle resultData = new Bundle();
        resultData.putString("info", "Checking file...");
        receiver.send(UPDATE_INFORMATION, resultData);
    }

    private void downloading(ResultReceiver receiver) {
        Bundle resultData = new Bundle();
        resultData.putString("info", "Downloading...");
        receiver.send(UPDATE_INFORMATION, resultData);
    }
    
    /**
     * Uses the static receiver field. i is zero-based but shown one-based, so i=0 and tot=5 read
     * "File 1 of 5"; progress is a percentage of the current file.
     */
    private void updateProgress(int i, int tot, int progress) {
    	Bundle resultData = new Bundle();
        resultData.putString("fileProgress", "File " + (i+1) +" of "+ tot);
        resultData.putInt("progress", progress);
        lastBundle = resultData;
        receiver.send(UPDATE_PROGRESS, resultData);
    }
    
    private void noMoreSpaceAvailable(ResultReceiver receiver) {
    	Bundle resultData = new Bundle();
        resultData.putString("no_space", getString(R.string.dl_no_space));
        receiver.send(UPDATE_NO_SPACE, resultData);
    }
    
    private void noPermission() {
    	Bundle resultData = new Bundle();
        resultData.putString("no_permission", getString(R.string.dl_no_space));
        receiver.send(NO_PERMISSION, resultData);
    }
	 
    /**
     * True only when the file on disk has exactly the announced length; a missing file has length
     * 0.
     */
    private boolean isFileDownloaded(String path, int fileLength) {
    	File f = new File(path);
    	if(f.length()==fileLength)
    		return true;
    	else
    		return false;
    }

	/**
	 * Needs strictly more free external bytes than the file length; an unknown length of -1 passes
	 * whenever free space is zero or more.
	 */
	private boolean isCardSpaceAvailable(int fileLength) {
        long sdSpace = AvailableSpaceHandler.getExternalAvailableSpaceInBytes();
       
        if(sdSpace > fileLength) {
                return true;
        } else {                
                return false;
        }
    }

    public static Bundle getLastBundle() {
    	return lastBundle;
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		int i, count;
		boolean isBismillah;
		ArrayList<String> files = QuranDownloader.listSourceFiles;
        String destRep = intent.getStringExtra("destRep");
		// Overwrites the static field so helpers that read it, such as updateProgress and
		// noPermission, report to this request's receiver.
		receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		isDownloading = true;
		// files.size() is reread on each pass, and i may be decremented inside the body to retry
		// the same file.
		for (i = 0; i < files.size(); i++) {
			if(stopDownload) {
				break;
			} else {
				updateProgress(i, files.size(), 0);
				isBismillah = false;
				connecting(receiver);
				String fileName = "";
				String remotePath = files.get(i);
				HttpURLConnection connection = null;
				
                try {
                	//Connection and download
                	if(remotePath.endsWith("000.mp3")) {
                		// The bismillah is fetched as the first ayat of sura 1
                		remotePath = remotePath.substring(0, remotePath.lastIndexOf("/") + 1) + "001001.mp3";
                		isBismillah = true;
                	}
                	
                	connection = (HttpURLConnection) new URL(remotePath).openConnection();
                    // setFollowRedirects is a process-wide static setting for later
                    // HttpURLConnection instances; the per-instance flag covers this connection.
                    HttpURLConnection.setFollowRedirects(true);
                    connection.setInstanceFollowRedirects(true);
                    connection.setUseCaches(true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
                    
                    connection.connect();
                    checkingFile(receiver);
                    // getContentLength returns -1 when the server sends no length. In that case an
                    // existing file never matches, and the size check after download is skipped.
                    int fileLength = connection.getContentLength();  
                    // The file is not written; setting stopDownload and continuing makes the next
                    // iteration break.
                    if(!isCardSpaceAvailable(fileLength)) {
                    	noMoreSpaceAvailable(receiver);
                    	stopDownload = true;
                    	isDownloading = false;
                    	continue;
                    }
                    
                    String sura = extractSura(files.get(i));
                    
                    if(sura.startsWith("001") || sura.startsWith("009")) {
                    	// Suras 1 and 9 are stored with the ayat number shifted down by one
                    	int ayat = Integer.parseInt(extractAyat(files.get(i))) - 1;
                    	String ayatPrefix = "";
            			if(ayat<10) {
            	            ayatPrefix = "00";
            	        } else if(ayat<100) {
            	            ayatPrefix = "0";
            	        }
                		
                		fileName = sura + ayatPrefix + ayat + ".mp3";
                    } else {
                    	if(isBismillah) {
                    		// .../002000.mp3 is saved as 002000.mp3, although the bytes come from
                    		// sura 1's first file.
                    		fileName = extractFileName(files.get(i)).substring(0, 3) + "000.mp3";
                    	} else {
                    		fileName = extractFileName(remotePath);
                    	}
                    }
                   
                    // destRep is concatenated directly, so it must end with a path separator.
                    File f = new File(destRep + fileName);
                    // An existing file of the announced size is reported complete without reading
                    // the body.
                    if (f.exists() && (f.length() == fileLength)) {
                    	updateProgress(i, files.size(), 100);
                    } else {
                    	// download the file
                    	downloading(receiver);
                    	
	                    InputStream input = null;
	                    OutputStream output = null;
	                    try {
		                    input = new BufferedInputStream(connection.getInputStream());
		                    output = new FileOutputStream(destRep + fileName);
		             
		                    byte data[] = new byte[1024];
		                    long total = 0;
		                    
		                    while ((count = input.read(data)) != -1) {
		                        total += count;
		                        // After 51,200 bytes of a 204,800-byte file, the progress sent is
		                        // 25.
		                        updateProgress(i, files.size(), (int)(total * 100 / fileLength));
		                        output.write(data, 0, count);
		                    }
		             
		                    output.flush();
		                    output.close();
		                    input.close();

		                    // On a size mismatch, i is decremented so the loop increment brings it
		                    // back to the same URL. It repeats until the sizes match or
		                    // stopDownload is set.
		                    if(fileLength >= 0 && !isFileDownloaded(destRep + fileName, fileLength)) {
		                    	i--;
		                    	Log.e("", "redownloading "+fileName);
		                    }
	                    } catch (FileNotFoundException e) {
	                    	// Raised when the output file cannot be opened, or by getInputStream
	                    	// on some HTTP error responses; either way it stops the whole batch
	                    	// and sends NO_PERMISSION.
	                    	this.stopDownload = true;
	                    	noPermission();
	                    } finally {
	                    	// The nested finally closes the input even if closing the output
	                    	// throws.
	                    	try {
	                    		if (output != null) output.close();
	                    	} finally {
	                    		if (input != null) input.close();
	                    	}
	                    }
                    }
	            }
	            catch (IOException e){
	                // Other I/O errors are logged, and the loop moves on to the next file without
	                // retrying.
	                Log.e("", "erreur lors du traitement: "+e.toString());
	                e.printStackTrace();
	            }
	            finally {
	                if (connection != null) connection.disconnect();
	            }
			}
		}
		// Progress 1000 lies outside the per-file 0–100 range, and its text reads "File 1 of 0".
		updateProgress(0, 0, 1000);
		// Both flags are reset so the next intent starts with a clean state.
		stopDownload = false;
        isDownloading = false;
	}
}
