// Stand-in for the recognition library's Java side: the device fingerprint handed to
// BusinessCardAPI.InitBusinessCard (the engine's licence check, which the native stand-in refuses).
package com.kernal.lisence;

public class DeviceFP {
    public String deviceid;
}
