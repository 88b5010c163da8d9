/*
 * Callback through which a fetched QR code URL is delivered.
 */
package com.elraro.micromsgtvservice;

public interface NotifyQrcodeUrlLinstener {
    /**
     * 二维码  url
     */
    public void notifyQrcodeUrl(String url);
}
