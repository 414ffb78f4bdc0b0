/*
 * Packs an encrypted SSID and password into the single byte array message. It builds info as
 * password, random byte and SSID, then writes an eight-byte header of nibble-tagged length, SSID
 * CRC, password length and password-length CRC. Six-byte indexed packets follow, ending with a
 * shorter tail packet.
 */
package com.altemex.unikar.karlibrary.xconfig;

import android.util.Log;

import com.altemex.unikar.karlibrary.protocol.AES;
import com.altemex.unikar.karlibrary.protocol.CRC8;

public class Message {

	int length = 0;
	byte[] ssidEncrypt;
	byte[] passwordEncrypt;
	byte[] info;
	Integer randomNum;
	byte passwordLenCRC;
	byte ssidCRC;
	int size = 0;
	byte[] message;

	int[] guideCode = new int[]{2,3, 5, 8, 13, 21, 34, 55, 89, 144, 233};

	public Message(String password, String ssid, String key) throws Exception {
		randomNum = (int) (Math.random() * 256);
		// r % 62 + 32 puts the random byte in the range 32 to 93.
		randomNum = (randomNum % 62 + 32);

		ssidEncrypt = AES.encrypt(key, ssid);

		// An empty password stays empty instead of being encrypted, so it adds no bytes to info.
		if (password.length() == 0) {
			passwordEncrypt=password.getBytes();
		} else {
			passwordEncrypt = AES.encrypt(key, password);
		}

		length = passwordEncrypt.length + ssidEncrypt.length + 1;
		info = new byte[length];

		for (int i = 0; i < passwordEncrypt.length; i++) {
			info[i] = (byte) (passwordEncrypt[i] & 0xFF);
		}

		info[passwordEncrypt.length] = (byte) (randomNum & 0xFF);

		Log.e("randomNum", info[passwordEncrypt.length] + "");

		for (int i = passwordEncrypt.length + 1; i < length; i++) {
			info[i] = (byte) (ssidEncrypt[i - passwordEncrypt.length - 1] & 0xFF);
		}

		// CRC8
		byte[] passwordLength = { (byte) passwordEncrypt.length };
		passwordLenCRC = CRC8.CRC8(passwordLength);
		ssidCRC = CRC8.CRC8(ssidEncrypt);

		// Eight header bytes plus six per full group of four, and for a remainder the leftover
		// bytes plus two, so length 13 gives 8 + 3 * 6 + 1 + 2 = 29.
		if (length % 4 == 0) {
			size = (length / 4) * 6 + 8;
			message = new byte[size];
		} else {

			size = (length / 4) * 6 + 8 + (length % 4) + 2;
			message = new byte[size];
		}
		// A length below 16 is raised by 0x80 so its high nibble reads 8; the change is undone
		// once message[0] is written.
		if (length < 0x10) {
			length += 0x80;
		}

		// for information length 8bytes
		message[0] = (byte) (0x000 | ((length >> 4) & 0x0F));
		if (length > 0x80) {
			length -= 0x80;
		}
		message[1] = (byte) (0x010 | (length & 0x0F));

		message[2] = (byte) (0x020 | ((ssidCRC >> 4) & 0x0F));
		message[3] = (byte) (0x030 | (ssidCRC & 0x0F));

		message[4] = (byte) (0x040 | (((passwordEncrypt.length) >> 4) & 0x0F));
		message[5] = (byte) (0x050 | ((passwordEncrypt.length) & 0x0F));

		message[6] = (byte) (0x060 | ((passwordLenCRC >> 4) & 0x0F));
		message[7] = (byte) (0x070 | (passwordLenCRC & 0x0F));

		// information
		for (int i = 0; i < (length / 4); i++) {
			byte[] packet = new byte[6];
			int index = 0;
			packet[index++] = 0x00;
			packet[index++] = (byte) i;

			for (int j = 0; j < 4; j++) {
				packet[j + 2] = info[i * 4 + j];
			}
			packet[0] = (byte) (CRC8.CRC8(packet) & 0x7F);
			for (int j = 0; j < 6; j++) {
				// Full packet i starts at 8 + 6 * i, and the tail packet fills the last bytes,
				// indices 26 to 28 for length 13.
				message[6 * i + j + 8] = packet[j];
			}
		}

		// for the last information which less than 4 bytes
		if ((length % 4) != 0) {
			byte[] lastPacket = new byte[length % 4 + 2]; // crc,index,bytes
			int index = 0;
			lastPacket[index++] = (byte) 0x00;
			lastPacket[index++] = (byte) (length / 4);

			for (int i = 0; i < length % 4; i++) {
				lastPacket[i + 2] = info[length - length % 4 + i];
			}
			// update crc
			lastPacket[0] = (byte) (CRC8.CRC8(lastPacket) & 0x7F);
			for (int i = 0; i < ((length % 4) + 2); i++) {
				message[size - ((length % 4) + 2) + i] = lastPacket[i];
			}
		}
	}
}
