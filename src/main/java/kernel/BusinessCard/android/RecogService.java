package kernel.BusinessCard.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.kernal.lisence.DeviceFP;

/**
 * The service BuCardBean binds before it recognises: its binder sets the engine up for recogType.
 */
public class RecogService extends Service {
    /** Data type of the next recognition (BuCardBean's byteDataType). */
    public static int recogType = 0;
    private BusinessCardAPI api = new BusinessCardAPI();
    private final RecogBinder binder = new RecogBinder();

    public class RecogBinder extends Binder {
        /**
         * Sets the engine up through InitBusinessCard, the engine's licence check, with the same
         * arguments as the batch recognition (CardRecognizeThread).
         */
        public void prepare() {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            DeviceFP deviceFP = new DeviceFP();
            deviceFP.deviceid = "DeviceIdIsNull";
            api.InitBusinessCard(recogType, new a().a() + "/AndroidWT/ViCard/", tm, deviceFP);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
