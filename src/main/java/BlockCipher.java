/**
 * 块加密算法 - IDEA (International Data Encryption Algorithm)
 * <p>
 * 128 位密钥、64 位分组、8 轮加 1 个输出变换。
 */
public final class BlockCipher {

    /** 加密密钥 */
    private byte[] key;

    /** 设置密钥: 不足 16 个字符时以 "0" 补齐，超出时截断 */
    public final byte[] setKey(String s) {
        // Pads with the character '0' up to 16 characters, e.g. "abc" gets thirteen '0's; 16 or
        // more characters keep only the first 16.
        int length = s.length();
        if (length < 16) {
            for (int i = 0; i < 16 - length; ++i) {
                s = s + "0";
            }
        } else {
            s = s.substring(0, 16);
        }

        // getBytes uses the platform default charset, so non-ASCII characters can give more than
        // 16 bytes; crypt later uses only the first 16.
        this.key = s.getBytes();
        return this.key;
    }

    /** 解密十六进制字符串，出错时返回空串 */
    public final String decryptString(String s) {
        String result = "";

        try {
            // A null key, null input, odd-length or non-hex text throws here and is caught below.
            byte[] data = crypt(this.key, hexToBytes(s.getBytes()), false);
            String text = new String(data);
            // 去掉末尾的 6 个字符
            int end = text.length() - 6;
            // A decrypted text shorter than 6 characters makes substring throw, so the method then
            // returns the empty string.
            result = text.substring(0, end);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 单块加密/解密
     *
     * @param keyBlock 密钥(16字节)
     * @param dataBlock 数据(8字节)
     * @param isEncrypt true=加密, false=解密
     * @return 加/解密后的数据(8字节)
     */
    private byte[] cryptBlock(byte[] keyBlock, byte[] dataBlock, boolean isEncrypt) {
        byte[] out = new byte[8];
        // Subkeys are derived again for every block; decryption gets the inverted schedule from
        // getSubkeys.
        cipherBlock(getSubkeys(isEncrypt, keyBlock), dataBlock, out);
        return out;
    }

    /**
     * 按大端序读取一个 16 位字
     */
    private int readWord(byte[] buf, int offset) {
        // Masking the shifted high byte and the low byte undoes Java's sign extension, e.g. bytes
        // 0xFF, 0x80 give 0xFF80 = 65408.
        return ((buf[offset] << 8) & 0xFF00)
                + (0xFF & buf[offset + 1]);
    }

    /**
     * 按大端序写入一个 16 位字
     */
    private void writeWord(int value, byte[] buf, int offset) {
        buf[offset] = (byte) (value >>> 8);
        buf[offset + 1] = (byte) value;
    }

    /**
     * 模 65537 乘法，0 视为 2^16
     */
    private int mul(int x, int y) {
        if (x == 0) {
            // Zero stands for 65536, which is -1 modulo 65537, so the product is 65537 - y; y = 1
            // gives 65536, which the mask stores back as 0.
            return (65537 - y) & 0xFFFF;
        } else if (y == 0) {
            return (65537 - x) & 0xFFFF;
        } else {
            // The int product can wrap negative for large factors, but its 32 bits still hold the
            // unsigned product, which the mask and >>> read unsigned.
            int product = x * y;
            int low = product & 0xFFFF;
            int high = product >>> 16;
            // Since 2^16 ≡ -1 mod 65537 the result is low - high, plus 1 when that goes negative;
            // e.g. 256*256 = 65536 gives low 0, high 1, so 0 - 1 + 1 = 0, meaning 65536.
            return (low - high + (low < high ? 1 : 0)) & 0xFFFF;
        }
    }

    /**
     * IDEA 块密码
     * 实现 8 轮 Lai-Massey 结构
     *
     * @param subkeys 52 个 16 位子密钥
     * @param in 输入数据(8字节)
     * @param out 输出数据(8字节)
     */
    private void cipherBlock(int[] subkeys, byte[] in, byte[] out) {
        // k walks the 52 subkeys in order: six per round for eight rounds (0..47), then four for
        // the output transform (48..51).
        int k = 0;
        // 读取 4 个 16 位字
        int x1 = this.readWord(in, 0);
        int x2 = this.readWord(in, 2);
        int x3 = this.readWord(in, 4);
        int x4 = this.readWord(in, 6);

        // 8 轮
        for (int round = 0; round < 8; ++round) {
            int y1 = this.mul(x1, subkeys[k++]);
            int y2 = (x2 + subkeys[k++]) & 0xFFFF;
            int y3 = (x3 + subkeys[k++]) & 0xFFFF;
            int y4 = this.mul(x4, subkeys[k++]);
            // The pre-XOR values of y2 and y3 are kept because the new middle words combine the MA
            // outputs with them in swapped positions.
            int origY3 = y3;
            int origY2 = y2;
            y3 ^= y1;
            y2 ^= y4;
            int t0 = this.mul(y3, subkeys[k++]);
            int sum = y2 + t0;
            int t1 = this.mul(sum & 0xFFFF, subkeys[k++]);
            int t2 = (t0 + t1) & 0xFFFF;
            x1 = y1 ^ t1;
            x4 = y4 ^ t2;
            x2 = t1 ^ origY3;
            x3 = t2 ^ origY2;
        }

        // 输出变换(中间两个字交换)
        int out1 = this.mul(x1, subkeys[k++]);
        // Reading x3 into the second word and x2 into the third undoes the swap the eighth round
        // left behind.
        int out2 = (x3 + subkeys[k++]) & 0xFFFF;
        int out3 = (x2 + subkeys[k++]) & 0xFFFF;
        int out4 = this.mul(x4, subkeys[k]);
        this.writeWord(out1, out, 0);
        this.writeWord(out2, out, 2);
        this.writeWord(out3, out, 4);
        this.writeWord(out4, out, 6);
    }

    /**
     * 密钥扩展(将 128 位密钥扩展为 52 个 16 位子密钥)
     */
    private int[] expandKey(byte[] key) {
        int[] subkeys = new int[52];
        // Keys shorter than 16 bytes are right-aligned in a zero-filled buffer, e.g. 10 bytes land
        // at offsets 6..15.
        if (key.length < 16) {
            byte[] padded = new byte[16];
            System.arraycopy(key, 0, padded, padded.length - key.length, key.length);
            key = padded;
        }

        int i;
        for (i = 0; i < 8; ++i) {
            subkeys[i] = this.readWord(key, i * 2);
        }

        // Each later subkey is 16 bits of the key rotated left by 25 bits per group of eight: the
        // low 7 bits of one earlier word shifted up 9, joined with the top 9 bits of another; e.g.
        // i = 8 uses subkeys 1 and 2, i = 14 uses 7 and 0, i = 15 uses 0 and 1.
        for (i = 8; i < 52; ++i) {
            if ((i & 7) < 6) {
                subkeys[i] = (((subkeys[i - 7] & 127) << 9)
                        | (subkeys[i - 6] >> 7)) & 0xFFFF;
            } else if ((i & 7) == 6) {
                subkeys[i] = (((subkeys[i - 7] & 127) << 9)
                        | (subkeys[i - 14] >> 7)) & 0xFFFF;
            } else {
                subkeys[i] = (((subkeys[i - 15] & 127) << 9)
                        | (subkeys[i - 14] >> 7)) & 0xFFFF;
            }
        }

        return subkeys;
    }

    /**
     * 模 65537 乘法逆元
     */
    private int mulInverse(int x) {
        // 0, standing for 65536 ≡ -1, and 1 are their own inverses.
        if (x < 2) {
            return x;
        } else {
            // Extended Euclid on 65537 and x with coefficients kept modulo 2^16; e.g. x = 2 gives
            // t1 = 32768 and y = 1, skips the loop and returns (1 - 32768) & 0xFFFF = 32769, and 2
            // * 32769 ≡ 1 mod 65537.
            int t0 = 1;
            int t1 = 65537 / x;
            int y = 65537 % x;

            while (y != 1) {
                int q = x / y;
                x %= y;
                t0 = (t0 + t1 * q) & 0xFFFF;
                if (x == 1) {
                    return t0;
                }

                q = y / x;
                y %= x;
                t1 = (t1 + t0 * q) & 0xFFFF;
            }

            return (1 - t1) & 0xFFFF;
        }
    }

    /**
     * 模 65536 加法逆元
     */
    private int addInverse(int x) {
        // E.g. 1 gives 65535, and 0 gives 0.
        return (0 - x) & 0xFFFF;
    }

    /**
     * 密钥反演(生成解密密钥)
     */
    private int[] invertKey(int[] key) {
        // The decryption schedule is written from slot 51 downward, so the last encryption keys
        // end up first.
        int pos = 52;
        int src = 0;
        int[] inverted = new int[52];
        // The inverted keys of encryption round one become the decryption output transform in
        // slots 48..51, with no middle swap.
        int t1 = this.mulInverse(key[src++]);
        int t2 = this.addInverse(key[src++]);
        int t3 = this.addInverse(key[src++]);
        int t4 = this.mulInverse(key[src++]);
        inverted[--pos] = t4;
        inverted[--pos] = t3;
        inverted[--pos] = t2;
        inverted[--pos] = t1;

        for (int round = 1; round < 8; ++round) {
            // The previous round's two MA keys are copied unchanged, then the next round's
            // additive inverses are stored swapped (t3 below t2) because decryption meets the
            // middle words swapped.
            t1 = key[src++];
            t2 = key[src++];
            inverted[--pos] = t2;
            inverted[--pos] = t1;
            t1 = this.mulInverse(key[src++]);
            t2 = this.addInverse(key[src++]);
            t3 = this.addInverse(key[src++]);
            t4 = this.mulInverse(key[src++]);
            inverted[--pos] = t4;
            inverted[--pos] = t2;
            inverted[--pos] = t3;
            inverted[--pos] = t1;
        }

        // The last MA pair and the inverted output-transform keys fill slots 0..5, again without
        // swapping the additive keys.
        t1 = key[src++];
        t2 = key[src++];
        inverted[--pos] = t2;
        inverted[--pos] = t1;
        t1 = this.mulInverse(key[src++]);
        t2 = this.addInverse(key[src++]);
        t3 = this.addInverse(key[src++]);
        t4 = this.mulInverse(key[src]);
        inverted[--pos] = t4;
        inverted[--pos] = t3;
        inverted[--pos] = t2;
        inverted[--pos] = t1;
        return inverted;
    }

    /**
     * 获取子密钥块
     */
    private int[] getSubkeys(boolean isEncrypt, byte[] key) {
        return isEncrypt ? this.expandKey(key) : this.invertKey(this.expandKey(key));
    }

    /**
     * 将数据填充到指定块大小的倍数，填充字节的值为填充长度
     */
    private byte[] pad(byte[] src, int blockSize) {
        int length = src.length;
        // Always adds 1 to blockSize bytes, each holding the pad length; e.g. 5 bytes with
        // blockSize 8 get three bytes of 3, and 8 bytes get a whole extra block of 8s.
        int padLength = blockSize - length % blockSize;
        int total = length + padLength;
        byte[] padded = new byte[total];
        System.arraycopy(src, 0, padded, 0, length);

        for (int i = length; i < total; ++i) {
            padded[i] = (byte) padLength;
        }

        return padded;
    }

    /**
     * 加密/解密入口
     *
     * @param key 密钥
     * @param data 待处理的数据
     * @param isEncrypt true=加密, false=解密
     * @return 输出数据
     */
    public final byte[] crypt(byte[] key, byte[] data, boolean isEncrypt) {
        // A 16-byte key grows to 32 bytes here but only its first 16 are used; a 10-byte key is
        // filled out with six bytes of 6.
        key = this.pad(key, 16);
        // Only plain text is padded; cipher text is whole blocks already.
        data = isEncrypt ? this.pad(data, 8) : data;
        // Cipher text whose length is not a multiple of 8 keeps its length in the result, with the
        // trailing partial bytes left as zero.
        int blockCount = data.length / 8;
        byte[] result = new byte[data.length];

        for (int block = 0; block < blockCount; ++block) {
            byte[] keyBlock = new byte[16];
            byte[] dataBlock = new byte[8];
            System.arraycopy(key, 0, keyBlock, 0, 16);
            System.arraycopy(data, 8 * block, dataBlock, 0, 8);
            byte[] processed = this.cryptBlock(keyBlock, dataBlock, isEncrypt);
            System.arraycopy(processed, 0, result, 8 * block, 8);
        }

        return result;
    }

    /**
     * 将十六进制文本字节转换为二进制字节数组
     * 例: "1A2B" 的字节 → {0x1A, 0x2B}
     */
    public static final byte[] hexToBytes(byte[] src) {
        // Non-hex pairs throw NumberFormatException from parseInt.
        if (src.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        }

        byte[] result = new byte[src.length / 2];

        for (int i = 0; i < src.length; i += 2) {
            String hex = new String(src, i, 2);
            // Values above 127 wrap in the cast, e.g. "FF" parses to 255 and is stored as -1.
            result[i / 2] = (byte) Integer.parseInt(hex, 16);
        }

        return result;
    }
}
