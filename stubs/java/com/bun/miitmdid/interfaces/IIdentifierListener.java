// Stand-in for the MSA device-identifier SDK's IIdentifierListener (OAID): only the member this SDK calls.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
