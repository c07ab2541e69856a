/*
 * Public group of ImageItem entries under a name. count starts at 0 and nothing here keeps it in
 * step with imageList.
 */
package com.torverex.qmlm.model;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
