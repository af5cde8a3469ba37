// Stand-in for the BOS client's settings: kept, though the BOS stand-in stores locally.
package com.baidubce.services.bos;

import com.baidubce.Protocol;
import com.baidubce.auth.DefaultBceCredentials;

public class BosClientConfiguration {
    String endpoint;
    DefaultBceCredentials credentials;
    Protocol protocol = Protocol.HTTP;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setCredentials(DefaultBceCredentials credentials) {
        this.credentials = credentials;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }
}
