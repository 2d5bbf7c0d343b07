package com.realsil.sdk.dfu.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image of the Bee2 family (ic type 5); the header gives the size in bytes.
 */
public class BinInputStreamBee2 extends BaseBinInputStream {
    public BinInputStreamBee2(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    protected int imageSizeInBytes(int sizeField) {
        return sizeField;
    }
}
