// Stand-in for the MSA device-identifier SDK's IdSupplier (OAID): only the member this SDK calls.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
