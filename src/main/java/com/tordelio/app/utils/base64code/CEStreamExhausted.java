package com.tordelio.app.utils.base64code;

import java.io.IOException;

/**
 * A class to indicate that no more data can be obtained from an encoded stream
 * as all <em>available</em> data has been consumed.
 *
 * @see            IOException
 */
public class CEStreamExhausted extends IOException {
}
