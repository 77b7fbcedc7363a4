package ixtetro.qiwo.com.babycare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import stub.backend.Devices;

/**
 * The phone's surroundings, played for the run launcher (steps wifi: and device:) and for tests, as
 * Android and the devices would: the Wi-Fi networks in range (the phone joins one when the app enables
 * it with the right password), and a gateway camera waiting for its Wi-Fi data. The camera hears the
 * tones the app plays (AudioTrack output), answers the LE scan as "Qiwo Babycare" and takes the frames
 * written to its GATT service, and reads a QR code shown on the screen. With SSID, password, uid and baby
 * id it joins that network when the password is right and comes online (the backend stand-in binds it to
 * the baby); otherwise it stays offline and answers the next BLE handshake with FE FA. Call
 * {@link #tick} regularly on the main thread.
 */
public final class DeviceWorld {
    public static final String BLE_NAME = "Qiwo Babycare";
    public static final String BLE_ADDRESS = "C8:0F:10:00:00:01";
    private static final String SERVICE = "00001892-0000-1000-8000-00805f9b34fb";
    private static final String CCC = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * There is one world per application; get() replaces it when the test's application changes.
     */
    private static DeviceWorld current;

    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final BluetoothAdapter adapter =
            ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    private final Map<String, String> networks = new LinkedHashMap<>();
    private final Set<String> triedNetworks = new HashSet<>();
    /**
     * The LE scan callbacks already answered, each answered once while it stays registered.
     */
    private final Set<Object> scansAnswered = new HashSet<>();
    private Bitmap qrSeen;
    /** The gateway waiting for its Wi-Fi data (null: none). */
    private String[] pairing;
    /** It took its Wi-Fi data and is online; it still answers the BLE handshake, whichever data came first. */
    private boolean online;
    /** What the camera took in over BLE, and the last results, for tests. */
    public final List<String> bleFrames = new ArrayList<>();
    /**
     * Volatile, since these are written by the camera's handlers and read by tests on other
     * threads.
     */
    public volatile String lastGid;
    public volatile String lastHeard;

    private DeviceWorld() {
        // made now on this thread: made lazily by the app's first read on a worker thread, it could
        // overwrite the connection this world sets at the same moment
        wifi.getConnectionInfo();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                hear(data);
            }
        });
    }

    /** The world of this application (made on first use, on the main thread). */
    public static synchronized DeviceWorld get() {
        // Compared by identity: a new application gets a fresh world, without earlier networks,
        // camera or frames.
        if (current == null || current.app != RuntimeEnvironment.getApplication()) {
            current = new DeviceWorld();
        }
        return current;
    }

    /** The run launcher's steps: wifi:SSID=PASSWORD, wifi:join=SSID, device:camera[=T,T], device:report=T:V,... */
    public void step(String kind, String key, String value) {
        if (kind.equals("wifi") && key.equals("join")) {
            join(value.trim());
        } else if (kind.equals("wifi")) {
            wifi(key, value);
        } else if (key.equals("camera")) {
            // An empty value gives no types. Otherwise the list is split at commas, with the
            // spaces around them dropped.
            camera(value.trim().isEmpty() ? new String[0] : value.trim().split("\\s*,\\s*"));
        } else if (key.equals("report")) {
            for (String tv : value.trim().split("\\s*,\\s*")) {
                // Each pair is type:value, e.g. "3:36.5" gives report(3, "36.5"). A second colon
                // cuts the value short, and a missing colon or a non-numeric type throws.
                String[] p = tv.split(":");
                report(Integer.parseInt(p[0].trim()), p[1].trim());
            }
        } else {
            say("unknown step device:" + key + " (camera, report)");
        }
    }

    /** A Wi-Fi network in range; an empty password is an open network. */
    public void wifi(String ssid, String password) {
        // A null password is kept as "", an open network. Re-adding an SSID keeps its place and
        // takes the new password.
        networks.put(ssid, password == null ? "" : password);
        List<ScanResult> scan = new ArrayList<>();
        int n = 0;
        for (Map.Entry<String, String> e : networks.entrySet()) {
            // The whole scan list is rebuilt each time. The nth network gets a BSSID ending in n
            // in hex and a level of -40 - 5n. For example, the first gets ":01" at -45 dBm and the
            // second -50, all on 2437 MHz.
            scan.add(ShadowScanResult.newInstance(e.getKey(), String.format("00:11:22:33:44:%02x", ++n),
                    e.getValue().isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -40 - 5 * n, 2437));
        }
        shadowOf(wifi).setScanResults(scan);
        say("Wi-Fi network \"" + ssid + "\" in range" + (e(password) ? " (open)" : ""));
    }

    /** A new gateway camera (with the device types it brings, 187 when none) waits for its Wi-Fi data. */
    public void camera(String... types) {
        // A new camera resets all pairing state: offline, no scans answered, no QR code seen, no
        // frames.
        pairing = types;
        online = false;
        scansAnswered.clear();
        qrSeen = null;
        bleFrames.clear();
        say("a gateway camera is waiting for its Wi-Fi data (sound, BLE \"" + BLE_NAME + "\" or QR code)");
    }

    /** The devices of the gateway that came online last report a reading (data type, value) to the backend. */
    public void report(int type, String value) {
        // Nothing is reported while no gateway has come online.
        boolean ok = lastGid != null && Devices.report(lastGid, type, value);
        say(ok ? "gateway " + lastGid + " reported " + value + " (data type " + type + ")" : "no gateway is online: nothing reported");
    }

    /** Joins the network the app enabled, answers LE scans and reads a QR code on the screen. */
    public void tick(Activity top) {
        // Wi-Fi is handled even when no camera is waiting.
        joinWifi();
        if (pairing == null) {
            return;
        }
        // Forgets callbacks whose scan stopped, so a scan started again later is answered again.
        scansAnswered.retainAll(shadowOf(adapter).getLeScanCallbacks());
        // Iterates over a copy, since onLeScan may stop the scan and change the registered list.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            if (scansAnswered.add(cb)) {
                cb.onLeScan(bleDevice(), -45, new byte[0]);
            }
        }
        View v = top == null ? null : top.findViewById(R.id.image_qcode);
        if (v instanceof ImageView && v.isShown()) {
            Drawable d = ((ImageView) v).getDrawable();
            Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            // Identity check: each new bitmap is read once, and the same one shown again is not.
            if (b != null && b != qrSeen) {
                qrSeen = b;
                readQr(b);
            }
        }
    }

    // ---------------------------------------------------------------- Wi-Fi

    /** The user joins a network in range in the phone's own Wi-Fi settings (outside the app). */
    public void join(String ssid) {
        if (!networks.containsKey(ssid)) {
            say("\"" + ssid + "\" is not in range");
            return;
        }
        // Network id -1 means the phone joined outside the app, not through one of its
        // configurations.
        connected(ssid, -1);
    }

    private void connected(String ssid, int netId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo si = shadowOf(info);
        si.setSSID(ssid);
        si.setNetworkId(netId);
        si.setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        say("the phone joined \"" + ssid + "\"");
    }

    private void joinWifi() {
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        WifiConfiguration c = last == null ? null : shadowOf(wifi).getWifiConfiguration(last.first);
        String ssid = c == null ? null : unquote(c.SSID);
        String key = c == null || c.preSharedKey == null ? "" : unquote(c.preSharedKey);
        // Each combination of network id, SSID and key is tried once, so repeated ticks neither
        // rejoin nor repeat the message. Enabling the same configuration with the same key again
        // is ignored, even after a failure.
        if (c == null || !triedNetworks.add(last.first + "\n" + ssid + "\n" + key)) {
            return;
        }
        if (ssid == null || !networks.containsKey(ssid) || !networks.get(ssid).equals(key)) {
            // A null SSID is not a key of networks, so the message says "not in range".
            say("the phone cannot join \"" + ssid + "\" (" + (networks.containsKey(ssid) ? "wrong password)" : "not in range)"));
            return;
        }
        connected(ssid, last.first);
    }

    // ---------------------------------------------------------------- the camera

    /** The Wi-Fi data arrived: joins the network and comes online when it can. */
    private boolean received(String how, String ssid, String pwd, int uid, int babyId) {
        // With no camera waiting, or once it is online, further data changes nothing and counts as
        // success.
        if (pairing == null || online) {
            return true;
        }
        String expected = networks.get(ssid);
        if (expected == null || !expected.equals(pwd)) {
            say("camera got the Wi-Fi data by " + how + " but cannot join \"" + ssid + "\" ("
                    + (expected == null ? "not in range)" : "wrong password)"));
            // Remembered for the next BLE handshake, which then answers FE FA.
            joinFailed = true;
            return false;
        }
        lastGid = Devices.online(uid, babyId, pairing);
        say("camera got the Wi-Fi data by " + how + " (uid " + uid + ", baby " + babyId + "), joined \"" + ssid
                + "\" and " + (lastGid == null ? "found no such baby of that user: not bound" : "is online as gateway "
                + lastGid));
        online = true;
        return true;
    }

    /** The payload of Qcode_Binding.createCmd: Base64 of len2+ssid+len2+pwd+len2+uid+len2+babyid. */
    private void payload(String how, String base64) {
        try {
            // The MIME decoder ignores line breaks in the text.
            byte[] b = java.util.Base64.getMimeDecoder().decode(base64.trim());
            String[] f = new String[4];
            int p = 0;
            for (int k = 0; k < 4; k++) {
                // Each length is two ASCII decimal digits counting UTF-8 bytes, so a field holds
                // at most 99 bytes; e.g. "04home" gives "home". A short or malformed payload
                // throws and is caught below.
                int len = Integer.parseInt(new String(b, p, 2, StandardCharsets.US_ASCII));
                f[k] = new String(b, p + 2, len, StandardCharsets.UTF_8);
                p += 2 + len;
            }
            received(how, f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]));
        } catch (RuntimeException e) {
            say("camera could not read the " + how + " data: " + e);
        }
    }

    private void readQr(Bitmap b) {
        // ARGB pixels, row by row, as RGBLuminanceSource takes them.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
            payload("QR code", text);
        } catch (Exception e) {
            say("camera could not read the QR code: " + e);
        }
    }

    // Sound: each AudioTrack write is one tone (GenTone): a long marker tone starts and ends the data,
    // each data tone is a 4-bit symbol at 1800 + 120 * v Hz.
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    private int nibbles = -1;
    private int high;

    /**
     * Called from whichever thread writes to the AudioTrack. The decoding state below is shared
     * between calls.
     */
    private synchronized void hear(byte[] pcm) {
        int n = pcm.length / 2, crossings = 0, prev = 0;
        for (int i = 0; i < n; i++) {
            // 16-bit little-endian PCM. The shift keeps the high byte's sign, and the short cast
            // keeps the sample in range.
            int s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            // Zero samples are left out, so silence, or a zero between two signs, neither adds nor
            // hides a crossing.
            if (s != 0 && prev != 0 && (s > 0) != (prev > 0)) {
                crossings++;
            }
            if (s != 0) {
                prev = s;
            }
        }
        // A write with no crossings changes no state.
        if (crossings == 0) {
            return;
        }
        // There are two crossings per cycle at 44100 samples per second. For example, 360
        // crossings in 4410 samples give 180 cycles in 0.1 s, 1800 Hz.
        double hz = crossings / 2.0 * 44100 / n;
        // Data tones top out at 1800 + 120 * 15 = 3600 Hz, so anything above 3900 Hz is a marker.
        if (hz > 3900) {
            // A long mark is at least 4410 samples, 0.1 s at 44100 Hz.
            boolean longMark = n >= 44100 / 10;
            // Any marker, long or short, ends the data being read and hands the bytes so far to
            // the camera.
            if (nibbles >= 0) {
                final String text = new String(heard.toByteArray(), StandardCharsets.UTF_8);
                lastHeard = text;
                // Posted, so the payload is handled on the main thread like the rest of the
                // world's state.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        payload("sound", text);
                    }
                });
            }
            // a long mark starts or ends the tones, a short one starts an extra field (not read)
            nibbles = longMark && nibbles == -1 ? 0 : longMark ? -1 : -2;
            heard.reset();
        } else if (nibbles >= 0) {
            // Rounds to the nearest symbol, e.g. 2640 Hz gives (2640 - 1800) / 120 = 7.
            int v = (int) Math.round((hz - 1800) / 120);
            // Even counts are the high nibble and odd counts the low one, so tones 4 then 1 make
            // the byte 0x41. A lone high nibble at the end is dropped.
            if (nibbles++ % 2 == 0) {
                high = v;
            } else {
                heard.write(high << 4 | v);
            }
        }
    }

    // BLE: the GATT service 1892 with the characteristics 2a91..2a95 the app writes.
    private String bleSsid1 = "", bleSsid2 = "", blePwd = "";
    private int bleUid = -1;
    /** The last Wi-Fi data did not work: the next BLE handshake is answered FE FA. */
    private volatile boolean joinFailed;

    private BluetoothDevice bleDevice() {
        // The same address every time, so each scan answer names the same device.
        BluetoothDevice d = adapter.getRemoteDevice(BLE_ADDRESS);
        ShadowBluetoothDevice sd = shadowOf(d);
        sd.setName(BLE_NAME);
        // Each GATT connection the app opens to this device is served by the camera.
        sd.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt gatt) {
                serve(gatt);
            }
        });
        return d;
    }

    private void serve(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt sg = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : new String[] {"2a91", "2a92", "2a93", "2a94", "2a95"}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(
                    UUID.fromString("0000" + c + "-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CCC), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            // Lets the app enable notifications on each characteristic.
            sg.allowCharacteristicNotification(ch);
        }
        sg.addDiscoverableService(service);
        final BluetoothGattCallback appCallback = sg.getGattCallback();
        // Wraps the app's callback so every write also reaches the camera; a reply comes back as a
        // change of 2a95.
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                appCallback.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                appCallback.onCharacteristicWrite(g, ch, status);
                // substring(4, 8) of "00002a92-..." gives "2a92".
                byte[] reply = frame(ch.getUuid().toString().substring(4, 8), ch.getValue());
                if (reply != null) {
                    BluetoothGattCharacteristic code = g.getService(UUID.fromString(SERVICE))
                            .getCharacteristic(UUID.fromString("00002a95-0000-1000-8000-00805f9b34fb"));
                    code.setValue(reply);
                    appCallback.onCharacteristicChanged(g, code);
                }
            }
        });
        // Posted, so the app sees the connection only on the next idle of the main looper, after
        // its connect call has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sg.notifyConnection(BLE_ADDRESS);
            }
        });
    }

    /** One frame the app wrote; returns what the camera notifies on 2a95, or null. */
    private byte[] frame(String ch, byte[] v) {
        bleFrames.add(ch + ":" + hex(v));
        say("camera took BLE frame " + ch + " = " + hex(v));
        if (pairing == null) {
            return null;
        }
        // The handshake frame clears the Wi-Fi data collected so far. The reply echoes the frame,
        // or is FE FA once after a failed join.
        if (ch.equals("2a95") && Arrays.equals(v, new byte[] {0x75, (byte) 0xBB, (byte) 0xCD, 0x12})) {
            bleSsid1 = bleSsid2 = blePwd = "";
            bleUid = -1;
            if (joinFailed) { // it tells the app that the Wi-Fi data it got last did not work
                joinFailed = false;
                say("camera answers FE FA: it could not join the Wi-Fi");
                return new byte[] {(byte) 0xFE, (byte) 0xFA};
            }
            return v.clone();
        } else if (ch.equals("2a92")) {
            bleSsid1 = text(v);
        } else if (ch.equals("2a93")) {
            bleSsid2 = text(v);
        } else if (ch.equals("2a94")) {
            blePwd = text(v);
        } else if (ch.equals("2a91") && v.length == 6 && (v[0] & 0xff) == 0xFA && (v[5] & 0xff) == 0xFD) {
            bleUid = ByteBuffer.wrap(v, 1, 4).getInt();
        } else if (ch.equals("2a91") && v.length == 6 && (v[0] & 0xff) == 0xFB && (v[5] & 0xff) == 0xFE
                && bleUid >= 0) {
            received("BLE", bleSsid1 + bleSsid2, blePwd, bleUid, ByteBuffer.wrap(v, 1, 4).getInt());
        }
        return null;
    }

    private static String text(byte[] v) {
        int n = v.length;
        // Trailing zero bytes are cut off before decoding.
        while (n > 0 && v[n - 1] == 0) {
            n--;
        }
        return new String(v, 0, n, StandardCharsets.UTF_8);
    }

    private static String hex(byte[] v) {
        StringBuilder s = new StringBuilder();
        for (byte b : v) {
            s.append(String.format("%02X", b));
        }
        return s.toString();
    }

    private static String unquote(String s) {
        // WifiConfiguration keeps the SSID and key wrapped in double quotes.
        return s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static boolean e(String s) {
        return s == null || s.isEmpty();
    }

    private static void say(String s) {
        System.out.println("device: " + s);
    }
}
