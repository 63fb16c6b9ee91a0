// Stand-in for the meter's GATT server (a device): Robolectric's BluetoothGatt shadow, which also
// hands every command the app writes to the Meter that the link belongs to.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class MeterGatt extends ShadowBluetoothGatt {
    Meter meter;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeCharacteristic(characteristic);
        if (written && meter != null) {
            meter.onWrite(characteristic.getValue());
        }
        return written;
    }
}
