package com.iqiyi.falcon.webkit;

/** Controls the service workers of all pages. */
public abstract class ServiceWorkerController {
    /**
     * Settings shared by all service workers.
     */
    public abstract ServiceWorkerWebSettings getServiceWorkerWebSettings();

    /**
     * The client sees every request that service workers make.
     */
    public abstract void setServiceWorkerClient(ServiceWorkerClient client);
}
