package cern.accsoft.cals.extr.client.service;

/**
 * Holds the request info of the current call (Spring bean <code>requestInfoHolder</code>). The info is kept per
 * thread, because the remote call that reads it runs in the thread of the caller that set it.
 */
public class RequestInfoHolder {

    private final ThreadLocal<RequestInfo> requestInfo = new ThreadLocal<>();

    public RequestInfo getRequestInfo() {
        return requestInfo.get();
    }

    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo.set(requestInfo);
    }
}
