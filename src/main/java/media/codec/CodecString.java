/*
 * Builds a short dotted codec string from bytes of a configuration record. A profile number
 * selects one of three four-letter prefixes, and then the profile and a level number are appended,
 * each padded to two digits. An unknown profile yields null.
 */
package media.codec;

import mediautil.ByteReader;

import text.TextBuilders;

public final class CodecString {
    public final String codecString;

    public CodecString(String codecString) {
        this.codecString = codecString;
    }

    public static CodecString fromBitstream(ByteReader Data) {
        Data.skip(2);
        int AndroidCodec = Data.readByte();
        int attributes = AndroidCodec >> 1;
        // The level takes the top five bits of the second byte and, as its sixth bit, the lowest
        // bit of the first byte, so it always lies between 0 and 63. Example: bytes 0x10 and 0x30
        // give profile 16 >> 1 = 8 and level (48 >> 3) & 31 = 6.
        AndroidCodec = Data.readByte() >> 3 & 31 | (AndroidCodec & 1) << 5;
        String vectorColumns;
        // Profiles 4, 5, 7 and 8 share one prefix, 9 and 10 each have their own, and every other
        // value returns null.
        if (attributes != 4 && attributes != 5 && attributes != 7 && attributes != 8) {
            if (attributes == 9) {
                vectorColumns = "dvav";
            } else {
                if (attributes != 10) {
                    return null;
                }

                vectorColumns = "dav1";
            }
        } else {
            vectorColumns = "dvhe";
        }

        // Numbers below 10 get a leading zero: profile 8 with level 6 gives "dvhe.08.06", while
        // profile 10 with level 12 gives "dav1.10.12".
        String codecString = TextBuilders.start(vectorColumns).append(attributes < 10 ? ".0" : ".").append(attributes).append(AndroidCodec < 10 ? ".0" : ".").append(AndroidCodec).toString();
        return new CodecString(codecString);
    }
}
