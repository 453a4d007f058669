package com.valtarel.sdk.log;

/**
 * The name ApiClient uses for {@link com.valtarel.sdk.model.LogRecord}.
 */
public class LogRecord extends com.valtarel.sdk.model.LogRecord {
}
