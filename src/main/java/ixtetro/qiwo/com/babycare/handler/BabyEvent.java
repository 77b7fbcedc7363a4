package ixtetro.qiwo.com.babycare.handler;

import ixtetro.qiwo.com.babycare.models.Baby;

/**
 * 宝宝信息变化时触发的事件处理
 * 当宝宝信息变化时，需要刷新UI信息
 *
 */
public interface BabyEvent {
	/**
	 * 如果宝宝是新添加的，则触发事件。
	 * @param baby 待添加的宝宝信息
	 */
	void onBabyAdd(Baby baby);
	/**
	 * 当宝宝信息改变时，触发事件，（需要通过BabyId比较）
	 * @param baby 已改变的宝宝信息
	 */
	void onBabyInfoChanged(Baby baby);
	/**
	 * 当宝宝被移除或者删除后触发该事件
	 * @param babyId 移除或删除的宝宝Id
	 * @param isKeepData 该宝宝的数据是否需要保留
	 */
	void onBabyRemove(int babyId, boolean isKeepData);
}
