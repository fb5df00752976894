/*
 * Maps each image URL to a file, named by the MD5 of the URL, inside a folder of the app's
 * internal files. getCachedImageUrl answers from that file when it exists and otherwise starts a
 * background download, deduplicated by a set of URLs in flight. A finished download is renamed
 * into place, and the model is then notified on the UI thread. The model listener reruns the
 * campus guide caching when the school or the app configuration changes, and kill stops new
 * downloads and notifications.
 */
package com.dravizo.controller;

import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps on the device's storage the images of the school's campus guide (the school logo and the
 * images of the customized tiles), so the guide shows them at once and offline. An image not
 * stored yet is downloaded in the background, and the model tells its listeners when it is there.
 */
public class PermanentlyCachedImagesSubController extends AbstractSubController {

	private static final String CACHE_FOLDER_NAME = "permanently_cached_images";

	private final File cacheFolder;

	/**
	 * URLs being downloaded, so each is downloaded once at a time
	 */
	private final Set<String> downloadingUrls = new HashSet<>();

	private final OLLModelAdapter modelListener = new OLLModelAdapter() {
		@Override
		public void appConfigurationChanged() {
			cacheCampusGuideImages();
		}

		@Override
		public void schoolChanged() {
			cacheCampusGuideImages();
		}
	};

	/**
	 * volatile because the download threads and the UI thread read it.
	 */
	private volatile boolean killed = false;

	/**
	 * @param controller the main controller
	 * @param model the main model
	 */
	public PermanentlyCachedImagesSubController(OLLController controller, OLLModel model) {
		super(controller, model);
		// The folder is not created here; download creates it the first time it is needed.
		this.cacheFolder = new File(controller.getMainActivity().getFilesDir(), CACHE_FOLDER_NAME);

		this.model.addOLLModelListener(this.modelListener);
		this.cacheCampusGuideImages();
	}

	@Override
	void kill(boolean logout) {
		this.killed = true;
		this.model.removeOLLModelListener(this.modelListener);
	}

	private File getCacheFile(String url) {
		// The same URL always maps to the same file name, so a stored image is found again after a
		// restart.
		return new File(this.cacheFolder, Utils.stringToMD5(url));
	}

	/**
	 * @param url the web URL of an image
	 * @return the URL of the stored copy of the image if there is one; else the given URL, and the
	 * image is downloaded to be stored
	 */
	@Nullable
	public String getCachedImageUrl(@Nullable String url) {
		// Empty URLs and internal resource URLs are returned unchanged and never downloaded.
		if (Utils.isStringNullOrEmpty(url) || AndroidImageLoaderUtils.isInternalResourceFileURL(url)) {
			return url;
		}
		File cacheFile = this.getCacheFile(url);
		// Only a completed rename creates this file, so a hit is always a whole image.
		if (cacheFile.isFile()) {
			return "file://" + cacheFile.getAbsolutePath();
		}
		// The web URL is returned for now, so the image can still load from the network while it
		// downloads.
		this.startDownload(url);
		return url;
	}

	/**
	 * Stores the school logo and the tile images of the current school's campus guide
	 */
	private void cacheCampusGuideImages() {
		School school = this.model.getSchoolInfo().getSchool();
		if (school != null) {
			this.getCachedImageUrl(school.logo_url);
		}
		AppConfiguration appConfiguration = this.model.getSchoolInfo().getAppConfiguration();
		if (appConfiguration != null && appConfiguration.has_guide_customization && appConfiguration.guide_customization != null) {
			for (CampusGuideCategory category : appConfiguration.guide_customization) {
				for (CampusGuideTile tile : category.tiles) {
					if (tile != null) {
						this.getCachedImageUrl(tile.img_url);
					}
				}
			}
		}
	}

	private void startDownload(final String url) {
		synchronized (this.downloadingUrls) {
			// add returns false when the URL is already in flight, so a repeated call returns
			// without a second task. killed is checked under the same lock.
			if (this.killed || !this.downloadingUrls.add(url)) {
				return;
			}
		}
		this.controller.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				boolean stored = false;
				// Any failure, even a runtime one, only leaves stored false.
				try {
					stored = download(url, getCacheFile(url));
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				finally {
					synchronized (downloadingUrls) {
						// Removed in finally, so a URL that failed can be tried again on a later
						// call.
						downloadingUrls.remove(url);
					}
				}
				if (stored && !killed) {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// killed is checked again here because kill may run between posting
							// this task and running it.
							if (!killed) {
								model.notifyPermanentCachedImagesUpdated();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Downloads into a temporary file renamed when complete, so a stored file is always whole
	 *
	 * @return true if the image is stored
	 */
	private boolean download(String url, File cacheFile) throws Exception {
		if (!this.cacheFolder.isDirectory() && !this.cacheFolder.mkdirs()) {
			return false;
		}
		// Example: the cache file <md5> is written first as <md5>.part in the same folder.
		File tempFile = new File(this.cacheFolder, cacheFile.getName() + ".part");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8 * 1024];
			int read = in.read(buffer);
			while (read != -1) {
				out.write(buffer, 0, read);
				read = in.read(buffer);
			}
			// Closed before the rename so every byte is written, then set to null so the finally
			// block doesn't close it twice.
			out.close();
			out = null;
			return tempFile.renameTo(cacheFile);
		}
		finally {
			Utils.attemptCloseCloseable(in);
			Utils.attemptCloseCloseable(out);
			connection.disconnect();
			// After a successful rename the temp file no longer exists; on any other exit its
			// partial data is deleted.
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}
}
