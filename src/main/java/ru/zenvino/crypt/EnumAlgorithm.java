/*
 * Computes numeric one-time response codes from a numeric challenge, a table of seed values and a
 * digit-only activation code. Both responseForChallenge variants parse the challenge and pick a
 * start position in the seed table from one seed entry plus the challenge. They combine three
 * consecutive entries into one number and XOR it with a weighted digit sum of the activation code.
 * The transaction variant also XORs in a value taken from an MD5 digest of wallet and amount.
 * Results are zero-padded to seven digits, and invalid input gives an empty string.
 */
package ru.zenvino.crypt;

import eu.branebex.labs.android.robotools.crypt.RTCryptUtil;

public class EnumAlgorithm
{
    private String activationCode = "";
    /**
     * Must hold at least getDataTableLength entries; a shorter table makes both responses empty.
     */
    private Long[] seed;

    public EnumAlgorithm(Long[] encSeed, String dmCode)
    {
        seed = encSeed;
        activationCode = dmCode;
    }

    public int getChallengeLength()
    {
        return 5;
    }

    public int getResponseLength()
    {
        return 7;
    }

    public int getDataTableLength()
    {
        return 6000;
    }

    /**
     * Positions in the seed table wrap at the table length.
     */
    public int getMaxOffset()
    {
        return getDataTableLength();
    }

    //return number of random bytes that will be taken for response code
    public int getBytesCount()
    {
        return 3;
    }

    /**
     * The site id is ignored; every site gets offset 1.
     */
    public int getPartnerSiteOffset(String siteId)
    {
        return 1;
    }

    /**
     * Amount in hundredths: 12 and 34 give 1234.
     */
    public long getCombinedAmount(long integer, long frac)
    {
        return 100 * integer + frac;
    }

    /**
     * Uses the even-indexed digest bytes 0, 2, … 14. Because + binds before <<, each step adds the
     * byte to the running value and shifts the sum left by 2*i bits. Any failure, including a
     * short digest, returns 0.
     */
    public long getMD5(String source)
    {
        long res = 0;
        try
        {
            byte[] val = RTCryptUtil.md5bytes(source);
            for (int i = 0; i < 8; i++)
            {
                res = (val[i * 2] & 0xFF) + res << i * 2;
            }
        }
        catch (Throwable ex)
        {
            res = 0;
        }
        return res;
    }

    public String responseForChallenge(String challenge, String userId, String wallet, long amount)
    {
        String response = "";

        if (seed.length < getDataTableLength())
        {
            return response;
        }

        if (challenge.length() == 0)
        {
            return response;
        }

        long cvalue = 0;

        try
        {
            cvalue = Long.parseLong(challenge);
        }
        catch (Throwable ex)
        {
            return response;
        }

        long max = getMaxOffset();
        // The start position comes from seed[1] and the challenge; the challenge-only variant uses
        // seed[0] instead.
        long shifting = (seed[1].intValue() + cvalue) % max;
        long dmcValue = 0;

        String combo = String.format("%s%d", wallet, amount);
        long transShifting = getMD5(combo);

        // Maps the digest value into 0..max-1: with max 6000, -10 becomes 6010 % 6000 = 10.
        transShifting = transShifting >= 0 ? transShifting % max : (max - transShifting) % max;

        // Calculate response
        long[] bytes = new long[]{0, 0, 0};
        for (int i = 0; i < getBytesCount(); i++)
        {
            long index = shifting + i;

            // Wraps one step past the end: shifting 5999 with i=1 gives 6000, which becomes 0.
            if (index > max - 1)
                index -= max;

            bytes[i] = seed[(int) index];
        }

        // Little-endian: entries 10, 20 and 30 give 10 + 20*256 + 30*65536 = 1971210, then the sum
        // is narrowed to int.
        long v = (int) (bytes[0] + (bytes[1] << 8) + (bytes[2] << 16));

        // Digits are weighted by their position from 0, so the first digit never counts: "305"
        // gives 0*3+1*0+2*5 = 10. A non-digit character throws NumberFormatException, which is not
        // caught here.
        for (int i = 0; i < activationCode.length(); i++)
        {
            int num = (Integer.parseInt(activationCode.substring(i, i + 1)));
            dmcValue += num*i;
        }

        v = v ^ dmcValue;
        v = v ^ transShifting;

        // Pads to seven digits; a longer value keeps only its first seven characters, so 12345678
        // gives 1234567.
        response = String.format("%07d", v);

        if (response.length() > getResponseLength())
        {
            response = response.substring(0, getResponseLength());
        }

        return response;
    }

    /**
     * Same steps as the transaction variant, but it starts from seed[0] and leaves out the wallet
     * and amount digest.
     */
    public String responseForChallenge(String challenge)
    {
        String response = "";

        if (seed.length < getDataTableLength())
        {
            return response;
        }

        if (challenge.length() == 0)
        {
            return response;
        }

        long cvalue = 0;

        try
        {
            cvalue = Long.parseLong(challenge);
        }
        catch (Throwable ex)
        {
            return response;
        }

        long max = getMaxOffset();
        long shifting = (seed[0].intValue() + cvalue) % max;
        long dmcValue = 0;

        // Calculate response
        long[] bytes = new long[]{0, 0, 0};
        for (int i = 0; i < getBytesCount(); i++)
        {
            long index = shifting + i;

            if (index > max - 1)
                index -= max;

            bytes[i] = seed[(int) index];
        }

        long v = (int) (bytes[0] + (bytes[1] << 8) + (bytes[2] << 16));

        for (int i = 0; i < activationCode.length(); i++)
        {
            int num = (Integer.parseInt(activationCode.substring(i, i + 1)));
            dmcValue += num*i;
        }

        v = v ^ dmcValue;

        response = String.format("%07d", v);

        if (response.length() > getResponseLength())
        {
            response = response.substring(0, getResponseLength());
        }

        return response;
    }
}
