/*
 * Defines three cache key strings; the first one's value differs from its constant name.
 */
package ixtetro.qiwo.com.babycare.common;

public class QbbCache {

	public static final String Family_circle_Get_list_Thread = "ThreadQbbCache";
	public static final String Family_circle_Get_list_ThreadStr = "Family_circle_Get_list_Threadstr";
	public static final String Family_circle_Get_deal_apply_Thread = "Family_circle_Get_deal_apply_Thread";
}
