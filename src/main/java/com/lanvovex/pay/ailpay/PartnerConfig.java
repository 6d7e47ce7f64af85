/*
 * Holds the fixed Alipay merchant settings as string constants: the plugin package file name, the
 * partner and seller account identifiers, the Alipay public key in Base64 text, and the merchant
 * RSA private key.
 */
package com.lanvovex.pay.ailpay;

/**
 * 签名配置类.
 */
public class PartnerConfig {

	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_msp.apk";
	
    //商户PID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	
	//收款账号
    public static final String SELLER = "YOUR_PARTNER_ID";
    
	//支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "" +
	    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCYxk0aS3aX1meJoKOsA8i" +
		"s5hTKawGvzDmpuXlG " +
		"9nN5l/58KNaPFWNFu3uWabh" +
		"/vWnTw2NRHWh9DOCmpI0XrL9zVzcLu2mb4aNJ6cbI/a8HSPZcQ4nEKUXNwm" +
		"Y06zu5PrDswdxSvwGvgS1l" +
		"4yoJQLKyY7UyKp3esRTNEVQwxJrPWQIDAQAB";

	//商户（RSA）私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

}
