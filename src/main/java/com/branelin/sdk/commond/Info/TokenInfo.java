/*
 * Holds one token string, fixed at construction and possibly null.
 */
package com.branelin.sdk.commond.Info;

public class TokenInfo  {
    private String value;
    public TokenInfo(String value){
        this.value = value;
    }
    public String getValue(){
        return value;
    }



}
