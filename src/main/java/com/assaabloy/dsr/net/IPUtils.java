/*
 * Picks the address of this machine that sits on the same subnet as a given access point. It
 * resolves the target to raw bytes, then walks every address of every network interface, keeping
 * only those of the same family. It compares their leading prefix bits with the target's and
 * returns the first match as text. Failures are logged and give null, as does finding no match.
 */
package com.assaabloy.dsr.net;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Addresses of this machine.
 */
public final class IPUtils {

    private static final Logger LOGGER = LogManager.getLogger(IPUtils.class);

    private IPUtils() {
    }

    /**
     * @param accessPointIp the address of the access point, IPv4 or IPv6
     * @return the address of this machine's interface whose subnet holds the access point, or
     *         null when none does
     */
    public static String getHostIpInSameSubnet(String accessPointIp) {
        try {
            // For a literal address getByName only parses it; a host name is resolved, and a
            // failure lands in the catch below.
            byte[] target = InetAddress.getByName(accessPointIp).getAddress();
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    byte[] own = interfaceAddress.getAddress().getAddress();
                    // The length check keeps IPv4 (4 bytes) and IPv6 (16 bytes) apart, so prefix
                    // bits are only compared within one family.
                    if (own.length == target.length && samePrefix(own, target, interfaceAddress.getNetworkPrefixLength())) {
                        // The first match in the order getNetworkInterfaces gives wins, even if a
                        // later interface also matches.
                        return InetAddress.getByAddress(own).getHostAddress();
                    }
                }
            }
        } catch (UnknownHostException | SocketException e) {
            // The error is only logged; the method goes on to return null.
            LOGGER.error("Could not find a host address next to " + accessPointIp + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * Compares the first prefixLength bits, most significant first. Example: for bit 10 the byte
     * is 10 / 8 = 1 and the mask is 0x80 >> 2 = 0x20; a prefix of 24 compares bytes 0 to 2 whole,
     * and a prefix of 0 matches any address.
     */
    private static boolean samePrefix(byte[] a, byte[] b, int prefixLength) {
        for (int bit = 0; bit < prefixLength; bit++) {
            int mask = 0x80 >> (bit % 8);
            if ((a[bit / 8] & mask) != (b[bit / 8] & mask)) {
                return false;
            }
        }
        return true;
    }
}
