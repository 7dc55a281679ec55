/*
 * Wraps the platform's standard X509 trust manager and loosens only the server check. A chain of
 * exactly one certificate passes if it is within its validity dates. Every other chain, and all
 * client checks, go to the standard manager.
 */
package bingo.sso.client.android.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 放宽Https验证：单个（自签名）证书只校验有效期
 * X509TrustManager是证书管理类，
 * 继承这个类，加入信任证书的处理，
 * 
 */
public class EasyX509TrustManager implements X509TrustManager {
    private X509TrustManager standardTrustManager = null;

    /**
     * 构造函数
     * 
     * @param keystore
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    public EasyX509TrustManager(KeyStore keystore)
            throws NoSuchAlgorithmException, KeyStoreException {
    	//TrustManagerFactory是一个从信任文件读信任证书的管理类
        TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(
        		 TrustManagerFactory.getDefaultAlgorithm()
        		);
        // With a null keystore the factory falls back to its default trust source.
        tmfactory.init(keystore);
        TrustManager[] trustmanagers = tmfactory.getTrustManagers();
        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // The first manager must be an X509TrustManager, or this cast throws ClassCastException.
        this.standardTrustManager = (X509TrustManager) trustmanagers[0];
    }

    /**
     * 校验证书链是否合法
     */
    public void checkClientTrusted(X509Certificate[] certificates,
            String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(certificates, authType);
    }

    /**
     * 单个证书只校验有效期，证书链交由标准信任管理器校验
     */
    public void checkServerTrusted(X509Certificate[] certificates,
            String authType) throws CertificateException {
        if ((certificates != null) && (certificates.length == 1)) {
            // checkValidity throws CertificateExpiredException or CertificateNotYetValidException;
            // the issuer and signature of this single certificate are not examined.
            certificates[0].checkValidity();
        } else {
            // A null or empty array also lands here and is judged by the standard manager.
            standardTrustManager.checkServerTrusted(certificates, authType);
           }
        }

    public X509Certificate[] getAcceptedIssuers() {
        return this.standardTrustManager.getAcceptedIssuers();
    }
}
