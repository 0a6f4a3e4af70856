/*
 * Turns byte arrays into lowercase hexadecimal text and back, and sets each byte of a DES key to
 * odd parity, where each byte has an odd number of set bits.
 */
package com.rallelin.luna;

import java.io.UnsupportedEncodingException;

@SuppressWarnings({"UnusedDeclaration"})
public class LunaUtils
{
    final static byte[] HEX_CHAR_TABLE =
    {
            (byte)'0', (byte)'1', (byte)'2', (byte)'3',
            (byte)'4', (byte)'5', (byte)'6', (byte)'7',
            (byte)'8', (byte)'9', (byte)'a', (byte)'b',
            (byte)'c', (byte)'d', (byte)'e', (byte)'f'
    };

    public static String getHexString(byte[] in, boolean blankSeparation)
    {
        if ((in == null) || (in.length == 0))
        {
            return "";
        }

        int targetLen;

        if (blankSeparation)
        {
            // Each byte takes two digits plus one separating blank, except the last byte, so 3
            // bytes need 8 characters.
            targetLen = (3 * in.length) - 1;
        }
        else
        {
            targetLen = 2 * in.length;
        }

        byte[] out = new byte[targetLen];
        int written = 0;

        for (byte b : in)
        {
            // Masking keeps negative bytes in the 0 to 255 range for the table lookups, so -1
            // becomes 0xff and is written as "ff".
            int v = b & 0xff;
            out[written++] = HEX_CHAR_TABLE[v >>> 4];
            out[written++] = HEX_CHAR_TABLE[v & 0xf];

            if (blankSeparation)
            {
                // The last byte has no room after it in the buffer, so no trailing blank is added.
                if (written < out.length)
                {
                    out[written++] = ' ';
                }
            }
        }

        try
        {
            return new String(out, "ASCII");
        }
        catch (UnsupportedEncodingException excp)
        {
            return "Hex encoding failed!";
        }
    }

    public static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static byte[] FixDESParity(byte[] key)
    {
        for (int i = 0; i < key.length; i++)
        {
            if (isParityOdd(key[i]) == 0)
            {
                // Flipping the low bit of a byte with an even number of set bits leaves it odd,
                // e.g. 0x00 becomes 0x01.
                key[i] ^= 0x01;
            }
        }
        return key;
    }

    private static int isParityOdd(byte b)
    {
        byte y = b;
        // The three folds leave bit 0 as the XOR of all eight bits, so 0x80 gives 1 and 0x03 gives
        // 0.
        y ^= y >> 4;
        y ^= y >> 2;
        y ^= y >> 1;
        y &= 0x01;
        return y;
    }
}
