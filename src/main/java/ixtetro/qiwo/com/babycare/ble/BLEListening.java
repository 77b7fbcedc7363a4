/*
 * Finds a characteristic on the connected device from a service UUID string and a characteristic
 * UUID string, then queues a write to it or turns on its notifications through BluetoothLeService.
 * If the lookup fails, it logs and returns false and touches nothing else. Lookups succeed only
 * after service discovery has finished.
 */
package ixtetro.qiwo.com.babycare.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

/**
 * 对已连接设备的特征值读写: 写数据和打开通知 (回复通过 BluetoothLeService 的广播收到)
 */
public class BLEListening {
	private final static String Tag = "BLEListening";
	private final BluetoothLeService mBluetoothLeService;

	public BLEListening(BluetoothLeService service) {
		mBluetoothLeService = service;
	}

	/**
	 * 向服务 serviceUuid 的特征值 characteristicUuid 写入 value
	 * @return 写操作已发出返回 true
	 */
	public boolean ChangeStepGauge(String serviceUuid, String characteristicUuid, byte[] value) {
		// A true result only means the write was queued; its outcome arrives later as an
		// ACTION_UPDATE_MAINVIEW broadcast or as a logged failure.
		BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
		if (characteristic == null || value == null) {
			return false;
		}
		return mBluetoothLeService.writeCharacteristic(characteristic, value);
	}

	/**
	 * 打开该特征值的通知, 设备发来的数据以 ACTION_DATA_INITIATIVE 广播
	 */
	public boolean ChangeListening(String serviceUuid, String characteristicUuid) {
		BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
		if (characteristic == null) {
			return false;
		}
		return mBluetoothLeService.setCharacteristicNotification(characteristic, true);
	}

	/**
	 * UUID.fromString throws IllegalArgumentException for a malformed string, and this method does
	 * not catch it, so it reaches the caller.
	 */
	private BluetoothGattCharacteristic findCharacteristic(String serviceUuid, String characteristicUuid) {
		if (mBluetoothLeService == null) {
			return null;
		}
		// Returns null when there is no connection or when discovery has not yet found the
		// service.
		BluetoothGattService service = mBluetoothLeService.getGattService(UUID.fromString(serviceUuid));
		if (service == null) {
			Log.w(Tag, "service not found: " + serviceUuid);
			return null;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
		if (characteristic == null) {
			Log.w(Tag, "characteristic not found: " + characteristicUuid);
		}
		return characteristic;
	}
}
