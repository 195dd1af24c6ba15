/*
 * Encrypts a byte array with an RSA public key given as base64 X.509 text. The data is split into
 * blocks that fit PKCS#1 v1.5 padding, and the joined ciphertext is returned as base64.
 * parsePublicKey turns the key text into a PublicKey, and encrypt feeds the data through one
 * Cipher block by block.
 */
package cn.bramelio.webankwallet.plugin.request;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class RsaEncryptor {
    private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static int KEY_SIZE = 2048;
    private static int PADDING_SIZE = 11;
    private static int KEY_BYTES = KEY_SIZE / 8;
    /**
     * With a 2048-bit key each ciphertext block is 256 bytes and padding takes 11, leaving 245
     * plaintext bytes per block; these sizes hold only for 2048-bit keys.
     */
    private static int BLOCK_SIZE = KEY_BYTES - PADDING_SIZE;


    public static PublicKey parsePublicKey(String publicKey) {
        try {
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedKey);

            return KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
        } catch (Throwable tr) {
            // sneakyThrow rethrows any failure, checked ones included, without wrapping; encrypt
            // catches it and returns null.
            throw sneakyThrow(tr);
        }
    }

    /**
     * 分段加密
     *
     * @param publicKey 公钥
     * @param data      要加密的数据
     * @return 编码后的字符串
     */
    public static String encrypt(String publicKey, byte[] data) {
        // Example: 500 bytes gives 2 full blocks with 10 bytes left over, so 3 blocks and 768
        // bytes of ciphertext; empty data gives no blocks.
        int nBlock = (data.length / BLOCK_SIZE);//计算分段加密的block数 (向上取整)
        if ((data.length % BLOCK_SIZE) != 0) { //余数非0，block数再加1
            nBlock += 1;
        }

        int outputSize = nBlock * KEY_BYTES;
        ByteArrayOutputStream bout = new ByteArrayOutputStream(outputSize);

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(publicKey));

            //分段加密
            int offset = 0;
            byte[] encryptedBlock;
            for (int i = 0; i < nBlock; i++) {
                int inputLen = data.length - offset;
                if (inputLen > BLOCK_SIZE) { //剩余字节大于一个block, 取一个blocksize
                    inputLen = BLOCK_SIZE;
                }

                encryptedBlock = cipher.doFinal(data, offset, inputLen); //得到分段加密结果
                bout.write(encryptedBlock); //追加结果到输出流
                offset += BLOCK_SIZE; //修改偏移量
            }

            return Base64.encodeToString(bout.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
