/*
 * HTTP client for the user server that also holds the two base addresses the request classes
 * append their paths to. Both addresses are resolved once, when the class first loads, from an
 * index in an XML config under the app's files directory, and then passed through
 * NetworkConfig.pointAtServer. ContextHolder must already hold a context at that point; otherwise
 * the defaults stay in use for the life of the process. The class also offers a GET shortcut and a
 * DNS-based connectivity check whose probe host depends on the device locale.
 */
package com.cmcm.cloud.user.core.server;

import android.content.Context;

import com.cmcm.cloud.common.config.XmlConfigCache;
import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.DeviceUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.cloud.network.config.NetworkConfig;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.network.http.ApacheHttpClient;
import com.cmcm.cloud.user.core.UserConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public class ServerAddress extends ApacheHttpClient {
	/**
	 * baseUrl is initialised before baseUrlV2 because of their textual order, and LoginApi and
	 * MissionManager read both in their own static URL fields.
	 */
	public final static String baseUrl = resolveBaseUrl();
	public final static String baseUrlV2 = resolveBaseUrlV2();
	private static ServerAddress instance = null;
	/**
	 * Builds a fresh instance on every call and stores it in the field, so callers never share one
	 * instance through this method.
	 */
	public static synchronized ServerAddress getInstance()
	{
		instance = new ServerAddress();
		return instance;
	}

	private static String resolveBaseUrl(){
		String addr = "https://storage.example:51000";
		try {
			addr = "https://storage.example:51000";
			Context context = ContextHolder.getContext();
			String configDir = String.valueOf(context.getFilesDir());
			String fullInitXmlPath = configDir + "/init.xml";
			XmlConfigCache configCache = new XmlConfigCache(fullInitXmlPath, context);

			// A missing key reads as 0; 0 or any value outside 1 to 9 keeps the default set above,
			// so an index of 10 behaves like 0.
			int addrIndex = configCache.getInt("netaddr", 0);
			saveAddressIndex(addrIndex);
			if (addrIndex == 1) {
				addr = "https://storage.example:51000/v1";
			} else if (addrIndex == 2) {
				addr = "http://10.20.220.117:80/v1";
			} else if (addrIndex == 3) {
				addr = "http://203.0.113.10/v1";
			} else if (addrIndex == 4) {
				addr = "http://203.0.113.10:51000/v1";
			} else if (addrIndex == 5) {
				addr = "http://203.0.113.11/v1";
			} else if (addrIndex == 6) {
				addr = "http://203.0.113.11:51000/v1";
			} else if (addrIndex == 7) {
				addr = "http://203.0.113.12:51000/v1";
			} else if (addrIndex == 8) {
				addr = "http://203.0.113.13:51000/v1";
			} else if(addrIndex == 9){
				addr = "http://203.0.113.14:51000/v1";
			}
			CmLog.logDebug(CmLogFeature.alone, "addr = " + addr);
		} catch (Exception e) {
			addr = "https://storage.example:51000";
		}
		return NetworkConfig.pointAtServer(addr);
	}

	private static String resolveBaseUrlV2() {
		String addr = "https://storage.example/v2";
		try {
			Context context = ContextHolder.getContext();
			String configDir = String.valueOf(context.getFilesDir());
			String fullInitXmlPath = configDir + "/init_addr_v2.xml";
			XmlConfigCache configCache = new XmlConfigCache(fullInitXmlPath, context);

			// This index comes from a separate file and key, so the two base addresses can be
			// chosen independently; the same rule for 0 and out-of-range values applies.
			int addrIndex = configCache.getInt("netaddrv2", 0);
			if (addrIndex == 1) {
				addr = "https://storage.example:51000/v2";
			} else if (addrIndex == 2) {
				addr = "http://10.20.220.117:80/v2";
			} else if (addrIndex == 3) {
				addr = "http://203.0.113.10/v2";
			} else if (addrIndex == 4) {
				addr = "http://203.0.113.10:51000/v2";
			} else if (addrIndex == 5) {
				addr = "http://203.0.113.11/v2";
			} else if (addrIndex == 6) {
				addr = "http://203.0.113.11:51000/v2";
			} else if (addrIndex == 7) {
				addr = "http://203.0.113.12:51000/v2";
			} else if (addrIndex == 8) {
				addr = "http://203.0.113.13:51000/v2";
			} else if(addrIndex == 9){
				addr = "http://203.0.113.14:51000/v2";
			}
			CmLog.logDebug(CmLogFeature.alone, "addr = " + addr);
		} catch (Exception e) {
			addr = "https://storage.example/v2";
		}
		return NetworkConfig.pointAtServer(addr);

	}

	private static void saveAddressIndex(int index) {
	}

	/**
	 * Plain GET through the inherited client, passing null as the third argument.
	 */
	public int send(String url, ByteResponse response) {
		return get(url, response, null);
	}

	/**
	 * test connect status
	 */
	public static boolean checkNetwork(Context context) {
		// Returns true only when the probe host resolves through DNS; any exception, including a
		// failed lookup, gives false. The lookup is a blocking network call.
		boolean ret = false;
		try {
			InetAddress address = null;
			if (isChineseLocale(context)) {
				address = InetAddress.getByName("www.baidu.com");
			} else {
				address = InetAddress.getByName("www.google.com");
			}
			if (address != null) {
				ret = true;
			}
		} catch (UnknownHostException e) {
			ret = false;
			e.printStackTrace();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Language and country must both match UserConfig, ignoring case; with the defaults zh and CN,
	 * a zh_CN locale gives true while zh_TW or en_CN give false.
	 */
	public static boolean isChineseLocale(Context context) {
		final Locale locale = DeviceUtils.getLocale(context);
		return UserConfig.language.equalsIgnoreCase(locale.getLanguage()) && UserConfig.country.equalsIgnoreCase(locale
				.getCountry());
	}
}
