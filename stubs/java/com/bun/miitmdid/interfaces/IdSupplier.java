// Stand-in for the device-id (OAID) service supplier (com.bun.miitmdid).
// This is NOT the real library: only the method the project reads.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
