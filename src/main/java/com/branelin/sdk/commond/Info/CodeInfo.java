/*
 * Holds one code string, fixed at construction and possibly null.
 */
package com.branelin.sdk.commond.Info;

public class CodeInfo {
    String code = null;
    public CodeInfo(String code) {
        this.code = code;
    }
    public String getCode(){
        return code;
    }
}
