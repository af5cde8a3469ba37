// Stand-in for the BCE client's protocol choice (the BOS stand-in stores locally and sends nothing).
package com.baidubce;

public enum Protocol {
    HTTP,
    HTTPS
}
