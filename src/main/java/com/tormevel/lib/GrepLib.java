/*
 * Reads the network operator name from the telephony service and logs it along with the device's
 * phone count.
 */
package com.tormevel.lib;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class GrepLib {
    public static void testFunction(){
        GConst.Log("------ Call test function");
    }
    public static String getCarrierName(Context context){
        GConst.Log("------ Call get carrider name");
        // Stays empty if the telephony lookup throws, since the exception is swallowed.
        String carrier="";
        try {
            TelephonyManager manager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier=manager .getNetworkOperatorName();
            // Logged as -1 below API level 23, where getPhoneCount is unavailable.
            int phoneCount=-1;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                phoneCount=manager.getPhoneCount();
            }
            GConst.Log("-- network operator name:"+carrier);
            GConst.Log("-- Phone count:"+phoneCount);
        }catch(Exception exception) {
        }
        return carrier;
    }
}
