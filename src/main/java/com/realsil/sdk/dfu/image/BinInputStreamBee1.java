package com.realsil.sdk.dfu.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image of the Bee family (ic type 3 and lower), whose header gives the size in 4-byte words.
 */
public class BinInputStreamBee1 extends BaseBinInputStream {
    public BinInputStreamBee1(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    protected int imageSizeInBytes(int sizeField) {
        return sizeField * 4;
    }
}
