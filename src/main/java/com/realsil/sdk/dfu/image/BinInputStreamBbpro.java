package com.realsil.sdk.dfu.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image of the BBPro family (ic type 4); the header gives the size in bytes.
 */
public class BinInputStreamBbpro extends BaseBinInputStream {
    public BinInputStreamBbpro(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    protected int imageSizeInBytes(int sizeField) {
        return sizeField;
    }
}
