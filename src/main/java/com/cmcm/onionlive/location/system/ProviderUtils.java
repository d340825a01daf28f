/*
 * Helpers for choosing Android location providers. getEnabledProviders logs all providers and the
 * enabled ones, then returns the enabled list. It returns null when that list is empty or holds
 * none of network, GPS or passive. The predicates classify the three availability flags and log
 * each result; SystemLocationClient tests them in order to pick a provider.
 */
package com.cmcm.onionlive.location.system;

import android.location.LocationManager;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;

import java.util.List;

public class ProviderUtils {

    public static List<String> getEnabledProviders(LocationManager locationManager) {

        // getProviders(true) returns only enabled providers; getAllProviders also includes
        // disabled ones and is used here just for logging.
        List<String> providerList = locationManager.getProviders(true);
        List<String> providerAll = locationManager.getAllProviders();

        if (providerAll != null) {
            CmLog.logInfo(CmLogFeature.alone, "providerAll list:" + providerAll.toString());
        }
        if (providerList != null) {
            CmLog.logInfo(CmLogFeature.alone, "provider enable list:" + providerList.toString());
        }

        // Null is the only failure signal, so callers must treat null as no usable provider.
        if (providerList == null || providerList.size() == 0) {
            CmLog.logInfo(CmLogFeature.alone, "location provider list is null");
            return null;
        }

        if (hasNoProvider(providerList)) {
            CmLog.logInfo(CmLogFeature.alone, "location provider not supported");
            return null;
        }

        return providerList;
    }

    public static boolean hasNoProvider(List<String> providerList) {

        return !providerList.contains(LocationManager.NETWORK_PROVIDER)
                && !providerList.contains(LocationManager.GPS_PROVIDER)
                && !providerList.contains(LocationManager.PASSIVE_PROVIDER);
    }

    public static boolean isNoneAvailable(boolean network, boolean gps, boolean passive) {
        boolean result = !network && !gps && !passive;
        CmLog.logInfo(CmLogFeature.alone, "location geo supported:" + result);

        return result;
    }

    public static boolean isOnlyNetworkAvailable(boolean gps, boolean network) {
        boolean result = !gps && network;
        CmLog.logInfo(CmLogFeature.alone, "isOnlyNetAvailable:" + result);
        return result;
    }

    public static boolean isOnlyGpsAvailable(boolean gps, boolean network) {
        boolean result = gps && !network;
        CmLog.logInfo(CmLogFeature.alone, "isOnlyGpsAvailable:" + result);
        return result;
    }

    /**
     * True only when GPS and network are both absent. Example: (false, false, true) gives true;
     * (true, false, true) gives false.
     */
    public static boolean isOnlyPassiveAvailable(boolean gps, boolean network, boolean passive) {
        boolean result = !gps && !network && passive;
        CmLog.logInfo(CmLogFeature.alone, "isOnlyPassiveAvailabe:" + result);
        return result;
    }

    /**
     * Example: gps=true and network=true give true, which SystemLocationClient answers by
     * registering both providers.
     */
    public static boolean isGpsNetAvailable(boolean gps, boolean network) {
        boolean result = gps && network;
        CmLog.logInfo(CmLogFeature.alone, "isGpsNetAvailable:" + result);
        return result;
    }
}
