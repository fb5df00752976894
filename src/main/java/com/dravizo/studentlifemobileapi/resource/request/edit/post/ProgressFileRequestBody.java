/*
 * OkHttp request body that streams a file to the sink in segments of at most SEGMENT_SIZE bytes.
 * After each segment it reports the running byte total to an optional ProgressListener.
 * contentType comes from the constructor, and contentLength comes from the file.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body sending a file, which tells its listener how many bytes were sent so far
 */
public class ProgressFileRequestBody extends RequestBody {

	/**
	 * Listener of the upload progress
	 */
	public interface ProgressListener {
		/**
		 * @param transferredBytesCount the count of bytes sent so far
		 */
		void transferred(long transferredBytesCount);
	}

	private static final int SEGMENT_SIZE = 2048;

	private final File file;
	private final MediaType contentType;
	private final ProgressListener listener;

	/**
	 * @param _file the file to send
	 * @param _contentType the content type of the file
	 * @param _listener the progress listener, can be null
	 */
	public ProgressFileRequestBody(File _file, MediaType _contentType, ProgressListener _listener) {
		this.file = _file;
		this.contentType = _contentType;
		this.listener = _listener;
	}

	@Override
	public MediaType contentType() {
		return this.contentType;
	}

	@Override
	public long contentLength() {
		return this.file.length();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Source source = null;
		try {
			source = Okio.source(this.file);
			Buffer buffer = new Buffer();
			long total = 0;
			long read;
			// Each read asks for up to 2048 bytes and may return fewer, and -1 marks the end of
			// the file. For example, a 5000-byte file read in full segments reports 2048, then
			// 4096, then 5000.
			while ((read = source.read(buffer, SEGMENT_SIZE)) != -1) {
				sink.write(buffer, read);
				// Flushing each segment pushes its bytes out of the sink's buffer before the
				// progress is reported, so the total follows data actually written on rather than
				// data merely buffered.
				sink.flush();
				total += read;
				if (this.listener != null) {
					this.listener.transferred(total);
				}
			}
		} finally {
			// The source is closed even when a read or write throws, and the IOException still
			// reaches the caller.
			if (source != null) {
				source.close();
			}
		}
	}
}
