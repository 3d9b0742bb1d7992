/**
 * Computes the MD5 digest of a string and returns it as 32 lower-case hex characters. md5 pads the
 * text into 16-word blocks through toWordArray. It runs the 64 steps of four rounds on each block
 * with md5F, md5G, md5H and md5I, and each of these hands its mixed value to md5Step. The saved
 * chaining values are added back after every block. addUnsigned and rotateLeft supply the 32-bit
 * add and rotate, and intToHex writes each final word byte by byte using hexDigits.
 */
public final class Md5 {
    /**
     * intToHex indexes this by nibble values 0 to 15, so it must hold the 16 digit characters in
     * order. The constructor fills it.
     */
    public String hexDigits;

    /**
     * 把一个整数按字节从低到高转成8位十六进制字符串。
     *
     * @param value 要转换的整数
     * @return 返回转换后的十六进制字符串
     */
    private String intToHex(int value) {
        String result = "";
        // Bytes are written from lowest to highest, with the high nibble first inside each, so
        // 0x12345678 becomes "78563412".
        for (int i = 0; i <= 3; i++) {
            int high = (value >> (i * 8 + 4)) & 0xF;
            result += hexDigits.charAt(high);
            int low = (value >> (i * 8)) & 0xF;
            result += hexDigits.charAt(low);
        }
        return result;
    }

    /**
     * 把字符串转换成数组函数
     * 该函数的目的就是把要加密的串转化成每16个整数1组的数组，
     * 并补上结束位和以位计的长度
     *
     * @param str 要转换的字符串
     * @return 返回转换后的整数数组
     */
    private int[] toWordArray(String str) {
        // Reserves one block for the text plus the 0x80 marker byte and the 8-byte length, and
        // adds a block when they pass 64 bytes. For example, 3 chars give ((3+8)>>6)+1 = 1 block
        // of 16 words, while 56 chars give 2.
        int zeroBlockCount = ((str.length() + 8) >> 6) + 1;
        int[] result = new int[zeroBlockCount * 16];
        int i = 0;
        for (i = 0; i < zeroBlockCount * 16; i++){
            result[i] = 0;
        }
        for (i = 0; i < str.length(); i++){
            // Char i goes into byte i%4 of word i>>2, lowest byte first.
            result[i >> 2] |= str.charAt(i) << 8 * (i % 4);
        }

        // After the loop, i equals the length, so the 0x80 marker lands in the byte right after
        // the text. For "abc" that is the top byte of word 0, and for an empty string it is byte 0
        // of word 0.
        result[i >> 2] |= 0x80 << 8 * (i % 4);
        // The bit length sits in the second-to-last word of the last block. The last word stays 0,
        // so only the low 32 bits of the length are stored.
        result[zeroBlockCount * 16 - 2] = str.length() * 8;
        return result;
    }

    /**
     * 32位无符号加法
     * 分开处理最高两位的进位
     *
     * @param x 第一个数
     * @param y 第二个数
     * @return 返回两数之和
     */
    private int addUnsigned(int x, int y) {
        int x8 = x & 0x80000000;
        int y8 = y & 0x80000000;
        int x4 = x & 0x40000000;
        int y4 = y & 0x40000000;
        // Adds the low 30 bits, whose carry can reach bit 30. Bits 30 and 31 of the inputs are
        // folded in by hand below.
        int result = (x & 0x3FFFFFFF) + (y & 0x3FFFFFFF);

        // When both inputs have bit 30 set, their sum carries into bit 31, so bit 31 flips along
        // with the two input top bits. For example, 0x40000000 plus 0x40000000 gives 0x80000000.
        if ((x4 & y4) != 0)
            return (result ^ 0x80000000 ^ x8 ^ y8);


        if ((x4 | y4) != 0) {
            // Only one input has bit 30. If the low sum already carried into bit 30, the two make
            // a carry, so bit 30 clears and bit 31 flips. Otherwise bit 30 is simply set.
            if ((result & 0x40000000) != 0){
                return (result ^ 0xC0000000 ^ x8 ^ y8);
            } else {
                return (result ^ 0x40000000 ^ x8 ^ y8);
            }
        } else {
            return (result ^ x8 ^ y8);
        }
    }

    /**
     * 按位循环左移函数
     *
     * @param lValue 要移位的数
     * @param iShiftBits 左移的位数
     * @return 返回
     */
    private int rotateLeft(int lValue, int iShiftBits) {
        // The unsigned shift stops sign bits from filling the wrapped-in bits. The shift counts
        // used here run from 4 to 23.
        return (lValue << iShiftBits) | (lValue >>> (32 - iShiftBits));
    }

    /**
     * MD5加密必须的四个步骤
     * 这四个步骤是以4个函数循环带入值，
     * 经位运算后交给md5Step完成一步运算
     */
    private int md5F(int a, int b, int c, int d, int x, int s, int t) {
        int f = (b & c) | ((~ b) & d);
        return md5Step(f, a, b, x, s, t);
    }

    private int md5G(int a, int b, int c, int d, int x, int s, int t) {
        int g = (b & d) | (c & (~d));
        return md5Step(g, a, b, x, s, t);
    }

    private int md5H(int a, int b, int c, int d, int x, int s, int t) {
        int h = b ^ c ^ d;
        return md5Step(h, a, b, x, s, t);
    }

    private int md5I(int a, int b, int c, int d, int x, int s, int t) {
        int i = c ^ (b | (~ d));
        return md5Step(i, a, b, x, s, t);
    }

    private int md5Step(int iStep, int a, int b, int x, int s, int t) {
        // Adds a, the mixed value, the message word and the constant, rotates the sum left by s,
        // then adds b.
        return addUnsigned(rotateLeft(addUnsigned(addUnsigned(a, iStep), addUnsigned(x, t)), s), b);
    }




    /**
     * 计算字符串的MD5值
     *
     * @param iStr 要加密的字符串
     * @return 返回32位小写十六进制串
     */
    public final String md5(String iStr) {
        int a = 0x67452301;
        int b = 0xefcdab89;
        int c = 0x98badcfe;
        int d = 0x10325476;
        int k;
        int as, bs, cs, ds;
        int s11 = 7;
        int s12 = 12;
        int s13 = 17;
        int s14 = 22;
        int s21 = 5;
        int s22 = 9;
        int s23 = 14;
        int s24 = 20;
        int s31 = 4;
        int s32 = 11;
        int s33 = 16;
        int s34 = 23;
        int s41 = 6;
        int s42 = 10;
        int s43 = 15;
        int s44 = 21;
        final int[] x = toWordArray(iStr);
        for (k = 0; k < x.length; k += 16) {
            as   = a;
            bs   = b;
            cs   = c;
            ds   = d;
            // Each step updates one register, and the next step shifts the roles a, d, c, b by one
            // place. The order of message words and the shift amounts change with each round of 16
            // steps.
            a = md5F(a, b, c, d, x[k   + 0], s11, 0xd76aa478);
            d = md5F(d, a, b, c, x[k   + 1], s12, 0xe8c7b756);
            c = md5F(c, d, a, b, x[k   + 2], s13, 0x242070db);
            b = md5F(b, c, d, a, x[k   + 3], s14, 0xc1bdceee);
            a = md5F(a, b, c, d, x[k   + 4], s11, 0xf57c0faf);
            d = md5F(d, a, b, c, x[k   + 5], s12, 0x4787c62a);
            c = md5F(c, d, a, b, x[k   + 6], s13, 0xa8304613);
            b = md5F(b, c, d, a, x[k   + 7], s14, 0xfd469501);
            a = md5F(a, b, c, d, x[k   + 8], s11, 0x698098d8);
            d = md5F(d, a, b, c, x[k   + 9], s12, 0x8b44f7af);
            c = md5F(c, d, a, b, x[k + 10], s13, 0xffff5bb1);
            b = md5F(b, c, d, a, x[k + 11], s14, 0x895cd7be);
            a = md5F(a, b, c, d, x[k + 12], s11, 0x6b901122);
            d = md5F(d, a, b, c, x[k + 13], s12, 0xfd987193);
            c = md5F(c, d, a, b, x[k + 14], s13, 0xa679438e);
            b = md5F(b, c, d, a, x[k + 15], s14, 0x49b40821);
            a = md5G(a, b, c, d, x[k   + 1], s21, 0xf61e2562);
            d = md5G(d, a, b, c, x[k   + 6], s22, 0xc040b340);
            c = md5G(c, d, a, b, x[k + 11], s23, 0x265e5a51);
            b = md5G(b, c, d, a, x[k   + 0], s24, 0xe9b6c7aa);
            a = md5G(a, b, c, d, x[k   + 5], s21, 0xd62f105d);
            d = md5G(d, a, b, c, x[k + 10], s22,  0x2441453);
            c = md5G(c, d, a, b, x[k + 15], s23, 0xd8a1e681);
            b = md5G(b, c, d, a, x[k   + 4], s24, 0xe7d3fbc8);
            a = md5G(a, b, c, d, x[k   + 9], s21, 0x21e1cde6);
            d = md5G(d, a, b, c, x[k + 14], s22, 0xc33707d6);
            c = md5G(c, d, a, b, x[k   + 3], s23, 0xf4d50d87);
            b = md5G(b, c, d, a, x[k   + 8], s24, 0x455a14ed);
            a = md5G(a, b, c, d, x[k + 13], s21, 0xa9e3e905);
            d = md5G(d, a, b, c, x[k   + 2], s22, 0xfcefa3f8);
            c = md5G(c, d, a, b, x[k   + 7], s23, 0x676f02d9);
            b = md5G(b, c, d, a, x[k + 12], s24, 0x8d2a4c8a);
            a = md5H(a, b, c, d, x[k   + 5], s31, 0xfffa3942);
            d = md5H(d, a, b, c, x[k   + 8], s32, 0x8771f681);
            c = md5H(c, d, a, b, x[k + 11], s33, 0x6d9d6122);
            b = md5H(b, c, d, a, x[k + 14], s34, 0xfde5380c);
            a = md5H(a, b, c, d, x[k   + 1], s31, 0xa4beea44);
            d = md5H(d, a, b, c, x[k   + 4], s32, 0x4bdecfa9);
            c = md5H(c, d, a, b, x[k   + 7], s33, 0xf6bb4b60);
            b = md5H(b, c, d, a, x[k + 10], s34, 0xbebfbc70);
            a = md5H(a, b, c, d, x[k   + 13], s31, 0x289b7ec6);
            d = md5H(d, a, b, c, x[k   + 0], s32, 0xeaa127fa);
            c = md5H(c, d, a, b, x[k   + 3], s33, 0xd4ef3085);
            b = md5H(b, c, d, a, x[k   + 6], s34,  0x4881d05);
            a = md5H(a, b, c, d, x[k   + 9], s31, 0xd9d4d039);
            d = md5H(d, a, b, c, x[k + 12], s32, 0xe6db99e5);
            c = md5H(c, d, a, b, x[k + 15], s33, 0x1fa27cf8);
            b = md5H(b, c, d, a, x[k   + 2], s34, 0xc4ac5665);
            a = md5I(a, b, c, d, x[k   + 0], s41, 0xf4292244);
            d = md5I(d, a, b, c, x[k   + 7], s42, 0x432aff97);
            c = md5I(c, d, a, b, x[k + 14], s43, 0xab9423a7);
            b = md5I(b, c, d, a, x[k   + 5], s44, 0xfc93a039);
            a = md5I(a, b, c, d, x[k + 12], s41, 0x655b59c3);
            d = md5I(d, a, b, c, x[k   + 3], s42, 0x8f0ccc92);
            c = md5I(c, d, a, b, x[k + 10], s43, 0xffeff47d);
            b = md5I(b, c, d, a, x[k   + 1], s44, 0x85845dd1);
            a = md5I(a, b, c, d, x[k   + 8], s41, 0x6fa87e4f);
            d = md5I(d, a, b, c, x[k + 15], s42, 0xfe2ce6e0);
            c = md5I(c, d, a, b, x[k   + 6], s43, 0xa3014314);
            b = md5I(b, c, d, a, x[k + 13], s44, 0x4e0811a1);
            a = md5I(a, b, c, d, x[k   + 4], s41, 0xf7537e82);
            d = md5I(d, a, b, c, x[k + 11], s42, 0xbd3af235);
            c = md5I(c, d, a, b, x[k   + 2], s43, 0x2ad7d2bb);
            b = md5I(b, c, d, a, x[k   + 9], s44, 0xeb86d391);
            a = addUnsigned(a, as);
            b = addUnsigned(b, bs);
            c = addUnsigned(c, cs);
            d = addUnsigned(d, ds);
        }
        // Writes a, b, c and d in that order, 8 hex chars each.
        return new StringBuffer(String.valueOf(intToHex(a))).append(intToHex(b)).append(intToHex(c)).append(intToHex(d)).toString();
    }

    public Md5() {
        this.hexDigits = "0123456789abcdef";
    }
}
