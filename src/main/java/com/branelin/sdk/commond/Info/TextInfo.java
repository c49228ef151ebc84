/*
 * Holds one string value, fixed at construction and possibly null.
 */
package com.branelin.sdk.commond.Info;

public class TextInfo {
    String value = null;
    public TextInfo(String value){
        this.value = value;
    }
    public String getValue(){
        return value;
    }
}
