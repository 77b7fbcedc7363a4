/*
 * Keeps one GATT connection at a time for bound clients. initialize must run before connect, and
 * the GATT callbacks are turned into broadcasts. Characteristic writes and descriptor writes go
 * through a FIFO queue guarded by the service's monitor. mOperationBusy marks the single operation
 * in flight, and each completion callback clears it and starts the next. A disconnect, a new
 * connection, close and unbind all drop whatever is still queued.
 */
package ixtetro.qiwo.com.babycare.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 蓝牙 GATT 连接服务. 连接状态、服务发现和收到的数据都以广播发出 (由 ConnectReceiver 转成消息):
 * 数据广播带 EXTRA_UUID (BUUID 中特征值对应的 id) 和 EXTRA_DATA (大写十六进制, 空格分隔, 如 "75 BB CD 12").
 * GATT 同一时间只能执行一个读写操作, 所以写特征值和写描述符排队依次执行.
 */
public class BluetoothLeService extends Service {
	private final static String Tag = "BluetoothLeService";

	public final static String ACTION_CONNECTED = "com.qiwo.bhald.action.connect";
	public final static String ACTION_DISCONNECTED = "com.qiwo.bhald.action.disconnect";
	public final static String ACTION_CONNECTING = "com.qiwo.bhald.action.connecting";
	public final static String ACTION_DISCONNECTING = "com.qiwo.bhald.action.disconnecting";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.qiwo.bhald.action.ACTION_GATT_SERVICES_DISCOVERED";
	/** 写特征值完成 */
	public final static String ACTION_UPDATE_MAINVIEW = "com.qiwo.bhald.action.UPDATE_MAINVIEW";
	/** 读特征值得到的数据 */
	public final static String ACTION_DATA_AVAILABLE = "com.qiwo.bhald.action.ACTION_DATA_AVAILABLE";
	/** 设备主动通知的数据 */
	public final static String ACTION_DATA_INITIATIVE = "com.qiwo.bhald.action.ACTION_DATA_INITIATIVE";
	public final static String EXTRA_UUID = "com.qiwo.bhald.action.EXTRA_UUID";
	public final static String EXTRA_DATA = "com.qiwo.bhald.action.EXTRA_DATA";

	/**
	 * The standard descriptor UUID that setCharacteristicNotification looks up on a characteristic
	 * and writes.
	 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Address of the device behind mBluetoothGatt; connect compares against it to decide whether
	 * to reuse the connection, and close clears it.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	/** 排队的 GATT 操作; start() 返回 false 表示没能发起 (不会有回调) */
	private interface GattOperation {
		boolean start(BluetoothGatt gatt);
	}

	private final LinkedList<GattOperation> mOperations = new LinkedList<GattOperation>();
	/**
	 * Set from the moment an operation starts until its completion callback; while it is set,
	 * enqueue only appends.
	 */
	private boolean mOperationBusy = false;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Once every client has unbound, the connection is released and queued operations are
		// dropped.
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(Tag, "Connected to GATT server");
				broadcastUpdate(ACTION_CONNECTED);
				// Discovery starts as soon as the link is up, and ACTION_GATT_SERVICES_DISCOVERED
				// follows only if it succeeds.
				Log.i(Tag, "Attempting to start service discovery:" + gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(Tag, "Disconnected from GATT server");
				// Clearing the queue here also resets the busy flag, so a completion lost with the
				// link cannot block writes on the next connection.
				clearOperations();
				broadcastUpdate(ACTION_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(Tag, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
			// A read completion frees the queue as well, even though only writes are queued here.
			nextOperation();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_UPDATE_MAINVIEW, characteristic);
			} else {
				Log.w(Tag, "write " + characteristic.getUuid() + " failed: " + status);
			}
			// A failed write still frees the queue, so later operations run.
			nextOperation();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications are not completions of queued operations, so they leave the queue
			// alone.
			broadcastUpdate(ACTION_DATA_INITIATIVE, characteristic);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// The status is ignored, so a failed descriptor write still lets the next operation
			// start.
			nextOperation();
		}
	};

	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		// An unknown characteristic UUID is sent as 0.
		intent.putExtra(EXTRA_UUID, getCodeId(characteristic.getUuid()));
		final byte[] data = characteristic.getValue();
		// A null or empty value sends the broadcast without EXTRA_DATA, so receivers must handle
		// that extra being absent.
		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length * 3);
			for (byte byteChar : data) {
				if (stringBuilder.length() > 0) {
					stringBuilder.append(' ');
				}
				// A negative byte prints as its unsigned value; for example, (byte) -69 becomes
				// "BB", not "FFFFFFBB".
				stringBuilder.append(String.format("%02X", byteChar));
			}
			intent.putExtra(EXTRA_DATA, stringBuilder.toString());
		}
		sendBroadcast(intent);
	}

	/** 特征值对应的 BUUID id, 未知的为 0 */
	private static int getCodeId(UUID uuid) {
		// UUID.toString gives lowercase hex, and equalsIgnoreCase lets the constants be written in
		// either case.
		String s = uuid.toString();
		if (BUUID.BINDINGCODECHARACTERISTIC.equalsIgnoreCase(s)) {
			return BUUID.BINDINGCODEID;
		} else if (BUUID.USERNAMEPART_1CODECHARACTERISTIC.equalsIgnoreCase(s)) {
			return BUUID.USERNAMEPART_1CODEID;
		} else if (BUUID.USERNAMEPART_2CODECHARACTERISTIC.equalsIgnoreCase(s)) {
			return BUUID.USERNAMEPART_2CODEID;
		} else if (BUUID.WIFIPASSWORDCODECHARACTERISTIC.equalsIgnoreCase(s)) {
			return BUUID.WIFIPASSWORDCODEID;
		} else if (BUUID.SENDUIDCODECHARACTERISTIC.equalsIgnoreCase(s)) {
			return BUUID.SENDUIDCODEID;
		} else if (BUUID.SENDUIDCODECHARACTERISTIC_TEST.equalsIgnoreCase(s)) {
			return BUUID.SENDUIDCODEID_TEST;
		}
		return 0;
	}

	/**
	 * 初始化蓝牙适配器
	 * @return 成功返回 true
	 */
	public boolean initialize() {
		// The manager is fetched once and kept, while the adapter is read again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(Tag, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(Tag, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * 连接指定地址的 GATT 服务端, 结果通过广播返回
	 * @return 连接请求已发出返回 true
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(Tag, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// 同一设备重连
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			// Reuses the existing BluetoothGatt and its callback. If that reconnect is refused, it
			// returns false instead of opening a fresh connection.
			if (mBluetoothGatt.connect()) {
				broadcastUpdate(ACTION_CONNECTING);
				return true;
			}
			return false;
		}
		final BluetoothDevice device;
		try {
			// A malformed address, such as one without colons, throws here and is reported as
			// false.
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			Log.w(Tag, "Invalid address " + address);
			return false;
		}
		// The old connection is closed first so only one is ever held, and its queued operations
		// are discarded.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		clearOperations();
		// autoConnect is false, so this is a direct connection attempt and not a background wait
		// for the device.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		if (mBluetoothGatt == null) {
			return false;
		}
		// The address is recorded only once connectGatt has returned a connection.
		mBluetoothDeviceAddress = address;
		broadcastUpdate(ACTION_CONNECTING);
		return true;
	}

	/** 断开连接, 结果通过广播返回 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(Tag, "BluetoothAdapter not initialized");
			return;
		}
		// ACTION_DISCONNECTING is sent before the request, and ACTION_DISCONNECTED comes later
		// from the callback. mBluetoothGatt is kept, so a connect to the same address can reuse
		// it.
		broadcastUpdate(ACTION_DISCONNECTING);
		mBluetoothGatt.disconnect();
	}

	/** 释放 GATT 连接 */
	public void close() {
		clearOperations();
		if (mBluetoothGatt == null) {
			return;
		}
		// The address is cleared as well, so the next connect builds a new connection instead of
		// reusing one.
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mBluetoothDeviceAddress = null;
	}

	/** 已发现的服务, 未连接或没有该服务返回 null */
	public BluetoothGattService getGattService(UUID uuid) {
		// Returns null before connect and after close.
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getService(uuid);
	}

	/** 排队写特征值 */
	public boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		return enqueue(new GattOperation() {
			@Override
			public boolean start(BluetoothGatt gatt) {
				// The value is set when the write starts, not when it is queued, so two queued
				// writes to the same characteristic each send their own value, in order.
				characteristic.setValue(value);
				return gatt.writeCharacteristic(characteristic);
			}
		});
	}

	/** 打开或关闭特征值的通知 (本地设置并排队写 CCC 描述符) */
	public boolean setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
		// The local notification setting must succeed first; otherwise nothing is queued.
		if (mBluetoothGatt == null || !mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
			return false;
		}
		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null) {
			// Without the descriptor only the local setting is made, and that still counts as
			// success.
			return true;
		}
		return enqueue(new GattOperation() {
			@Override
			public boolean start(BluetoothGatt gatt) {
				descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				return gatt.writeDescriptor(descriptor);
			}
		});
	}

	/**
	 * Synchronized because GATT callbacks call nextOperation from another thread. A true result
	 * means queued, even if the operation later fails to start and is only logged.
	 */
	private synchronized boolean enqueue(GattOperation operation) {
		if (mBluetoothGatt == null) {
			// Without a connection the operation is refused and not kept.
			return false;
		}
		mOperations.add(operation);
		if (!mOperationBusy) {
			startNextOperation();
		}
		return true;
	}

	private synchronized void nextOperation() {
		mOperationBusy = false;
		startNextOperation();
	}

	private synchronized void startNextOperation() {
		GattOperation operation;
		// An operation that fails to start is dropped and the next one is tried, so one refusal
		// does not stall the queue. The loop ends when the queue empties or the connection is
		// gone.
		while (mBluetoothGatt != null && (operation = mOperations.poll()) != null) {
			// busy is set first: the completion callback may already run inside start()
			mOperationBusy = true;
			// A true result means a completion callback is pending, so the busy flag stays set
			// until nextOperation runs.
			if (operation.start(mBluetoothGatt)) {
				return;
			}
			mOperationBusy = false;
			Log.w(Tag, "GATT operation could not start");
		}
	}

	private synchronized void clearOperations() {
		// The busy flag is reset together with the queue, so the next enqueue starts at once.
		mOperations.clear();
		mOperationBusy = false;
	}
}
