// Stand-in for the device-id (OAID) service listener (com.bun.miitmdid).
// This is NOT the real library: only the method the project implements.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
