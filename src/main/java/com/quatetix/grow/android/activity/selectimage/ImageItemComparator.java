/*
 * Sorts image items by date taken, largest value first; equal dates compare as zero and keep no
 * order between them.
 */
package com.quatetix.grow.android.activity.selectimage;

import java.util.Comparator;

public class ImageItemComparator implements Comparator<ImageItem> {

	@Override
	public int compare(ImageItem lhs, ImageItem rhs) {
		return rhs.getDateTaken() < lhs.getDateTaken() ? -1 :
               rhs.getDateTaken() == lhs.getDateTaken() ? 0 : 1;
	}

}
