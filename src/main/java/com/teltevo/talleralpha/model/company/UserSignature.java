/*
 * The path of the user's signature image.
 */
package com.teltevo.talleralpha.model.company;

public class UserSignature {
    private String path_signature;

    public String getPath_signature() {
        return path_signature;
    }
}
