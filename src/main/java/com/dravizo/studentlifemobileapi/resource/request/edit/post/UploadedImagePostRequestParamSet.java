/*
 * Describes the image upload POST, whose body is a multipart form instead of JSON. getRequestBody
 * builds one text part holding image_type and one file part named image, whose bytes stream
 * through ProgressFileRequestBody so the listener sees upload progress. image_type is also added
 * by fillListWithRequestEditParams like any other edit field.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.List;

/**
 * POST param set for UploadedImage: a multipart body holding the image type and the image file,
 * whose upload progress goes to the listener.
 */
public class UploadedImagePostRequestParamSet extends AbstractPostRequestParamSet<UploadedImage> {

	/**
	 * Parsed once and used for every upload, so the file part is always labelled image/png
	 * whatever the file holds.
	 */
	private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

	private final HTTPRequestEditIntegerParam image_type;

	private final File image;
	private final ProgressFileRequestBody.ProgressListener progressListener;

	/**
	 * @param _image the image file to upload
	 * @param _imageType the image type
	 * @param _progressListener the upload progress listener, can be null
	 */
	public UploadedImagePostRequestParamSet(File _image, int _imageType, ProgressFileRequestBody.ProgressListener _progressListener) {
		this.image_type = new HTTPRequestEditIntegerParam("image_type");
		this.image_type.setValue(_imageType);
		this.image = _image;
		this.progressListener = _progressListener;
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.image_type);
	}

	@Override
	public RequestBody getRequestBody() {
		return new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addFormDataPart(this.image_type.getParamName(), this.image_type.getValue().toString())
				.addFormDataPart("image", this.image.getName(), new ProgressFileRequestBody(this.image, MEDIA_TYPE_PNG, this.progressListener))
				.build();
	}
}
