package com.zalvebex.util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

public class GenerateKeyPair {
    public static String pubKey = null;
    public static String priKey = null;
    public static String signstr = "";
    /**
     * Makes one 1024-bit RSA pair per process; once priKey is set, later calls return at once. The
     * keys are kept as hex of their X.509 and PKCS#8 encodings. On failure priKey stays null, so
     * the next call tries again.
     */
    public static void run() {
      if(priKey != null) {
         return;
      } else {
         try {
            long startTime = System.currentTimeMillis();
            KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
            SecureRandom random = new SecureRandom();
            keys.initialize(1024, random);
            KeyPair key = keys.genKeyPair();
            PublicKey pubs = key.getPublic();
            PrivateKey pris = key.getPrivate();
            pubKey = StringUtils.bytesToHexStr(pubs.getEncoded());
            priKey = StringUtils.bytesToHexStr(pris.getEncoded());
            System.out.println("pubKey=" + pubKey);
            System.out.println("写入对象 pubkeys ok");
            System.out.println("生成密钥对成功");
            long endTime = System.currentTimeMillis();
            System.out.println("运行时间：" + (endTime - startTime) + "毫秒");
         } catch (Exception e) {
            e.printStackTrace();
            System.out.println("生成密钥对失败");
         }
      }
    }


}
