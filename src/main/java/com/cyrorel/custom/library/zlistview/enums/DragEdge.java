package com.cyrorel.custom.library.zlistview.enums;

/**
 * The edge of a ZSwipeItem its bottom view comes from: Right opens by swiping left, Left by
 * swiping right.
 */
public enum DragEdge {
	/**
	 * Gives the sign of the open offset: negative for Right, positive for Left.
	 */
	Left, Right
}
