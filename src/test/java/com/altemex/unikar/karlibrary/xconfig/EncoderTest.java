/*
 * Robolectric tests of the Wi-Fi provisioning encoders. They cover the AES and CRC8 helpers,
 * Information, which turns a network's password, SSID and key into a list of int symbols, and
 * Message, which builds a byte array. wifi() installs a single scanned network in the shadow
 * WifiManager, so Information reads the network's security from its capabilities and its channel
 * from its frequency. The asserted indices document both layouts.
 */
package com.altemex.unikar.karlibrary.xconfig;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.altemex.unikar.karlibrary.protocol.AES;
import com.altemex.unikar.karlibrary.protocol.CRC8;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EncoderTest {
    /**
     * Sixteen characters, i.e. a 16-byte AES-128 key.
     */
    private static final String KEY = "0123456789abcdef";

    private static WifiManager wifi(String capabilities) {
        ScanResult network = new ScanResult();
        network.SSID = "home";
        network.capabilities = capabilities;
        // 2437 MHz is 2.4 GHz channel 6, which the log check below expects.
        network.frequency = 2437;
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setScanResults(Collections.singletonList(network));
        return manager;
    }

    @Test
    public void aesAndCrcRoundTrip() throws Exception {
        byte[] sealed = AES.encrypt(KEY, "secret12");
        // An 8-byte secret seals to exactly one 16-byte block.
        assertEquals(16, sealed.length);
        // decrypt takes the hex form of the Base64 text, so the round trip goes bytes, then
        // Base64, then hex.
        assertEquals("secret12", AES.decrypt(KEY, AES.toHex(Base64.encodeToString(sealed, Base64.NO_WRAP))));
        assertEquals("ssid", AES.fromHex(AES.toHex("ssid")));
        // 0xA1 is the standard CRC-8/MAXIM check value for "123456789".
        assertEquals((byte) 0xA1, CRC8.CRC8("123456789".getBytes()));
    }

    @Test
    public void informationOnWpaNetworkOfKnownChannel() throws Exception {
        Information info = new Information(wifi("[WPA2-PSK-CCMP][ESS]"), "secret12", "home", KEY, "0");
        byte crc = CRC8.CRC8("home".getBytes());
        int[] guide = {3, 5, 8, 13, 21, 34, 55, 89, 144, 233};
        for (int i = 0; i < 10; i++) {
            // Each guide value is shifted by 6 per position and tagged with 0x100, e.g. i = 2
            // gives 8 + 12 + 256 = 276.
            assertEquals(guide[i] + 6 * i + 0x100, (int) info.msg.get(i));
        }
        // 8 password bytes, the random number and 4 ssid bytes: 13, sent with 0x80 as it is under 16
        assertEquals(Integer.valueOf(0x08), info.msg.get(10));
        // Symbols carry a tag in the high nibble and data in the low one: 0x80|13 = 0x8D is sent
        // as 0x00|0x8 then 0x10|0xD.
        assertEquals(Integer.valueOf(0x1D), info.msg.get(11));
        // The SSID's CRC is split into nibbles tagged 0x20 and 0x30. Masking after the shift keeps
        // four bits even when the signed byte is negative.
        assertEquals(Integer.valueOf(0x20 | (crc >> 4) & 0x0F), info.msg.get(12));
        assertEquals(Integer.valueOf(0x30 | crc & 0x0F), info.msg.get(13));
        assertEquals(Integer.valueOf(0x40), info.msg.get(100));
        assertEquals(Integer.valueOf(0x58), info.msg.get(101));
        assertEquals(139, info.msg.size());
        // A WPA network gives an even random number, WEP an odd one.
        assertEquals(0, info.getRandomNum() % 2);
        String log = new String(Files.readAllBytes(new File(System.getProperty("java.io.tmpdir"), "karlibrary.log").toPath()));
        assertTrue(log.contains("swift_link channel  6"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log line may hold the password's hex form.
            assertFalse(item.msg.contains(Information.printHexString("secret12".getBytes())));
        }

        Information sealed = new Information(wifi("[WPA2-PSK-CCMP][ESS]"), "secret12", "home", KEY, "1");
        // The last constructor argument only changes the pair at 100 and 101 here: 0x40, 0x58 with
        // "0" and 0x41, 0x50 with "1".
        assertEquals(Integer.valueOf(0x41), sealed.msg.get(100));
        assertEquals(Integer.valueOf(0x50), sealed.msg.get(101));
    }

    @Test
    public void openNetworkDropsThePasswordAndWepGetsAnOddRandom() throws Exception {
        Information open = new Information(wifi("[ESS]"), "secret12", "home", KEY, "0");
        assertEquals(Integer.valueOf(0x40), open.msg.get(100));
        assertEquals(Integer.valueOf(0x50), open.msg.get(101));
        // With no password the length is the random number plus 4 SSID bytes, 5, so symbol 11 is
        // 0x10|5.
        assertEquals(Integer.valueOf(0x15), open.msg.get(11));

        Information wep = new Information(wifi("[WEP][ESS]"), "secret12", "home", KEY, "0");
        assertEquals(1, wep.getRandomNum() % 2);
    }

    @Test
    public void messageLayout() throws Exception {
        Message message = new Message("", "home", KEY);
        // Message encrypts the SSID before taking its CRC, unlike Information, which checksums the
        // plain SSID.
        byte[] ssid = AES.encrypt(KEY, "home");
        byte crc = CRC8.CRC8(ssid);
        // the random number and 16 ssid bytes: 17, in four packets of 4 and one of 1
        assertEquals(4 * 6 + 8 + 1 + 2, message.message.length);
        // The length 17 is 0x11, so the nibbles give 0x01 and 0x11, with no 0x80 as 17 is not
        // under 16.
        assertEquals(0x01, message.message[0]);
        assertEquals(0x11, message.message[1]);
        assertEquals((byte) (0x20 | (crc >> 4) & 0x0F), message.message[2]);
        assertEquals((byte) (0x30 | crc & 0x0F), message.message[3]);
        assertEquals(0x40, message.message[4]);
        assertEquals(0x50, message.message[5]);
        byte[] packet = {0, 1, ssid[3], ssid[4], ssid[5], ssid[6]};
        // Packets start at 8 + 6n and hold a CRC, a sequence number and up to four data bytes. The
        // CRC is taken over a zero byte, the sequence and the data, masked to 7 bits; packet 1 is
        // at 14.
        assertEquals((byte) (CRC8.CRC8(packet) & 0x7F), message.message[14]);
        assertEquals(1, message.message[15]);
        assertEquals(ssid[6], message.message[19]);
        // The last packet, at 8 + 6·4 = 32, holds only ssid[15].
        assertEquals(4, message.message[33]);
        assertEquals(ssid[15], message.message[34]);
    }
}
