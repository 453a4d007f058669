package com.valtarel.sdk.data;

/**
 * The name DeviceCertRequest and LoginPmsRequest use for
 * {@link com.valtarel.sdk.model.CustomerRecord}.
 */
public class CustomerRecord extends com.valtarel.sdk.model.CustomerRecord {
}
