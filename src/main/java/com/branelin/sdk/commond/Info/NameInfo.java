/*
 * Holds one name string, fixed at construction and possibly null.
 */
package com.branelin.sdk.commond.Info;

public class NameInfo {
    private String name;
    public NameInfo(String name){
        this.name = name;
    }
    public String getName(){
        return name;
    }

}
