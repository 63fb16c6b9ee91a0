// Stand-in for the temperature/humidity meter (a Bluetooth LE device), run on Robolectric's
// Bluetooth shadows with MeterGatt registered: it answers scans, accepts the link, shows the
// services of its model and answers each command from the values set here.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.galtania.utils.SampleGattAttributes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;

public class Meter {
    /** OLD_FOUR_SERVICES and OLD speak the 10-byte ASCII protocol, NEW the 4-byte "T" one. */
    public enum Model { OLD_FOUR_SERVICES, OLD, NEW }

    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "Thermo-hygrometer";

    public final Model model;
    /** Live values in tenths (25.0 °C is 250). */
    public int temperature = 250, humidity = 500, dewPoint = 138, wetBulb = 179;
    /** Stored records in tenths: {temperature, humidity, dew point, wet bulb}. */
    public final List<int[]> records = new ArrayList<>();
    public boolean storing;
    public int storageInterval;
    /** New protocol, in tenths: temperature high, low, humidity high, low. */
    public int[] alarm = {700, -100, 1000, 50};
    /** Old protocol: channel ('1'..'5') to its "+max-min" limits, removed when cleared. */
    public final Map<Character, String> channelAlarms = new HashMap<>();
    /** New protocol parameters. */
    public int unit, autoShutTime, beep, recordInterval = 1;
    /** False: the meter takes commands but sends nothing back, as when it is busy. */
    public boolean answering = true;
    /** Every command the app wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();

    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic notify;
    private final BluetoothGattCharacteristic write;
    private BluetoothGatt gatt;

    public Meter(Model model) {
        this.model = model;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        String[] uuids = model == Model.OLD_FOUR_SERVICES
                ? new String[]{SampleGattAttributes.HEART_RATE_MEASUREMENT, SampleGattAttributes.HEART_RATE_MEASUREMENT2}
                : model == Model.OLD
                ? new String[]{SampleGattAttributes.HEART_RATE_MEASUREMENT3, SampleGattAttributes.HEART_RATE_MEASUREMENT4}
                : new String[]{SampleGattAttributes.HEART_RATE_MEASUREMENT5, SampleGattAttributes.HEART_RATE_MEASUREMENT6};
        notify = new BluetoothGattCharacteristic(UUID.fromString(uuids[0]),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        write = new BluetoothGattCharacteristic(UUID.fromString(uuids[1]),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** Answers every scan the app is running. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /** The link drops, as when the meter goes out of range. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /** The old 4-service meter, or others: 9 characteristics for the new protocol, 6 for the old. */
    private List<BluetoothGattService> services() {
        List<BluetoothGattService> services = new ArrayList<>();
        int count = model == Model.OLD_FOUR_SERVICES ? 4 : 3;
        int extra = model == Model.OLD_FOUR_SERVICES ? 3 : model == Model.OLD ? 4 : 7;
        for (int s = 0; s < count; s++) {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(
                    String.format("0000%04x-0000-1000-8000-00805f9b34fb", 0x1800 + s)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(service);
        }
        BluetoothGattService meter = services.get(count - 1);
        meter.addCharacteristic(notify);
        meter.addCharacteristic(write);
        for (int c = 0; c < extra; c++) {
            services.get(c % count).addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(
                    String.format("00002a%02x-0000-1000-8000-00805f9b34fb", c)), BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ));
        }
        return services;
    }

    private void attach(BluetoothGatt gatt) {
        this.gatt = gatt;
        ((MeterGatt) Shadow.extract(gatt)).meter = this;
        for (BluetoothGattService service : services()) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).allowCharacteristicNotification(notify);
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
    }

    void onWrite(byte[] command) {
        received.add(command.clone());
        if (model == Model.NEW) {
            newCommand(command);
        } else {
            oldCommand(command);
        }
    }

    private void oldCommand(byte[] c) {
        String text = new String(c, StandardCharsets.US_ASCII);
        if (text.startsWith(":i")) {
            send(shorts(temperature, dewPoint, wetBulb, humidity));
        } else if (text.startsWith("6A")) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int[] r : records) {
                data.writeBytes(shorts(r[0], r[2], r[3], r[1]));
            }
            // the count is in 4-byte words: two for each 8-byte record
            byte[] count = shorts(records.size() * 2);
            if (model == Model.OLD_FOUR_SERVICES) {
                send(count);
                sendInPackets(data.toByteArray());
            } else {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                all.writeBytes(count);
                all.writeBytes(data.toByteArray());
                sendInPackets(all.toByteArray());
            }
        } else if (text.startsWith("6B")) {
            storing = true;
        } else if (text.startsWith("0S")) {
            storageInterval = Integer.parseInt(text.substring(3, 5));
        } else if (text.startsWith("0R")) {
            records.clear();
        } else if (c[1] == 'S') {
            channelAlarms.put((char) c[0], text.substring(2));
        } else if (c[1] == 'R') {
            channelAlarms.remove((char) c[0]);
        }
        // ":::::::::" (heartbeat) and ";000000000" (stop) need no answer
    }

    private void newCommand(byte[] c) {
        boolean read = c[3] == 'R';
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        switch (c[1]) {
            case '1':
                if (read) {
                    reply.writeBytes(new byte[]{(byte) unit, (byte) autoShutTime, (byte) beep, (byte) recordInterval});
                } else {
                    unit = c[4];
                    autoShutTime = c[5];
                    beep = c[6];
                    recordInterval = c[7];
                }
                break;
            case '2':
                if (read) {
                    reply.writeBytes(shorts(alarm));
                } else {
                    for (int i = 0; i < 4; i++) {
                        alarm[i] = (short) ((c[4 + 2 * i] << 8) | (c[5 + 2 * i] & 0xff));
                    }
                }
                break;
            case '3':
                reply.writeBytes(shorts(records.size()));
                break;
            case '5':
                reply.writeBytes(shorts(temperature, humidity));
                break;
            case '6':
                storing = true;
                break;
            case '7':
                for (int[] r : records) {
                    reply.writeBytes(shorts(r[0], r[1]));
                }
                break;
            case '8':
                records.clear();
                break;
        }
        if (read) {
            byte[] body = reply.toByteArray();
            byte[] packet = Arrays.copyOf(new byte[]{'T', c[1], (byte) (body.length + 4), 'R'}, body.length + 4);
            System.arraycopy(body, 0, packet, 4, body.length);
            sendInPackets(packet);
        }
    }

    private static byte[] shorts(int... values) {
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            bytes[2 * i] = (byte) (values[i] >> 8);
            bytes[2 * i + 1] = (byte) values[i];
        }
        return bytes;
    }

    /** Notifications carry at most 20 bytes. */
    private void sendInPackets(byte[] data) {
        for (int i = 0; i < data.length; i += 20) {
            send(Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
        }
    }

    /** Notifies, once the app has switched notifications on. */
    private void send(byte[] packet) {
        byte[] config = notify.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG)).getValue();
        if (answering && Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            notify.setValue(packet);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, packet);
        }
    }
}
