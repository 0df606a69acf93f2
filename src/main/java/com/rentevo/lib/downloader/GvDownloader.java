package com.rentevo.lib.downloader;

import android.os.AsyncTask;
import android.os.Bundle;

import com.rentevo.lib.utils.GvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the expansion file that GvDownloaderActivity asks for, resuming a partial file (Range request).
 * Reports through GvDownloadMessgeManager.
 */
public class GvDownloader extends AsyncTask<Bundle, Integer, Integer> {

	private static final int BUFFER_SIZE = 8 * 1024;

	public boolean isStoped = false;

	private long fileSize;
	private File file;

	public void stopDownload() {
		GvUtils.log("|GvDownloader stopDownload");
		isStoped = true;
	}

	@Override
	protected Integer doInBackground(Bundle... _params) {
		Bundle info = _params[0];
		String downloadUrl = info.getString(GvDownloadHelper.KEY_DOWNLOAD_URL);
		String filePath = info.getString(GvDownloadHelper.KEY_FILE_PAHT);
		String fileName = info.getString(GvDownloadHelper.KEY_FILE_NAME);
		fileSize = info.getLong(GvDownloadHelper.KEY_FILE_SIZE);

		if (downloadUrl == null || filePath == null || fileName == null)
			return GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL;

		file = new File(filePath, fileName);
		long downloaded = file.exists() ? file.length() : 0;
		if (downloaded > fileSize) {
			// bigger than the file can be: start over
			file.delete();
			downloaded = 0;
		}
		if (downloaded == fileSize)
			return checkFileSize();

		HttpURLConnection connection = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
			connection.setConnectTimeout(GvDownloaderActivity.DEFAULT_TIMEOUT);
			connection.setReadTimeout(GvDownloaderActivity.DEFAULT_TIMEOUT);
			if (downloaded > 0) {
				// 이어받기
				connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
			}

			int status = connection.getResponseCode();
			GvUtils.log("+---------------------------");
			GvUtils.log("|GvDownloader " + downloadUrl + " from " + downloaded + " : " + status);
			GvUtils.log("+---------------------------");

			if (status == HttpURLConnection.HTTP_NOT_FOUND)
				return GvDownloadMessgeManager.MSG_FILE_NOT_FOUND;
			if (status == 416) {
				// nothing left after what we have: the server's file is not the expected size
				return checkFileSize();
			}
			if (status == HttpURLConnection.HTTP_OK) {
				// the server sends the whole file
				downloaded = 0;
			} else if (status != HttpURLConnection.HTTP_PARTIAL) {
				return GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL;
			}

			in = connection.getInputStream();
			out = new FileOutputStream(file, downloaded > 0);

			byte[] buffer = new byte[BUFFER_SIZE];
			int lastPercent = -1;
			int n;
			while (!isStoped && !isCancelled() && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloaded += n;
				int percent = fileSize > 0 ? (int) Math.min(100, downloaded * 100 / fileSize) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					publishProgress(percent);
				}
			}
			out.flush();
		} catch (IOException e) {
			GvUtils.log("|GvDownloader " + e);
			return GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL;
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null)
				connection.disconnect();
		}

		if (isStoped || isCancelled())
			return GvDownloadMessgeManager.MSG_DOWNLOAD_STOP;

		return checkFileSize();
	}

	private int checkFileSize() {
		if (file.length() != fileSize) {
			GvUtils.log("|GvDownloader file size " + file.length() + " != " + fileSize);
			return GvDownloadMessgeManager.MSG_FILESIZE_MISMATCH;
		}
		return GvDownloadMessgeManager.MSG_DOWNLOAD_COMPLETE;
	}

	@Override
	protected void onProgressUpdate(Integer... _percent) {
		if (!isStoped)
			GvDownloadMessgeManager.shared().sendMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_PROGRESS, null, _percent[0], 0);
	}

	@Override
	protected void onPostExecute(Integer _result) {
		// a stopped download says nothing: its activity is finishing
		if (isStoped || _result == GvDownloadMessgeManager.MSG_DOWNLOAD_STOP)
			return;
		GvDownloadMessgeManager.shared().sendMessage(_result, null, 100, 0);
	}
}
