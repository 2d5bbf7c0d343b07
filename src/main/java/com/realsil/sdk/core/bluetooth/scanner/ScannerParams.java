package com.realsil.sdk.core.bluetooth.scanner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What to scan for: the mechanism (17 = Bluetooth LE, 32 = classic discovery), how long, an
 * optional address to look for, and whether devices without a name are reported.
 */
public class ScannerParams implements Parcelable {
    public static final int SCAN_MECHANISM_LE = 17;
    public static final int SCAN_MECHANISM_CLASSIC = 32;

    private final int scanMechanism;
    private final String addressFilter;
    private long scanPeriod = 10000L;
    private boolean nameNullable = true;

    public ScannerParams(int scanMechanism) {
        this(scanMechanism, null);
    }

    public ScannerParams(int scanMechanism, String addressFilter) {
        this.scanMechanism = scanMechanism;
        this.addressFilter = addressFilter;
    }

    protected ScannerParams(Parcel in) {
        scanMechanism = in.readInt();
        addressFilter = in.readString();
        scanPeriod = in.readLong();
        nameNullable = in.readInt() != 0;
    }

    public int getScanMechanism() {
        return scanMechanism;
    }

    public String getAddressFilter() {
        return addressFilter;
    }

    public long getScanPeriod() {
        return scanPeriod;
    }

    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public boolean isNameNullable() {
        return nameNullable;
    }

    public void setNameNullable(boolean nameNullable) {
        this.nameNullable = nameNullable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scanMechanism);
        dest.writeString(addressFilter);
        dest.writeLong(scanPeriod);
        dest.writeInt(nameNullable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScannerParams> CREATOR = new Creator<ScannerParams>() {
        @Override
        public ScannerParams createFromParcel(Parcel in) {
            return new ScannerParams(in);
        }

        @Override
        public ScannerParams[] newArray(int size) {
            return new ScannerParams[size];
        }
    };
}
