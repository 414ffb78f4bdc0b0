/*
 * Turns a Wi-Fi SSID and password into the value sequence held in msg. The constructor reads the
 * network's security and channel from the scan results and optionally AES-encrypts both strings
 * with mixKey. It packs password, a random byte and SSID into info, then appends channel-shifted
 * guide codes, nibble-coded length and SSID CRC blocks, password-length blocks, and CRC-checked
 * packets of info. The static wifiManager set first is what getCipherType reads.
 */
package com.altemex.unikar.karlibrary.xconfig;

import android.annotation.TargetApi;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.altemex.unikar.karlibrary.protocol.AES;
import com.altemex.unikar.karlibrary.protocol.CRC8;
import com.altemex.unikar.karlibrary.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Information {


	int[] guideCode = new int[]{3, 5, 8, 13, 21, 34, 55, 89, 144, 233};
	public int[] message;
	public ArrayList<Integer> msg = new ArrayList<>();

	Integer randomNum;
	String mark = "";
	int encryption;
	boolean isSendSsid;
	int channel;

	byte[] ssidEncrypt;
	byte[] passwordEncrypt;
	byte[] info;

	static final int SECURITY_NONE = 0;
	static final int SECURITY_WEP = 1;
	static final int SECURITY_PSK = 2;
	static final int SECURITY_EAP = 3;
	static WifiManager wifiManager;

	int informationSize;
	int informationLength;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Information(WifiManager wifiManager, String pwd, String ssid, String mixKey, String mark) throws Exception {

		// Must be set before the getCipherType call below, which reads this static field; the
		// assignment also replaces the manager for every other caller of getCipherType.
		this.wifiManager = wifiManager;
		this.mark = mark;
		this.encryption = getCipherType(getSSID(ssid));

		List<ScanResult> scanResults = wifiManager.getScanResults();

		// The channel comes from the first scan result whose SSID matches the unquoted name,
		// ignoring case; if a non-empty list has no match, channel stays 0.
		for (ScanResult scanResult : scanResults) {
			if ((scanResult.SSID).equalsIgnoreCase(getSSID(ssid))) {
				channel = getChannelByFrequency(scanResult.frequency);
				Log.e("mara", "channel:" + channel + " " + encryption
						 + " "  + isSendSsid);
				break;
			}
		}

		if (scanResults == null || scanResults.size() == 0){
			channel = getChannelByFrequency(wifiManager.getConnectionInfo().getFrequency());
		}
		Utils.writeFile("swift_link ssid  "+ ssid, null);
		Utils.writeFile("swift_link password  ***", null);
		Utils.writeFile("swift_link channel  "+channel, null);

		isSendSsid = true;

		//无加密的网络不发送密码
		if (getCipherType(ssid) == 2) {
			pwd = "";
		}

		if(mark.equals("1")){

			ssidEncrypt = AES.encrypt(mixKey, ssid);
			if (pwd.length() == 0) {
				passwordEncrypt=AES.encrypt(mixKey, pwd);
			} else {
				passwordEncrypt = AES.encrypt(mixKey, pwd);
			}
		}else{
			ssidEncrypt = ssid.getBytes();
			passwordEncrypt=pwd.getBytes();

		}

		if (isSendSsid) {
			// Layout of info is password bytes, one random byte, then SSID bytes; unencrypted SSID
			// "home" and password "12345678" give 8 + 1 + 4 = 13.
			this.informationSize = passwordEncrypt.length + ssidEncrypt.length + 1;
		} else {
			this.informationSize = passwordEncrypt.length + 1;
		}

		//刚才数据与随机数拼接发送
		info = new byte[this.informationSize];

		Log.d("mara", "ssid:" + ssid + " password:***" + " informationSize:" + info.length + " passwordEncrypt:" + passwordEncrypt.length+" ssidEncrypt:"+ssidEncrypt.length+"  \n" +
				"printHexString(ssidEncrypt):"+printHexString(ssidEncrypt)+" \n" +
				"printHexString(passwordEncrypt):***");

		for (int i = 0; i < passwordEncrypt.length; i++) {
			info[i] = (byte) (passwordEncrypt[i] & 0xFF);
		}

		randomNum = (int) (Math.random() * 256);

		// Maps the draw to an even value from 32 to 126: 200 % 95 = 10, plus 32 is 42, kept as 42,
		// while 201 gives 43, rounded down to 42; WEP then makes it odd, 33 to 127.
		randomNum = (randomNum % 95 + 32) / 2 * 2;
		if (getCipherType(ssid) == 1) { // WEP networks get an odd random number
			randomNum += 1;
		}

		info[passwordEncrypt.length] = (byte) (randomNum & 0xFF);
		if (isSendSsid) {
			for (int i = passwordEncrypt.length + 1; i < informationSize; i++) {
				info[i] = (byte) (ssidEncrypt[i - passwordEncrypt.length - 1] & 0xFF);
			}
		}

		Log.d("mara", " info:***");

		for (int i = 0; i < 10; i++) {
			// Each instance shifts its own guideCode array in place by channel times index; for
			// channel 6, entry 1 becomes 5 + 6 = 11 and entry 9 becomes 233 + 54 = 287.
			guideCode[i] += channel * i;
		}

		for (int i = 0; i < 10; i++) {
			msg.add(guideCode[i] + 0x100);
		}
		// for ssid
		byte ssidCRC = CRC8.CRC8(ssid.getBytes());

		// Each round adds four values whose upper bits (0x00 to 0x30) tag the field and whose low
		// nibble carries size high, size low, CRC high and CRC low; a size below 16 is raised by
		// 128 so its high nibble reads 8, then lowered again, so 13 gives 0x08 and 0x1D.
		for (int i = 0; i < 10; i++) {
			if (informationSize < 16) {
				informationSize += 128;
			}
			msg.add(0x000 | ((informationSize >> 4) & 0x0F));
			if (informationSize > 0x80) {
				informationSize -= 128;
			}
			msg.add(0x010 | (informationSize & 0x0F));
			// Shifting a negative byte sign-extends it, but the 0x0F mask keeps only the CRC's
			// high nibble.
			msg.add(0x020 | ((ssidCRC >> 4) & 0x0F));
			msg.add(0x030 | (ssidCRC & 0x0F));
		}

		Log.d("mara", " msg:" +msg.toString());

		for (int i = 0; i < 10; i++) {
			msg.add(guideCode[i] + 0x100);
		}

		for (int i = 0; i < 10; i++) {
			if (informationSize < 16) {
				informationSize += 128;
			}
			msg.add(0x000 | ((informationSize >> 4) & 0x0F));
			if (informationSize > 0x80) {
				informationSize -= 128;
			}
			msg.add(0x010 | (informationSize & 0x0F));
			msg.add(0x020 | ((ssidCRC >> 4) & 0x0F));
			msg.add(0x030 | (ssidCRC & 0x0F));
		}

		// for password length
		byte[] passwordLength = { (byte) passwordEncrypt.length };
		byte passwordLenCRC = CRC8.CRC8(passwordLength);

		for (int i = 0; i < 2; i++) {
			msg.add(0x040 | ((passwordEncrypt.length >> 4) & 0x0F));
			msg.add(0x050 | (passwordEncrypt.length & 0x0F));
			msg.add(0x060 | ((passwordLenCRC >> 4) & 0x0F));
			msg.add(0x070 | (passwordLenCRC & 0x0F));
		}

		for (int i = 0; i < 10; i++) {
			msg.add(guideCode[i] + 0x100);
		}

		// for information
		for (int i = 0; i < (informationSize / 4); i++) {
			byte[] packet = new byte[6];
			packet[0] = 0x00;
			packet[1] = (byte) i;
			for (int j = 0; j < 4; j++) {
				packet[j + 2] = info[i * 4 + j];
			}
			packet[0] = (byte) (CRC8.CRC8(packet) & 0x7F);
			for (int j = 0; j < 6; j++) {
				if (j < 2) {
					msg.add(0x080 | (packet[j] & 0xFF));
				} else {
					msg.add(0x100 | (packet[j] & 0xFF));
				}
			}

			// for 5 packages of information, there should be a guide code
			if ((i + 1) % 5 == 0)
				for (int t = 0; t < 10; t++) {
					msg.add(guideCode[t] + 0x100);
				}
		}

		// for the last information which less than 4 bytes
		if (informationSize % 4 != 0) {
			byte[] lastPacket = new byte[informationSize % 4 + 2]; // crc,index,bytes
			int index = 0;
			int i = 2;
			lastPacket[index++] = (byte) 0x00; // take place for crc8
			lastPacket[index++] = (byte) (informationSize / 4);

			for (int j = 0; j < informationSize % 4; j++) {
				lastPacket[i] = info[informationSize - informationSize % 4 + j];
				i++;
			}
			// update crc
			lastPacket[0] = (byte) (CRC8.CRC8(lastPacket) & 0x7F);
			for (i = 0; i < informationSize % 4 + 2; i++) {
				if (i < 2) {
					msg.add(0x080 | (lastPacket[i] & 0xFF));
				} else {
					msg.add(0x100 | (lastPacket[i] & 0xFF));
				}
			}
		}

	}
	/**
	 * Two lowercase hex digits per byte, so {0x0A, (byte) 0xFF} gives "0aff".
	 */
	public static String printHexString( byte[] b)
	{
		String r="";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}

			r+=hex;
		}
		return r;
	}

	/**
	 * Removes a double quote from both ends only when both are present; a name quoted on one side
	 * only comes back unchanged.
	 */
	public static String getSSID(String ssid) {
		if (ssid.length() >= 2
				&& ssid.substring(0, 1).equals("\"")
				&& ssid.substring(ssid.length() - 1, ssid.length()).equals(
				"\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * Wraps the name in double quotes unless it starts or ends with one; names shorter than two
	 * characters are always wrapped.
	 */
	public static String setSSID(String ssid) {
		if (ssid.length() >= 2) {
			if (!ssid.substring(0, 1).equals("\"")
					&& !ssid.substring(ssid.length() - 1, ssid.length()).equals(
					"\"")) {
				return "\"" + ssid + "\"";
			} else {
				return ssid;
			}
		} else
			return "\"" + ssid + "\"";
	}

	/**
	 * Uses the first exact, case-sensitive SSID match with non-empty capabilities: 0 when they
	 * mention WPA (WPA2 included), 1 for WEP, 2 otherwise, and -1 when no such result exists.
	 */
	public static int getCipherType(String ssid) {
		List<ScanResult> scanResults = wifiManager.getScanResults();

		for (ScanResult scanResult : scanResults) {
			if (!TextUtils.isEmpty(scanResult.SSID)
					&& (scanResult.SSID).equals(ssid)) {
				String capabilities = scanResult.capabilities;
				if (!TextUtils.isEmpty(capabilities)) {
					if (capabilities.contains("WPA")
							|| capabilities.contains("wpa")) {
						return 0;
					} else if (capabilities.contains("WEP")
							|| capabilities.contains("wep")) {
						return 1;
					} else {
						return 2;
					}
				}
			}
		}
		return -1;
	}

	static int getSecurity(WifiConfiguration config) {
		// PSK is checked first, so a configuration allowing both PSK and EAP reports PSK; WEP is
		// reported only when the first WEP key is non-null.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return SECURITY_PSK;
		}
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}

	public int getInformationSize() {
		return this.informationSize;
	}

   public Integer getRandomNum() {
	 return randomNum;
   }

	public int getChannelByFrequency(int frequency) {
		// Maps 802.11 centre frequencies in MHz to 2.4 GHz channels 1 to 14 and 5 GHz channels 149
		// to 165; any other frequency gives -1.
		switch (frequency) {
			case 2412:
				return 1;
			case 2417:
				return 2;
			case 2422:
				return 3;
			case 2427:
				return 4;
			case 2432:
				return 5;
			case 2437:
				return 6;
			case 2442:
				return 7;
			case 2447:
				return 8;
			case 2452:
				return 9;
			case 2457:
				return 10;
			case 2462:
				return 11;
			case 2467:
				return 12;
			case 2472:
				return 13;
			case 2484:
				return 14;

			case 5745:
				return 149;
			case 5765:
				return 153;
			case 5785:
				return 157;
			case 5805:
				return 161;
			case 5825:
				return 165;
		}
		return -1;
	}

}
