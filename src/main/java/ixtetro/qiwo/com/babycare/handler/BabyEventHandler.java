/*
 * Keeps one process-wide list of BabyEvent listeners and passes each baby add, change or removal
 * to all of them in registration order. Callers get the shared instance through getInstance,
 * register with addBabyEventHandler, and fire events through the trigger methods.
 */
package ixtetro.qiwo.com.babycare.handler;

import ixtetro.qiwo.com.babycare.models.Baby;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝信息事件处理类，用于产生事件，完成宝宝所有信息更新对应的更新事件，包括：<br />
 * 添加新宝宝 ({@link #triggerBabyAdd(Baby)}) <br />
 * 宝宝信息更新 ({@link #triggerBabyInfoChanged(Baby)})<br />
 * 宝宝删除 ({@link #triggerBabyRemove(int, boolean)})<br />
 *
 */
public class BabyEventHandler {
	// 唯一的单例
	private static BabyEventHandler mHandlerInstance = null;
	// 已注册的事件处理句柄
	private List<BabyEvent> babyEvents = new ArrayList<BabyEvent>();

	private BabyEventHandler() {
	}

	/**
	 * Created lazily on the first call; the class-level lock keeps two threads from building
	 * separate instances.
	 */
	public synchronized static BabyEventHandler getInstance() {
		if (mHandlerInstance == null) {
			mHandlerInstance = new BabyEventHandler();
		}
		return mHandlerInstance;
	}

	/**
	 * Null is ignored; a listener added twice is called twice per event, and one remove call takes
	 * out only one copy.
	 */
	public void addBabyEventHandler(BabyEvent handler) {
		if (handler != null) {
			synchronized (babyEvents) {
				babyEvents.add(handler);
			}
		}
	}

	public void removeBabyEventHandler(BabyEvent handler) {
		if (handler != null) {
			synchronized (babyEvents) {
				babyEvents.remove(handler);
			}
		}
	}

	public synchronized void triggerBabyAdd(Baby baby) {
		BabyEvent[] tmpBetween;
		synchronized (babyEvents) {
			// Copying under the list lock and calling listeners outside it lets a listener add or
			// remove handlers during dispatch without a ConcurrentModificationException; such
			// changes apply from the next event.
			tmpBetween = new BabyEvent[babyEvents.size()];
			babyEvents.toArray(tmpBetween);
		}
		for (int i = 0; i < tmpBetween.length; ++i) {
			tmpBetween[i].onBabyAdd(baby);
		}
	}

	public synchronized void triggerBabyRemove(int bid, boolean isKeepData) {
		BabyEvent[] tmpBetween;
		synchronized (babyEvents) {
			tmpBetween = new BabyEvent[babyEvents.size()];
			babyEvents.toArray(tmpBetween);
		}
		for (int i = 0; i < tmpBetween.length; ++i) {
			tmpBetween[i].onBabyRemove(bid, isKeepData);
		}
	}
	
	public synchronized void triggerBabyInfoChanged(Baby baby) {
		BabyEvent[] tmpBetween;
		synchronized (babyEvents) {
			tmpBetween = new BabyEvent[babyEvents.size()];
			babyEvents.toArray(tmpBetween);
		}
		for (int i = 0; i < tmpBetween.length; ++i) {
			tmpBetween[i].onBabyInfoChanged(baby);
		}
	}
}
