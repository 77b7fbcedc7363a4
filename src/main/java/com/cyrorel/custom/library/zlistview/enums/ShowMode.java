package com.cyrorel.custom.library.zlistview.enums;

/**
 * How a ZSwipeItem reveals its bottom view: LayDown keeps it in place under the sliding surface,
 * PullOut slides it in beside the surface.
 */
public enum ShowMode {
	/**
	 * Has an effect only when the item has a bottom view.
	 */
	LayDown, PullOut
}
